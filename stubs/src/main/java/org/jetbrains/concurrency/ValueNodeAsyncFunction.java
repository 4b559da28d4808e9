// Stand-in for the script debugger's step for a value node (org.jetbrains.concurrency.ValueNodeAsyncFunction).
package org.jetbrains.concurrency;

public abstract class ValueNodeAsyncFunction<P, R> implements ObsolescentFunction<P, Promise<R>> {
  private final Obsolescent node;

  protected ValueNodeAsyncFunction(Obsolescent node) {
    this.node = node;
  }

  @Override
  public boolean isObsolete() {
    return node.isObsolete();
  }
}
