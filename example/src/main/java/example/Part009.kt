/*
 * Builds a PSI file from the segments in order, `text:` ones as outer template text and all others
 * as markup, each keeping what follows its first colon. It then prints whether the Velocity
 * completion confidence skips autopopup at the offset.
 */
package example

import com.intellij.codeInsight.completion.CompletionConfidence
import com.intellij.openapi.editor.Editor
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.templateLanguages.OuterLanguageElementType
import com.intellij.psi.tree.IElementType

/** Job 22: an offset and the file's segments in order: `text:` template text, `vtl:` markup. */
val velocityJobs = mapOf<String, (List<String>) -> Unit>(
  "vtl-autopopup" to { args ->
    val file = PsiFileImpl(null, null)
    for (s in args.drop(1)) {
      val type = if (s.startsWith("text:")) OuterLanguageElementType("TEMPLATE_TEXT") else IElementType("VTL")
      file.rawAddChildren(LeafPsiElement(type, s.substringAfter(':')))
    }
    val offset = args[0].toInt()
    val confidence = Class.forName("com.intellij.velocity.editorActions.VtlCompletionConfidence")
      .getDeclaredConstructor().apply { isAccessible = true }.newInstance() as CompletionConfidence
    // The element at the offset serves as context, or the file itself when there is none.
    println(confidence.shouldSkipAutopopup(object : Editor {}, file.findElementAt(offset) ?: file, file, offset))
  },
)
