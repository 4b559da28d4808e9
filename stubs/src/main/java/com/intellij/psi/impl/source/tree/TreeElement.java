// Stand-in for the IDE platform's PSI tree node (com.intellij.psi.impl.source.tree.TreeElement).
package com.intellij.psi.impl.source.tree;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public abstract class TreeElement implements PsiElement {
  private final IElementType elementType;
  CompositePsiElement parent;

  protected TreeElement(IElementType elementType) {
    this.elementType = elementType;
  }

  public IElementType getElementType() {
    return elementType;
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  @Override
  public PsiElement getNextSibling() {
    if (parent == null) return null;
    // Finds its own place with indexOf, scanning the parent's list on each call, while the
    // platform's tree nodes keep a direct link to the next sibling.
    int index = parent.children.indexOf(this) + 1;
    return index < parent.children.size() ? parent.children.get(index) : null;
  }

  @Override
  public PsiFile getContainingFile() {
    return parent == null ? null : parent.getContainingFile();
  }

  @Override
  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getProject();
  }

  @Override
  public int getTextOffset() {
    if (parent == null) return 0;
    int offset = parent.getTextOffset();
    for (TreeElement child : parent.children) {
      if (child == this) break;
      offset += child.getTextLength();
    }
    return offset;
  }

  @Override
  public int getTextLength() {
    return getText().length();
  }

  @Override
  public String toString() {
    return elementType + "('" + getText() + "')";
  }
}
