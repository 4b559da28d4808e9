// Stand-in for the IDE platform's completion confidence extension (com.intellij.codeInsight.completion.CompletionConfidence).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;

public abstract class CompletionConfidence {
  public abstract ThreeState shouldSkipAutopopup(Editor editor, PsiElement contextElement, PsiFile psiFile, int offset);
}
