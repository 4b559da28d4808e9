// Stand-in for the IDE platform's PSI file implementation (com.intellij.psi.impl.source.PsiFileImpl).
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

public class PsiFileImpl extends CompositePsiElement implements PsiFile {
  public static final IElementType FILE = new IElementType("FILE");

  private final Project project;
  private final VirtualFile virtualFile;

  public PsiFileImpl(Project project, VirtualFile virtualFile) {
    super(FILE);
    this.project = project;
    this.virtualFile = virtualFile;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public FileViewProvider getViewProvider() {
    return this::getText;
  }

  @Override
  public PsiFile getOriginalFile() {
    // Always this: the stub keeps no link to an original, while the platform returns the file a
    // non-physical copy was made from.
    return this;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return virtualFile;
  }

  @Override
  public PsiElement findElementAt(int offset) {
    PsiElement element = this;
    while (element.getFirstChild() != null) {
      PsiElement child = element.getFirstChild();
      while (child != null && child.getTextOffset() + child.getTextLength() <= offset) child = child.getNextSibling();
      if (child == null || offset < 0) return null;
      element = child;
    }
    return element == this ? null : element;
  }
}
