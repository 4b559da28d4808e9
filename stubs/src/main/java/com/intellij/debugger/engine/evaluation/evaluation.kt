// Stand-in for the Java debugger's evaluation context, text and code fragment factories (default: Java).
package com.intellij.debugger.engine.evaluation

import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.*
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.xdebugger.XExpression

interface EvaluationContext

class EvaluationContextImpl(suspendContext: SuspendContextImpl, val frameProxy: StackFrameProxyImpl?) : EvaluationContext

interface TextWithImports {
  val text: String
  val language: Language?
}

data class TextWithImportsImpl(override val text: String, override val language: Language?) : TextWithImports {
  companion object {
    fun fromXExpression(expression: XExpression?) = expression?.let { TextWithImportsImpl(it.expression, it.language) }
  }
}

abstract class CodeFragmentFactory {
  abstract fun createPresentationPsiCodeFragment(item: TextWithImports, context: PsiElement?, project: Project): PsiFile
}

class DefaultCodeFragmentFactory : CodeFragmentFactory() {
  /**
   * Ignores context and imports and wraps the text in one leaf, whereas the platform's factory
   * builds a Java code fragment in that context.
   */
  override fun createPresentationPsiCodeFragment(item: TextWithImports, context: PsiElement?, project: Project) =
    PsiFileImpl(project, null).apply { rawAddChildren(LeafPsiElement(IElementType("JAVA_CODE"), item.text)) }
}
