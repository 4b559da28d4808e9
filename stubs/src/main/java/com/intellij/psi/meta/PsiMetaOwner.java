// Stand-in for the IDE platform's owner of meta data (com.intellij.psi.meta.PsiMetaOwner).
package com.intellij.psi.meta;

public interface PsiMetaOwner {
  PsiMetaData getMetaData();
}
