// Stand-in for the IDE platform's PSI file (com.intellij.psi.PsiFile).
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  FileViewProvider getViewProvider();

  /** The physical file that a non-physical copy was made from, or this file itself. */
  PsiFile getOriginalFile();

  VirtualFile getVirtualFile();

  default String getName() {
    VirtualFile file = getVirtualFile();
    return file == null ? "" : file.getName();
  }

  /** The leaf that covers the offset, or null outside the file. */
  PsiElement findElementAt(int offset);
}
