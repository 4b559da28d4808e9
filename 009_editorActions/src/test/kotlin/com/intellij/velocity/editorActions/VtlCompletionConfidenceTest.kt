/*
 * Checks VtlCompletionConfidence against the two-leaf file below at four offsets. Offset 3, just
 * after the template text's last hash, gives NO, and offsets 4, 2 and 0 give UNSURE.
 */
package com.intellij.velocity.editorActions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.templateLanguages.OuterLanguageElementType
import com.intellij.psi.tree.IElementType
import com.intellij.util.ThreeState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class VtlCompletionConfidenceTest {
  // "#a#" template text, then "#if" Velocity markup
  private val file = PsiFileImpl(null, null).rawAddChildren(
    LeafPsiElement(OuterLanguageElementType("TEXT"), "#a#"), LeafPsiElement(IElementType("VTL"), "#if")) as PsiFileImpl

  /**
   * The file serves as both file arguments and the editor is an empty stub, so only the offset
   * changes the answer.
   */
  private fun skip(offset: Int) = VtlCompletionConfidence().shouldSkipAutopopup(object : Editor {}, file, file, offset)

  @Test
  fun neverSkipsRightAfterHashInTemplateText() = assertEquals(ThreeState.NO, skip(3))

  @Test
  fun unsureAfterHashInMarkupAfterOtherTextAndAtStart() =
    listOf(4, 2, 0).forEach { assertEquals(ThreeState.UNSURE, skip(it)) }
}
