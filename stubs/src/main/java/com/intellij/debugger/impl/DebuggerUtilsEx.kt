// Stand-in for the Java debugger's DebuggerUtilsEx: Kotlin's factory for Kotlin text or text of no language.
package com.intellij.debugger.impl

import com.intellij.debugger.engine.evaluation.*
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.idea.debugger.evaluate.KotlinCodeFragmentFactory

object DebuggerUtilsEx {
  fun findAppropriateCodeFragmentFactory(text: TextWithImports, context: PsiElement?) =
    if (text.language.let { it == null || it == KotlinLanguage.INSTANCE }) KotlinCodeFragmentFactory()
    else DefaultCodeFragmentFactory()
}
