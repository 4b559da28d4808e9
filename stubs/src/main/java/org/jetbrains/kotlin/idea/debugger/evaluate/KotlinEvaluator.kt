// Stand-in for the Kotlin debugger's fragment factory and compiler, emitting with ASM.
package org.jetbrains.kotlin.idea.debugger.evaluate

import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.evaluation.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.debugger.base.util.evaluate.ExecutionContext
import org.jetbrains.kotlin.idea.debugger.evaluate.classLoading.ClassToLoad
import org.jetbrains.kotlin.idea.debugger.evaluate.compilation.CodeFragmentParameter.*
import org.jetbrains.kotlin.idea.debugger.evaluate.compilation.CompiledCodeFragmentData
import org.jetbrains.kotlin.psi.KtBlockCodeFragment
import org.objectweb.asm.*
import org.objectweb.asm.Opcodes.*

val KOTLIN_CODE_FRAGMENT_CLASS_AND_FUNCTION_NAMES = Key<Pair<String, String>>("fragment names")

class KotlinCodeFragmentFactory : CodeFragmentFactory() {
  override fun createPresentationPsiCodeFragment(item: TextWithImports, context: PsiElement?, project: Project) =
    KtBlockCodeFragment(project, item.text)
}

class KotlinEvaluator(private val codeFragment: KtBlockCodeFragment, sourcePosition: SourcePosition?) {
  /** Compiles a frame variable's name or `this` into a static function that takes and returns it. */
  fun compileCodeFragment(context: ExecutionContext): CompiledCodeFragmentData {
    val (className, functionName) = KOTLIN_CODE_FRAGMENT_CLASS_AND_FUNCTION_NAMES.get(codeFragment)!!
    val name = codeFragment.text.trim()
    val frame = context.frameProxy
    val signature = (if (name == "this") frame.thisType?.let { "L$it;" } else frame.variables[name])
      ?: throw IllegalArgumentException("Unresolved reference: $name")
    val type = Type.getType(signature)
    val writer = ClassWriter(0)
    writer.visit(V17, ACC_PUBLIC or ACC_FINAL, className, null, "java/lang/Object", null)
    writer.visitMethod(ACC_PUBLIC or ACC_STATIC, functionName, Type.getMethodDescriptor(type, type), null, null).apply {
      visitVarInsn(type.getOpcode(ILOAD), 0)
      visitInsn(type.getOpcode(IRETURN))
      visitMaxs(type.size, type.size)
    }
    val parameter = if (name == "this") Dumb(Kind.DISPATCH_RECEIVER, "<this>") else Dumb(Kind.ORDINARY, name)
    val main = ClassToLoad(className, "$className.class", writer.toByteArray())
    return CompiledCodeFragmentData(listOf(main), listOf(parameter), CompiledCodeFragmentData.MethodSignature(listOf(type)))
  }
}
