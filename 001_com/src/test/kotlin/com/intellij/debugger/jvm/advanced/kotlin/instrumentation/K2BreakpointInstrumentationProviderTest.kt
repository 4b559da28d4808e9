/*
 * Exercises the Kotlin breakpoint instrumentation provider against an in-memory Kotlin file and a
 * suspended frame of class p/C with locals b:Z and s:String. A handler on the root
 * java.util.logging logger records the logged messages. The tests cover class name lookup,
 * fragment preparation, the logged failures, and loading the rewritten fragment class before
 * calling its entry method by reflection.
 */
package com.intellij.debugger.jvm.advanced.kotlin.instrumentation

import com.intellij.debugger.engine.*
import com.intellij.debugger.engine.evaluation.*
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.jvm.advanced.java.instrumentation.BreakpointInstrumentationKind.*
import com.intellij.debugger.jvm.advanced.java.instrumentation.diagnosticsInstrumentationDataWithPtr
import com.intellij.lang.Language
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.xdebugger.*
import com.intellij.xdebugger.breakpoints.*
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.idea.debugger.breakpoints.KotlinLineBreakpointType
import org.jetbrains.kotlin.idea.debugger.evaluate.classLoading.*
import org.jetbrains.kotlin.idea.debugger.evaluate.compilation.CompiledCodeFragmentData
import org.jetbrains.kotlin.psi.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.objectweb.asm.ClassWriter
import java.nio.file.Path
import java.util.logging.*

class K2BreakpointInstrumentationProviderTest {
  private val project = Project("p")
  private val provider = K2BreakpointInstrumentationProvider()
  private val file = KtFile(project, VirtualFile(Path.of("Foo.kt")), "p").apply {
    val leaf = { text: String -> LeafPsiElement(IElementType("T"), text) }
    val function = KtNamedFunction("f").rawAddChildren(leaf("fun f() {\n"), leaf("g()\n}\n"))
    rawAddChildren(leaf("package p\n"), KtClass("C").rawAddChildren(leaf("class C {\nval x = 1\n"), function, leaf("}\n")))
    project.service<PsiManager>().addFile(this)
  }
  private val frame = StackFrameProxyImpl("p/C", linkedMapOf("b" to "Z", "s" to "Ljava/lang/String;"))
  private val context = SuspendContextImpl(DebugProcessImpl(), frame)
  private val logs = mutableListOf<String>()

  init {
    Logger.getLogger("").addHandler(object : Handler() {
      override fun publish(record: LogRecord) { logs += record.message }
      override fun flush() {}
      override fun close() {}
    })
  }

  private fun breakpoint(
    line: Int, cond: String? = null, log: String? = null,
    type: XBreakpointType = KotlinLineBreakpointType(), language: Language = KotlinLanguage.INSTANCE,
  ) = XBreakpoint<Nothing>(
    type, XSourcePosition(file.virtualFile, line, file.text.lines().take(line).sumOf { it.length + 1 }),
    cond?.let { XExpression(it, language) }, log?.let { XExpression(it, language) })

  private fun prepare(breakpoint: XBreakpoint<*>, cls: String = "p.C") =
    provider.prepareForInstrumentation(project, breakpoint, cls, context)

  @Test
  fun className() {
    assertEquals("p.C", provider.getInstrumentationClassName(project, breakpoint(4)))
    // A breakpoint type other than Kotlin's line type gives no class name.
    assertNull(provider.getInstrumentationClassName(project, breakpoint(4, type = object : XBreakpointType() {})))
    assertNull(provider.getInstrumentationClassName(project, breakpoint(2)))
  }

  @Test
  fun prepare() {
    val cond = prepare(breakpoint(4, cond = "b"))!!
    assertEquals(CONDITIONAL, cond.compilationData.instrumentationKind)
    // The condition b uses only the boolean local b, so the fragment method takes one Z and
    // returns void.
    assertEquals("(Z)V", cond.parameters.instrumentationFragmentInfo.methodSignature)
    val log = prepare(breakpoint(4, log = "this"))!!
    assertEquals(LOGGING, log.compilationData.instrumentationKind)
    // this is passed with the frame's class type p/C.
    with(log.parameters.instrumentationFragmentInfo) { assertEquals("(Lp/C;)V" to listOf("this"), methodSignature to argumentNames) }
    // Restricting to a class other than the breakpoint's gives null, as does a breakpoint with
    // both a condition and a log expression.
    assertNull(prepare(breakpoint(4, cond = "b"), "p.D"))
    assertNull(prepare(breakpoint(4, cond = "b", log = "s")))
  }

  @Test
  fun failures() {
    // A Java-language condition cannot become a Kotlin fragment, and that failure detail is
    // logged.
    assertNull(prepare(breakpoint(4, cond = "b", language = Language("JAVA"))))
    assertTrue(logs.any { "KOTLIN_CODE_FRAGMENT_NOT_CREATED" in it })
    // k names no local of the frame, so compilation fails and the error log quotes the text, as
    // Cannot compile 'k'.
    assertNull(prepare(breakpoint(4, cond = "k")))
    assertTrue(logs.any { "'k'" in it })
    val text = TextWithImportsImpl("i", null)
    val diagnostic = diagnosticsInstrumentationDataWithPtr(KotlinLanguage.INSTANCE, text, project, LOGGING, file)
    // Compilation data built directly has no compiled classes, so loading fails and logs
    // LOADING_NO_COMPILED_DATA.
    val data = KotlinInstrumentationCompilationData(1, diagnostic, LOGGING, text)
    assertFalse(data.loadClasses(EvaluationContextImpl(context, frame), DebuggeeClassLoader().reference))
    assertTrue(logs.any { "LOADING_NO_COMPILED_DATA" in it })
  }

  @Test
  fun loadClasses() {
    val data = prepare(breakpoint(4, cond = "b"))!!.compilationData as KotlinInstrumentationCompilationData
    // A minimal class file of version 61 is appended, to check that extra classes are loaded too.
    val extra = ClassWriter(0).apply { visit(61, 1, "Extra", null, "java/lang/Object", null) }.toByteArray()
    data.compiledData = data.compiledData!!.run {
      CompiledCodeFragmentData(classes + ClassToLoad("Extra", "Extra.class", extra), parameters, mainMethodSignature)
    }
    val loader = DebuggeeClassLoader()
    assertTrue(data.loadClasses(EvaluationContextImpl(context, frame), loader.reference))
    // Extra classes are defined before the generated main class, and their bytes are passed on
    // unchanged.
    assertEquals(listOf("Extra", data.className), loader.definedClasses.map { it.className })
    assertSame(extra, loader.definedClasses[0].bytes)
    val main = Class.forName(data.className, true, loader)
    val entry = main.getMethod("instrumentation_entry", Boolean::class.java)
    // The entry takes the fragment's boolean argument: false leaves the static field null and true
    // stores Boolean.TRUE, as adjustClassForInstrumentation emits for CONDITIONAL.
    entry.invoke(null, false)
    assertNull(main.getField("instrumentation_entry").get(null))
    entry.invoke(null, true)
    assertEquals(true, main.getField("instrumentation_entry").get(null))
  }
}
