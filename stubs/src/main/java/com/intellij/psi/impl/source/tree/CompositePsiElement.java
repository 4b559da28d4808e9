// Stand-in for the IDE platform's PSI composite (com.intellij.psi.impl.source.tree.CompositePsiElement).
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class CompositePsiElement extends TreeElement {
  final List<TreeElement> children = new ArrayList<>();

  public CompositePsiElement(IElementType type) {
    super(type);
  }

  /** Appends the children in order, as the parser does when it builds the tree. */
  public CompositePsiElement rawAddChildren(TreeElement... newChildren) {
    for (TreeElement child : newChildren) {
      child.parent = this;
      children.add(child);
    }
    // Returns this for chaining, while the platform's rawAddChildren takes a linked first child
    // and returns nothing.
    return this;
  }

  @Override
  public String getText() {
    StringBuilder text = new StringBuilder();
    for (TreeElement child : children) text.append(child.getText());
    return text.toString();
  }

  @Override
  public PsiElement[] getChildren() {
    return children.toArray(EMPTY_ARRAY);
  }

  @Override
  public PsiElement getFirstChild() {
    return children.isEmpty() ? null : children.get(0);
  }

  @Override
  public PsiElement getLastChild() {
    return children.isEmpty() ? null : children.get(children.size() - 1);
  }
}
