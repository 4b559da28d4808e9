// Stand-in for the Kotlin debugger's ExecutionContext.
package org.jetbrains.kotlin.idea.debugger.base.util.evaluate

import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl

/**
 * The evaluation context is not kept, so unlike the plug-in's class this one offers no
 * evaluationContext.
 */
class ExecutionContext(evaluationContext: EvaluationContextImpl, val frameProxy: StackFrameProxyImpl)
