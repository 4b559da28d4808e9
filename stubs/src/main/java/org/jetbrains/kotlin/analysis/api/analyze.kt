// Stand-in for the Kotlin analysis API, reading the PSI under a read action.
package org.jetbrains.kotlin.analysis.api

import com.intellij.openapi.application.isReadAccessAllowed
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.*

object KaSession {
  val KtNamedFunction.symbol get() = this

  /** Its classes joined by '$', or its file's facade class. */
  val KtNamedFunction.containingJvmClassName: String?
    get() {
      val file = containingFile as? KtFile ?: return null
      val classes = generateSequence(parent) { it.parent }.filterIsInstance<KtClass>().map { it.name }.toList()
      val name = classes.reversed().joinToString("$").ifEmpty { file.name.substringBefore('.').replaceFirstChar(Char::uppercaseChar) + "Kt" }
      return if (file.packageFqName.isEmpty()) name else "${file.packageFqName}.$name"
    }
}

inline fun <R> analyze(useSiteElement: PsiElement, action: KaSession.() -> R): R {
  check(isReadAccessAllowed) { "Analysis outside a read action" }
  return KaSession.action()
}
