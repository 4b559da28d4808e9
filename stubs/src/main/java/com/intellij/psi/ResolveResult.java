// Stand-in for the IDE platform's result of resolving a reference (com.intellij.psi.ResolveResult).
package com.intellij.psi;

public interface ResolveResult {
  PsiElement getElement();
}
