// Stand-in for the Kotlin debugger's CodeFragmentContextTuner.
package org.jetbrains.kotlin.idea.debugger.core

import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement

class CodeFragmentContextTuner {
  /**
   * Gives the element back as it came, with none of the plug-in's adjusting of the context.
   */
  fun tuneContextElement(element: PsiElement?) = element

  companion object {
    fun getInstance(): CodeFragmentContextTuner = service()
  }
}
