package com.intellij.velocity.editorActions;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.templateLanguages.OuterLanguageElementType;

public class VelocityTypedHandler {
  /** True when the leaf at the offset is template text, outside Velocity's own markup. */
  public static boolean isInsideTemplateText(int offset, PsiFile file) {
    PsiElement leaf = file.findElementAt(offset);
    return leaf instanceof TreeElement && ((TreeElement)leaf).getElementType() instanceof OuterLanguageElementType;
  }
}
