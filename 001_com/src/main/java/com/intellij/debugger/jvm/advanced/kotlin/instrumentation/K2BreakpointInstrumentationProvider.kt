/*
 * Builds the data needed to instrument Kotlin line breakpoints that carry either a condition or a
 * log expression. prepareForInstrumentation finds the named function around the breakpoint line
 * and that function's JVM class, and continues only for the requested class. It then compiles the
 * expression as a Kotlin code fragment through prepareInstrumentationBreakpoint and
 * getInstrumentationCompilationDataImpl. From the compiled result it builds the entry method
 * descriptor and the argument names. PSI access is wrapped in runReadAction, and
 * getInstrumentationClassName repeats the same function-to-class lookup without compiling.
 */
package com.intellij.debugger.jvm.advanced.kotlin.instrumentation

import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.SuspendContext
import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.engine.evaluation.CodeFragmentFactory
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.engine.evaluation.TextWithImports
import com.intellij.debugger.engine.evaluation.TextWithImportsImpl
import com.intellij.debugger.impl.DebuggerUtilsEx
import com.intellij.debugger.jvm.advanced.java.instrumentation.getFragmentEntryMethodName
import com.intellij.debugger.jvm.advanced.java.instrumentation.diagnosticsInstrumentationDataWithPtr
import com.intellij.debugger.jvm.advanced.java.instrumentation.languageFromTextWithImports
import com.intellij.debugger.jvm.advanced.java.instrumentation.localDiagnosticInstrumentationData
import com.intellij.debugger.jvm.advanced.java.instrumentation.reportExceptionFromInstrumentationCompilation
import com.intellij.debugger.jvm.advanced.java.instrumentation.getInstrumentationBreakpointManager
import com.intellij.debugger.jvm.advanced.java.instrumentation.BreakpointInstrumentationFailDetails
import com.intellij.debugger.jvm.advanced.java.instrumentation.BreakpointInstrumentationKind
import com.intellij.debugger.jvm.advanced.java.instrumentation.BreakpointInstrumentationParameters
import com.intellij.debugger.jvm.advanced.java.instrumentation.BreakpointInstrumentationStatisticsCollector
import com.intellij.debugger.jvm.advanced.java.instrumentation.InstrumentationFragmentInfo
import com.intellij.debugger.jvm.advanced.java.instrumentation.JvmBreakpointInstrumentationProvider
import com.intellij.debugger.jvm.advanced.java.instrumentation.PrepareInstrumentationCompilationResult
import com.intellij.debugger.jvm.advanced.java.instrumentation.PrepareInstrumentationResult
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.idea.debugger.base.util.evaluate.ExecutionContext
import org.jetbrains.kotlin.idea.debugger.breakpoints.KotlinLineBreakpointType
import org.jetbrains.kotlin.idea.debugger.core.CodeFragmentContextTuner
import org.jetbrains.kotlin.idea.debugger.evaluate.KOTLIN_CODE_FRAGMENT_CLASS_AND_FUNCTION_NAMES
import org.jetbrains.kotlin.idea.debugger.evaluate.KotlinEvaluator
import org.jetbrains.kotlin.idea.debugger.evaluate.compilation.CodeFragmentParameter
import org.jetbrains.kotlin.psi.KtBlockCodeFragment
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.org.objectweb.asm.Type

class K2BreakpointInstrumentationProvider : JvmBreakpointInstrumentationProvider {
    /**
     * The type's class must equal KotlinLineBreakpointType exactly, so a subclass of that type is
     * not handled.
     */
    private fun canHandle(breakpoint: XBreakpoint<*>): Boolean =
        breakpoint.getType().javaClass == KotlinLineBreakpointType::class.java

    /**
     * Returns null if the breakpoint is not handled, has no source position, yields no context
     * element, or its line is not nested in any named function.
     */
    override fun getInstrumentationClassName(project: Project, xBreakpoint: XBreakpoint<*>): String? {
        if (!canHandle(xBreakpoint)) return null
        val position = xBreakpoint.sourcePosition ?: return null
        return runReadAction {
            val contextElement = XDebuggerUtil.getInstance()
                .findContextElement(position.file, position.offset, project, /* checkXml = */ false)
                ?: return@runReadAction null
            val function = PsiTreeUtil.getParentOfType(contextElement, KtNamedFunction::class.java) ?: return@runReadAction null
            // The class name comes from the Analysis API inside an analyze session scoped to the
            // function, and it may be null.
            analyze(function) {
                function.symbol.containingJvmClassName
            }
        }
    }

