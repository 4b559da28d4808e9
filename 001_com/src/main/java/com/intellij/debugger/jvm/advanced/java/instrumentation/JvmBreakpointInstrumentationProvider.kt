/*
 * Carries a breakpoint condition or log expression through JVM class instrumentation. A provider
 * turns an XBreakpoint into fragment parameters and compilation data, and the data's class name
 * comes from an id handed out per debug process. adjustClassForInstrumentation then rewrites the
 * compiled fragment class with ASM. The rewritten class gets a static entry method that calls the
 * fragment and stores its outcome in a static field of the same name.
 */
package com.intellij.debugger.jvm.advanced.java.instrumentation

import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.*
import com.intellij.debugger.engine.evaluation.*
import com.intellij.debugger.requests.Requestor
import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.psi.*
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.sun.jdi.ClassLoaderReference
import org.objectweb.asm.*
import org.objectweb.asm.Opcodes.*
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

interface JvmBreakpointInstrumentationProvider {
  fun getInstrumentationClassName(project: Project, xBreakpoint: XBreakpoint<*>): String?

  fun prepareForInstrumentation(
    project: Project, xBreakpoint: XBreakpoint<*>, restrictToClass: String, suspendContext: SuspendContext,
  ): PrepareInstrumentationResult?
}

enum class BreakpointInstrumentationKind { CONDITIONAL, LOGGING }

enum class BreakpointInstrumentationFailDetails { KOTLIN_CODE_FRAGMENT_NOT_CREATED, LOADING_NO_COMPILED_DATA }

data class BreakpointInstrumentationParameters(
  val containingJvmClassName: String, val declaringMethodName: String, val sourceLineNumber: Int,
  val instrumentationFragmentInfo: InstrumentationFragmentInfo,
)

data class InstrumentationFragmentInfo(val className: String, val methodName: String, val methodSignature: String, val argumentNames: List<String>)

class PrepareInstrumentationCompilationResult(val fragmentInfo: InstrumentationFragmentInfo?, val compilationData: InstrumentationCompilationData)

class PrepareInstrumentationResult(val parameters: BreakpointInstrumentationParameters, val compilationData: InstrumentationCompilationData)

interface InstrumentationCompilationData {
  /**
   * Ids from requestInstrumentationId start at 1 in each debug process, so className, e.g.
   * Generated_for_debugger_instrumentation_3, differs for each fragment prepared there.
   */
  val instrumentationId: Int
  val diagnostic: DiagnosticInstrumentationData?
  val instrumentationKind: BreakpointInstrumentationKind
  var instrumentedExpression: TextWithImports
  var originalRequestor: Requestor?
  val className: String get() = "Generated_for_debugger_instrumentation_$instrumentationId"

  fun loadClasses(evaluationContext: EvaluationContext, classLoaderReference: ClassLoaderReference): Boolean
}

/**
 * Holds the context element either strongly or through pointer; each factory below fills exactly
 * one of them, and contextElementFromPointer turns null once the element is collected.
 */
class DiagnosticInstrumentationData(
  val language: Language, val text: TextWithImports, val project: Project, val instrumentationKind: BreakpointInstrumentationKind,
  val explicitContextElement: PsiElement?, private val pointer: WeakReference<PsiElement>?,
) {
  val contextElementFromPointer: PsiElement? get() = pointer?.get()
}

fun diagnosticsInstrumentationDataWithPtr(
  language: Language, text: TextWithImports, project: Project, kind: BreakpointInstrumentationKind, element: PsiElement,
) = DiagnosticInstrumentationData(language, text, project, kind, null, WeakReference(element))

fun localDiagnosticInstrumentationData(
  language: Language, text: TextWithImports, project: Project, kind: BreakpointInstrumentationKind, element: PsiElement,
) = DiagnosticInstrumentationData(language, text, project, kind, element, null)

object BreakpointInstrumentationStatisticsCollector {
  fun logDetailedInstrumentationFailed(
    project: Project, kind: BreakpointInstrumentationKind, details: BreakpointInstrumentationFailDetails, language: Language,
  ) = logger<BreakpointInstrumentationStatisticsCollector>().info("Failed in ${project.name}: $kind $details $language")
}

fun reportExceptionFromInstrumentationCompilation(diagnostic: DiagnosticInstrumentationData, e: Throwable) =
  logger<InstrumentationCompilationData>().error("Cannot compile '${diagnostic.text.text}'", e)

