// Stand-in for the IDE platform's state handed along a resolve walk (com.intellij.psi.ResolveState).
package com.intellij.psi;

public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState();

  public static ResolveState initial() {
    return INITIAL;
  }
}
