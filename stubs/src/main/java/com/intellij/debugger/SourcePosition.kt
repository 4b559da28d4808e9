// Stand-in for the Java debugger's SourcePosition.
package com.intellij.debugger

import com.intellij.psi.*

class SourcePosition(val file: PsiFile, val line: Int) {
  companion object {
    fun createFromElement(element: PsiElement): SourcePosition? = element.containingFile?.let { file ->
      SourcePosition(file, file.text.take(element.textOffset).count { it == '\n' })
    }
  }
}
