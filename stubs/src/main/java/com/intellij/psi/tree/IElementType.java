// Stand-in for the IDE platform's PSI element type (com.intellij.psi.tree.IElementType).
package com.intellij.psi.tree;

public class IElementType {
  private final String debugName;

  public IElementType(String debugName) {
    this.debugName = debugName;
  }

  @Override
  public String toString() {
    return debugName;
  }
}
