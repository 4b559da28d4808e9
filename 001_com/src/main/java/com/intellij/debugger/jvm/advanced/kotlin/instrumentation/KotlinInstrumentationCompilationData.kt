/*
 * Loads the compiled classes of a Kotlin debugger code fragment into a target class loader so that
 * a breakpoint can run instrumented bytecode. The data object is filled in stages: the expression,
 * requestor and compiled data are mutable, and loadClasses needs compiledData to be set first.
 * When it is missing, loadClasses logs an error, adds file and fragment attachments in internal
 * mode, records failure statistics and returns false. Otherwise it rewrites the main class's bytes
 * for the instrumentation kind and defines it together with its helper classes through the
 * evaluation context's frame.
 */
package com.intellij.debugger.jvm.advanced.kotlin.instrumentation

import com.intellij.debugger.engine.evaluation.EvaluationContext
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.engine.evaluation.TextWithImports
import com.intellij.debugger.jvm.advanced.java.instrumentation.adjustClassForInstrumentation
import com.intellij.debugger.jvm.advanced.java.instrumentation.breakpointLine
import com.intellij.debugger.jvm.advanced.java.instrumentation.reportedFileKey
import com.intellij.debugger.jvm.advanced.java.instrumentation.BreakpointInstrumentationFailDetails
import com.intellij.debugger.jvm.advanced.java.instrumentation.BreakpointInstrumentationKind
import com.intellij.debugger.jvm.advanced.java.instrumentation.BreakpointInstrumentationStatisticsCollector
import com.intellij.debugger.jvm.advanced.java.instrumentation.DiagnosticInstrumentationData
import com.intellij.debugger.jvm.advanced.java.instrumentation.InstrumentationCompilationData
import com.intellij.debugger.requests.Requestor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.logger
import com.sun.jdi.ClassLoaderReference
import org.jetbrains.kotlin.idea.debugger.base.util.evaluate.ExecutionContext
import org.jetbrains.kotlin.idea.debugger.evaluate.classLoading.ClassToLoad
import org.jetbrains.kotlin.idea.debugger.evaluate.classLoading.OrdinaryClassLoadingAdapter
import org.jetbrains.kotlin.idea.debugger.evaluate.compilation.CompiledCodeFragmentData

/**
 * Contains information, needed to instrument bytecode output of
 * corresponding [org.jetbrains.kotlin.idea.debugger.evaluate.compilation.CompiledCodeFragmentData]
 */
internal class KotlinInstrumentationCompilationData(
    override val instrumentationId: Int,
    override val diagnostic: DiagnosticInstrumentationData,
    override val instrumentationKind: BreakpointInstrumentationKind,
    override var instrumentedExpression: TextWithImports,
    var compiledData: CompiledCodeFragmentData? = null,
    override var originalRequestor: Requestor? = null,
) : InstrumentationCompilationData {
    override fun loadClasses(
        evaluationContext: EvaluationContext,
        classLoaderReference: ClassLoaderReference
    ): Boolean {
        // This return inside run is a non-local return because run is inline, so it leaves
        // loadClasses itself with false.
        val compiledData = compiledData ?: run {
            val errorMessage = "Cannot find classes compiled for $className"
            val diagnosticInstrumentationDataList = listOfNotNull(diagnostic)
            val statisticsDetail = BreakpointInstrumentationFailDetails.LOADING_NO_COMPILED_DATA
            if (diagnosticInstrumentationDataList.isEmpty()) {
                logger<KotlinInstrumentationCompilationData>()
                    .error("(No instrumentation diagnostics) $errorMessage : statisticsDetail = $statisticsDetail", null as Throwable?)
            } else {
                val diagnosticsAttachments = mutableListOf<Attachment>()
                // Only internal builds attach source text, because the attachments carry whole
                // file contents.
                if (diagnosticInstrumentationDataList.isNotEmpty() && ApplicationManager.getApplication().isInternal) {
                    val reportedFiles = mutableSetOf<Any>()
                    // Reading PSI elements and their containing files needs a read action.
                    runReadActionBlocking {
                        diagnosticInstrumentationDataList.forEachIndexed { index, diagnosticDataElement ->
                            val viewedFileSuffix =
                                if (diagnosticInstrumentationDataList.size == 1) "" else "_${index + 1}"
                            // An explicitly set context element takes priority over the one
                            // resolved from the pointer.
                            val contextElement = diagnosticDataElement.explicitContextElement
                                ?: diagnosticDataElement.contextElementFromPointer
                            val viewedFile = contextElement?.containingFile
                            val viewedFileName = viewedFile?.name
                            // The set holds one key per file, so a file shared by several entries
                            // is attached once, while each entry still gets its own code fragment
                            // attachment.
                            if (viewedFile != null && reportedFiles.add(reportedFileKey(viewedFile))) {
                                val openedFileAttachment = Attachment(
                                    "opened_file_contents_$viewedFileName.txt",
                                    viewedFile.text
                                )
                                // Marking the attachment as included means it is sent with the
                                // error report by default.
                                openedFileAttachment.isIncluded = true
                                diagnosticsAttachments += openedFileAttachment
                            }

                            val lineNumber = contextElement.breakpointLine()
                            val codeFragmentAttachment = Attachment(
                                "code_fragment_${viewedFileName}_${lineNumber}_id$viewedFileSuffix.txt",
                                diagnosticDataElement.text.text
                            )
                            codeFragmentAttachment.isIncluded = true
                            diagnosticsAttachments += codeFragmentAttachment
                        }
                    }
                }
                // One failure event is logged per diagnostic entry, each with that entry's
                // project, kind and language.
                statisticsDetail?.let { detail ->
                    diagnosticInstrumentationDataList.forEach { diagnosticData ->
                        BreakpointInstrumentationStatisticsCollector.logDetailedInstrumentationFailed(
                            diagnosticData.project,
                            diagnosticData.instrumentationKind,
                            detail,
                            diagnosticData.language
                        )
                    }
                }
                // The Throwable is created here only so the error carries a stack trace when no
                // attachments were collected.
                if (diagnosticsAttachments.isEmpty()) {
                    logger<KotlinInstrumentationCompilationData>().error(errorMessage, Throwable(errorMessage))
                } else {
                    logger<KotlinInstrumentationCompilationData>().error(
                        errorMessage,
                        null as Throwable?,
                        *diagnosticsAttachments.toTypedArray()
                    )
                }
            }
            return false
        }
        // single throws unless exactly one compiled class has this className, so a missing or
        // duplicated main class fails here rather than returning false.
        val mainClass = compiledData.classes.single { it.className == className }
        // Subtracting the main class leaves only the helper classes, which are loaded unchanged.
        val extraClasses = compiledData.classes - mainClass
        // Only the first element of the returned pair is used, which here is the rewritten class
        // bytes.
        val mainClassBytes = mainClass.bytes.adjustClassForInstrumentation(
            "generated_for_debugger_fun",
            instrumentationKind
        ).first
        // The rewritten main class is placed after the helper classes in the list passed to the
        // class loader.
        val allClasses = extraClasses + ClassToLoad(
            mainClass.className,
            mainClass.relativeFileName,
            mainClassBytes
        )

        // This fails with an exception if the context is not an EvaluationContextImpl or has no
        // frame proxy.
        val executionContext = ExecutionContext(evaluationContext as EvaluationContextImpl, evaluationContext.frameProxy!!)

        // The classes are defined in the debuggee through the given class loader, using the
        // execution context for the remote calls.
        OrdinaryClassLoadingAdapter().defineClasses(
            allClasses,
            executionContext,
            classLoaderReference
        )

        return true
    }
}
