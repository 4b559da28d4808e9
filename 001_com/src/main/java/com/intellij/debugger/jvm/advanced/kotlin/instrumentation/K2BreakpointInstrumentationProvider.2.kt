package com.intellij.debugger.jvm.advanced.kotlin.instrumentation

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.kotlin.idea.debugger.core.CodeFragmentContextTuner

/**
 * Runs under a read action because locating and tuning the PSI context element reads the file's
 * syntax tree.
 */
internal fun findContextElementForInstrumentationCompilation(
    project: Project,
    position: XSourcePosition,
): PsiElement? = runReadAction {
    val rawContextElement = XDebuggerUtil.getInstance().findContextElement(position.file, position.offset, project, false)
    CodeFragmentContextTuner.getInstance().tuneContextElement(rawContextElement)
}
