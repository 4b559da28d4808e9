/*
 * Tries the K2 breakpoint instrumentation provider on a Kotlin file built in memory from
 * arguments. stop creates the file's package, class and function, registers the file with
 * PsiManager, prints its numbered lines, and returns a line breakpoint with a suspend context. The
 * jobs then print the instrumentation class name, the prepared parameters, or the classes loaded
 * into a debuggee class loader along with the entry method.
 */
package example

import com.intellij.debugger.engine.*
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.jvm.advanced.kotlin.instrumentation.K2BreakpointInstrumentationProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.xdebugger.*
import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.idea.debugger.breakpoints.KotlinLineBreakpointType
import org.jetbrains.kotlin.idea.debugger.evaluate.classLoading.DebuggeeClassLoader
import org.jetbrains.kotlin.psi.*
import java.nio.file.Path

private val provider = K2BreakpointInstrumentationProvider()
private val project = Project("demo")

/** PACKAGE FILE CLASS FUNCTION LINE [cond|log NAME [NAME:TYPE...]]: a breakpoint and a stop at it. */
private fun stop(args: List<String>): Pair<XBreakpoint<Nothing>, SuspendContextImpl> {
  val (pkg, fileName, cls, function, line) = args
  val leaf = { text: String -> LeafPsiElement(IElementType("TEXT"), text) }
  val file = KtFile(project, VirtualFile(Path.of(fileName)), pkg)
  file.rawAddChildren(leaf("package $pkg\n"), KtClass(cls).rawAddChildren(leaf("class $cls {\nval id = 0\n"),
    KtNamedFunction(function).rawAddChildren(leaf("fun $function() {\n"), leaf("  println()\n"), leaf("}\n")), leaf("}\n")))
  project.service<PsiManager>().addFile(file)
  val lines = file.text.lines()
  // The text ends in a newline, so its empty last line is not printed.
  lines.dropLast(1).forEachIndexed { i, text -> println("${i + 1}: $text") }
  val index = line.toInt() - 1
  val expression = args.getOrNull(6)?.let { XExpression(it, KotlinLanguage.INSTANCE) }
  val position = XSourcePosition(file.virtualFile, index, lines.take(index).sumOf { it.length + 1 })
  val primitives = mapOf("int" to "I", "boolean" to "Z")
  val variables = args.drop(7).map { it.replace('.', '/').split(':') }.associate { (name, type) -> name to (primitives[type] ?: "L$type;") }
  // The expression is used as a condition only for cond, and as a log expression only for log.
  return XBreakpoint<Nothing>(KotlinLineBreakpointType(), position, expression?.takeIf { args[5] == "cond" }, expression?.takeIf { args[5] == "log" }) to
    SuspendContextImpl(DebugProcessImpl(), StackFrameProxyImpl("$pkg/$cls".replace('.', '/'), variables))
}

/**
 * A null class name is passed on as an empty string.
 */
private fun prepare(breakpoint: XBreakpoint<*>, context: SuspendContextImpl) = provider.prepareForInstrumentation(
  project, breakpoint, provider.getInstrumentationClassName(project, breakpoint).orEmpty(), context)

val instrumentationJobs = mapOf<String, (List<String>) -> Unit>(
  "instr-class" to { args -> println("class: " + provider.getInstrumentationClassName(project, stop(args).first)) },
  "instr-prepare" to { args -> stop(args).let { println(prepare(it.first, it.second)?.parameters) } },
  "instr-load" to { args ->
    val (breakpoint, context) = stop(args)
    val result = prepare(breakpoint, context)
    val loader = DebuggeeClassLoader()
    println("loaded: " + result?.compilationData?.loadClasses(EvaluationContextImpl(context, context.frameProxy), loader.reference))
    loader.definedClasses.forEach { println("defined: " + Class.forName(it.className, true, loader).name) }
    result?.parameters?.instrumentationFragmentInfo?.run { println("entry: $methodName$methodSignature") }
  },
)
