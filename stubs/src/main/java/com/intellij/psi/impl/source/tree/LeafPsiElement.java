// Stand-in for the IDE platform's PSI leaf (com.intellij.psi.impl.source.tree.LeafPsiElement).
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends TreeElement {
  private String text;

  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type);
    this.text = text.toString();
  }

  @Override
  public String getText() {
    return text;
  }

  /** Replaces the leaf's text, as a rename of a token does. */
  public void replaceWithText(String newText) {
    text = newText;
  }

  @Override
  public PsiElement[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public PsiElement getFirstChild() {
    return null;
  }

  @Override
  public PsiElement getLastChild() {
    return null;
  }
}
