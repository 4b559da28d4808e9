// Stand-in for the IDE platform's meta data of a declaration (com.intellij.psi.meta.PsiMetaData).
package com.intellij.psi.meta;

import com.intellij.psi.PsiElement;

public interface PsiMetaData {
  PsiElement getDeclaration();

  String getName(PsiElement context);

  String getName();

  void init(PsiElement element);
}