    override fun prepareForInstrumentation(
        project: Project,
        xBreakpoint: XBreakpoint<*>,
        restrictToClass: String,
        suspendContext: SuspendContext,
    ): PrepareInstrumentationResult? {
        if (!canHandle(xBreakpoint)) return null
        val sourcePosition = xBreakpoint.sourcePosition ?: return null
        // This is the same lookup as in getInstrumentationClassName, plus the function name. If
        // any step fails, the pair is null and the whole method returns null.
        val (functionName, containingClassName) = runReadAction {
            val contextElement = XDebuggerUtil.getInstance()
                .findContextElement(sourcePosition.file, sourcePosition.offset, project, /* checkXml = */ false)
                ?: return@runReadAction null
            val function = PsiTreeUtil.getParentOfType(contextElement, KtNamedFunction::class.java) ?: return@runReadAction null
            val functionName = function.name ?: return@runReadAction null
            val containingClassName = analyze(function) {
                function.symbol.containingJvmClassName
            } ?: return@runReadAction null
            functionName to containingClassName
        } ?: return null
        // Only the class currently being instrumented proceeds; requests for any other class get
        // null.
        if (containingClassName != restrictToClass) return null
        val logExpressionObj = xBreakpoint.logExpressionObject
        val conditionExpression = xBreakpoint.conditionExpression
        // A breakpoint with both a log expression and a condition is not instrumented, and one
        // with neither is also rejected on the next line.
        if (logExpressionObj != null && conditionExpression != null) return null
        val xExpressionFunction = logExpressionObj ?: conditionExpression ?: return null

        // Exactly one of the two expressions is non-null here, so equality with
        // conditionExpression picks CONDITIONAL, and otherwise LOGGING.
        val instrumentationKind = if (xExpressionFunction == conditionExpression) {
            BreakpointInstrumentationKind.CONDITIONAL
        } else {
            BreakpointInstrumentationKind.LOGGING
        }

        val functionBody = TextWithImportsImpl.fromXExpression(xExpressionFunction) ?: return null
        // This context element has passed through CodeFragmentContextTuner, so it can differ from
        // the raw element used for the function lookup above.
        val fragmentContext = findContextElementForInstrumentationCompilation(project, sourcePosition)
            ?: return null
        val fragmentFactory = DebuggerUtilsEx.findAppropriateCodeFragmentFactory(functionBody, fragmentContext)
        val result = prepareInstrumentationBreakpoint(
            fragmentFactory,
            functionBody,
            instrumentationKind,
            fragmentContext,
            suspendContext
        )
        if (result == null) return null
        val fragmentInfo = result.fragmentInfo ?: return null
        return PrepareInstrumentationResult(
            BreakpointInstrumentationParameters(
                containingJvmClassName = containingClassName,
                declaringMethodName = functionName,
                sourceLineNumber = sourcePosition.line + 1,
                instrumentationFragmentInfo = fragmentInfo
            ),
            result.compilationData
        )
    }

