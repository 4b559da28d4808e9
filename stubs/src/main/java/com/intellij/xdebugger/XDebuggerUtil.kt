// Stand-in for the debugger's utilities, source position and expression.
package com.intellij.xdebugger

import com.intellij.lang.Language
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

class XDebuggerUtil {
  fun findContextElement(file: VirtualFile, offset: Int, project: Project, checkXml: Boolean) =
    project.service<PsiManager>().findFile(file)?.findElementAt(offset)

  companion object {
    fun getInstance(): XDebuggerUtil = service()
  }
}

/**
 * A class here, while the platform's XSourcePosition is an interface.
 */
class XSourcePosition(val file: VirtualFile, val line: Int, val offset: Int)

class XExpression(val expression: String, val language: Language?)
