// Stand-in for the IDE platform's PSI element (com.intellij.psi.PsiElement).
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  PsiElement getParent();

  PsiElement[] getChildren();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiFile getContainingFile();

  String getText();

  /** Start offset of this element in its file. */
  int getTextOffset();

  int getTextLength();
}
