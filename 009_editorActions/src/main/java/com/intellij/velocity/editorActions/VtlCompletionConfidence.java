/*
 * Tells the completion framework whether to suppress the completion autopopup: it is forced to
 * show right after a '#' in template text, and otherwise no opinion is given.
 */
package com.intellij.velocity.editorActions;

import com.intellij.codeInsight.completion.CompletionConfidence;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;

class VtlCompletionConfidence extends CompletionConfidence {

    @NotNull
    public ThreeState shouldSkipAutopopup(@NotNull Editor editor, @NotNull PsiElement contextElement, @NotNull PsiFile psiFile, int offset) {

        // The offset > 0 guard keeps offset - 1 a valid index; offset 5 checks the character at
        // index 4.
        if (offset > 0 && VelocityTypedHandler.isInsideTemplateText(offset - 1, psiFile) && psiFile.getViewProvider().getContents().charAt(offset - 1) == '#') {
            // Never skip the autopopup right after # in template text
            return ThreeState.NO;
        }

        // UNSURE gives no opinion, so the decision is left to other logic.
        return ThreeState.UNSURE;
    }
}