class InstrumentationBreakpointManager {
  private val lastId = AtomicInteger()

  fun requestInstrumentationId() = lastId.incrementAndGet()
}

/**
 * Weak keys let a finished debug process and its manager be collected; WeakHashMap is not
 * thread-safe, hence the lock around it.
 */
private val managers = WeakHashMap<DebugProcessImpl, InstrumentationBreakpointManager>()

fun getInstrumentationBreakpointManager(debugProcess: DebugProcessImpl) =
  synchronized(managers) { managers.getOrPut(debugProcess, ::InstrumentationBreakpointManager) }

fun getFragmentEntryMethodName() = "instrumentation_entry"

fun TextWithImports.languageFromTextWithImports() = language

fun PsiElement?.breakpointLine() = this?.let { SourcePosition.createFromElement(it) }?.let { it.line + 1 } ?: -1

fun reportedFileKey(file: PsiFile): Any = file.virtualFile ?: file

private const val OBJECT = "Ljava/lang/Object;"

/** Adds the entry: it calls [methodName] and puts a true condition, or the logged text, in its field. */
fun ByteArray.adjustClassForInstrumentation(methodName: String, kind: BreakpointInstrumentationKind): Pair<ByteArray, String> {
  val reader = ClassReader(this)
  // Flags 0 computes neither max sizes nor frames, so the entry method supplies both by hand;
  // passing the reader lets unchanged parts be copied as they are.
  val writer = ClassWriter(reader, 0)
  val owner = reader.className
  val entry = getFragmentEntryMethodName()
  val conditional = kind == BreakpointInstrumentationKind.CONDITIONAL
  // If several methods share methodName, the last one visited wins; if none does, visitEnd throws
  // UninitializedPropertyAccessException when it reads this.
  lateinit var method: Type
  lateinit var descriptor: String
  reader.accept(object : ClassVisitor(ASM9, writer) {
    override fun visitMethod(access: Int, name: String, descriptor: String, signature: String?, exceptions: Array<out String>?): MethodVisitor? {
      if (name == methodName) method = Type.getMethodType(descriptor)
      return super.visitMethod(access, name, descriptor, signature, exceptions)
    }

    override fun visitEnd() {
      descriptor = Type.getMethodDescriptor(Type.VOID_TYPE, *method.argumentTypes)
      super.visitField(ACC_PUBLIC or ACC_STATIC, entry, OBJECT, null, null)
      super.visitMethod(ACC_PUBLIC or ACC_STATIC, entry, descriptor, null, null)!!.apply {
        var slot = 0
        // Each argument is loaded with its type's opcode; long and double take two slots, so (J,
        // Ljava/lang/String;) loads slots 0 and 2 and leaves slot at 3.
        method.argumentTypes.forEach { visitVarInsn(it.getOpcode(ILOAD), slot); slot += it.size }
        visitMethodInsn(INVOKESTATIC, owner, methodName, method.descriptor, false)
        val skip = Label()
        if (conditional) {
          // IFEQ pops the result and skips the store when it is 0, so a false condition leaves the
          // field unchanged, which is null if it was never set.
          visitJumpInsn(IFEQ, skip)
          visitFieldInsn(GETSTATIC, "java/lang/Boolean", "TRUE", "Ljava/lang/Boolean;")
        } else {
          // References and arrays use valueOf(Object); String has no byte or short overload, so B
          // and S use valueOf(I), while J, Z and the other primitives keep their own.
          val value = method.returnType.descriptor.let { if (it.length > 1) OBJECT else if (it in "BS") "I" else it }
          visitMethodInsn(INVOKESTATIC, "java/lang/String", "valueOf", "($value)Ljava/lang/String;", false)
        }
        visitFieldInsn(PUTSTATIC, owner, entry, OBJECT)
        if (conditional) {
          visitLabel(skip)
          // Both paths reach this label with an empty stack and the starting locals, which F_SAME
          // declares, as verification with stack map frames requires.
          visitFrame(F_SAME, 0, null, 0, null)
        }
        visitInsn(RETURN)
        // Max stack is at least 2 because a long or double result takes two stack words before
        // String.valueOf; max locals equals the argument slots, e.g. 1 for (Z).
        visitMaxs(maxOf(slot, 2), slot)
      }
      super.visitEnd()
    }
  }, 0)
  return writer.toByteArray() to descriptor
}