    /**
     * Compiles the expression as a Kotlin block code fragment against the current frame. It
     * returns null if no block fragment is created, if there is no frame, or if compilation
     * throws.
     */
    private fun getInstrumentationCompilationDataImpl(
        fragmentFactory: CodeFragmentFactory,
        functionBody: TextWithImports,
        contextElement: PsiElement,
        suspendContext: SuspendContext,
        instrumentationKind: BreakpointInstrumentationKind
    ): KotlinInstrumentationCompilationData? {
        // The cast gives access to debugProcess and frameProxy. Any other SuspendContext
        // implementation throws ClassCastException here.
        suspendContext as SuspendContextImpl
        val language = functionBody.languageFromTextWithImports() ?: KotlinLanguage.INSTANCE
        val project = runReadAction { contextElement.project }
        val diagnosticData = diagnosticsInstrumentationDataWithPtr(
            language,
            functionBody,
            project,
            instrumentationKind,
            contextElement
        )

        // Each call asks the debug process's instrumentation breakpoint manager for a new
        // instrumentation id.
        val compilationData = KotlinInstrumentationCompilationData(
            getInstrumentationBreakpointManager(suspendContext.debugProcess).requestInstrumentationId(),
            diagnosticData,
            instrumentationKind,
            functionBody
        )

        // The data is returned untouched only if it already holds compiled data for this exact
        // expression. Otherwise the expression is recorded, any stale result is cleared, and the
        // fragment is compiled below.
        if (compilationData.compiledData == null || compilationData.instrumentedExpression != functionBody) {
            compilationData.instrumentedExpression = functionBody
            compilationData.compiledData = null
        } else {
            return compilationData
        }

        val codeFragment = runReadAction {
            fragmentFactory.createPresentationPsiCodeFragment(
                functionBody,
                contextElement,
                project
            )
        }
        // A failure to create a block fragment is logged to the instrumentation statistics with
        // the detected language before giving up.
        if (codeFragment !is KtBlockCodeFragment) {
            BreakpointInstrumentationStatisticsCollector.logDetailedInstrumentationFailed(
                project,
                instrumentationKind,
                BreakpointInstrumentationFailDetails.KOTLIN_CODE_FRAGMENT_NOT_CREATED,
                language
            )
            return null
        }
        // Stores the class name and function name pair on the fragment. The className is the same
        // value later placed into InstrumentationFragmentInfo.
        KOTLIN_CODE_FRAGMENT_CLASS_AND_FUNCTION_NAMES.set(
            codeFragment, compilationData.className to "generated_for_debugger_fun"
        )

        val sourcePosition = runReadAction { SourcePosition.createFromElement(contextElement) }
        val evaluator = KotlinEvaluator(
            codeFragment,
            sourcePosition
        )

        // Compilation needs the current frame; without one the method returns null and logs no
        // failure.
        val frameProxy = suspendContext.frameProxy ?: return null
        val executionContext = ExecutionContext(EvaluationContextImpl(suspendContext, frameProxy), frameProxy)

        // Any Throwable, errors included, is reported with local diagnostic data and turned into
        // null, so the caller skips instrumentation instead of failing.
        val compiledData = try {
            evaluator.compileCodeFragment(executionContext)
        } catch (e: Throwable) {
            reportExceptionFromInstrumentationCompilation(
                diagnostic = localDiagnosticInstrumentationData(
                    language,
                    functionBody,
                    project,
                    instrumentationKind,
                    contextElement
                ),
                e = e
            )
            return null
        }
        // Storing the result here is what lets prepareInstrumentationBreakpoint's compiledData
        // check pass.
        compilationData.compiledData = compiledData

        return compilationData
    }

    /**
     * Turns the compiled fragment into the class, entry method, descriptor and argument names that
     * the instrumentation call site needs.
     */
    private fun prepareInstrumentationBreakpoint(
        fragmentFactory: CodeFragmentFactory,
        functionBody: TextWithImports,
        instrumentationKind: BreakpointInstrumentationKind,
        contextElement: PsiElement,
        suspendContext: SuspendContext
    ): PrepareInstrumentationCompilationResult? {
        val instrumentationCompilationData = getInstrumentationCompilationDataImpl(
            fragmentFactory, functionBody, contextElement, suspendContext, instrumentationKind
        )
        if (instrumentationCompilationData == null) {
            return null
        }
        val compiledData = instrumentationCompilationData.compiledData
        if (compiledData == null) {
            return null
        }

        // The descriptor reuses the main method's parameter types but always returns void. For
        // example, parameters int and String give "(ILjava/lang/String;)V", whatever the fragment
        // itself returns.
        val argumentTypes = compiledData.mainMethodSignature.parameterTypes.toTypedArray()
        val methodSignature = Type.getMethodDescriptor(Type.VOID_TYPE, *argumentTypes)
        // Every parameter must be CodeFragmentParameter.Dumb, or the cast throws. The dispatch
        // receiver is named "this" and every other parameter keeps its own name.
        val argumentNames = compiledData.parameters.map {
            (it as CodeFragmentParameter.Dumb).let { parameter ->
                when (parameter.kind) {
                    CodeFragmentParameter.Kind.DISPATCH_RECEIVER -> "this"
                    else -> parameter.name
                }
            }
        }
        val fragmentInfo = InstrumentationFragmentInfo(
            instrumentationCompilationData.className,
            getFragmentEntryMethodName(),
            methodSignature,
            argumentNames
        )
        return PrepareInstrumentationCompilationResult(
            fragmentInfo,
            instrumentationCompilationData
        )
    }
}

/**
 * Finds the raw PSI element at the position and passes it through CodeFragmentContextTuner, all
 * inside one read action. prepareForInstrumentation uses the result as the context for creating
 * the code fragment.
 */
internal fun findContextElementForInstrumentationCompilation(
    project: Project,
    position: XSourcePosition,
): PsiElement? = runReadAction {
    val rawContextElement = XDebuggerUtil.getInstance().findContextElement(position.file, position.offset, project, false)
    CodeFragmentContextTuner.getInstance().tuneContextElement(rawContextElement)
}
