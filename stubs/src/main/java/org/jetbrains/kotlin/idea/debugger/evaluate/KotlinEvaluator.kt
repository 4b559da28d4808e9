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
  /**
   * Compiles `OPERAND [OP OPERAND]`, an operand being a frame variable, `this` or an Int literal and OP an Int comparison,
   * into a static function that takes the named variables and returns the value or the comparison.
   */
  fun compileCodeFragment(context: ExecutionContext): CompiledCodeFragmentData {
    val (className, functionName) = KOTLIN_CODE_FRAGMENT_CLASS_AND_FUNCTION_NAMES.get(codeFragment)!!
    // Text outside that shape, such as a call or arithmetic, throws IllegalArgumentException,
    // where the plug-in compiles any Kotlin expression or block.
    val (left, operator, right) = Regex("""\s*(\w+)\s*(?:(==|!=|<=|>=|<|>)\s*(\w+)\s*)?""").matchEntire(codeFragment.text)
      ?.destructured ?: throw IllegalArgumentException("Cannot compile: ${codeFragment.text}")
    val operands = listOf(left, right).filter { it.isNotEmpty() }
    val frame = context.frameProxy
    val names = operands.filter { it.toIntOrNull() == null }.distinct()
    val types = names.map { name ->
      Type.getType((if (name == "this") frame.thisType?.let { "L$it;" } else frame.variables[name])
                     ?: throw IllegalArgumentException("Unresolved reference: $name"))
    }
    fun typeOf(operand: String) = if (operand in names) types[names.indexOf(operand)] else Type.INT_TYPE
    // Comparisons of other types, such as two strings with ==, are rejected here, though Kotlin
    // allows them.
    require(operator.isEmpty() || operands.all { typeOf(it) == Type.INT_TYPE }) { "Only Int values compare: ${codeFragment.text}" }
    val returnType = if (operator.isEmpty()) typeOf(left) else Type.BOOLEAN_TYPE
    val writer = ClassWriter(ClassWriter.COMPUTE_FRAMES or ClassWriter.COMPUTE_MAXS)
    writer.visit(V17, ACC_PUBLIC or ACC_FINAL, className, null, "java/lang/Object", null)
    writer.visitMethod(ACC_PUBLIC or ACC_STATIC, functionName, Type.getMethodDescriptor(returnType, *types.toTypedArray()), null, null).apply {
      for (operand in operands) {
        if (operand !in names) visitLdcInsn(operand.toInt())
        else visitVarInsn(typeOf(operand).getOpcode(ILOAD), types.take(names.indexOf(operand)).sumOf { it.size })
      }
      if (operator.isNotEmpty()) {
        val isTrue = Label()
        val end = Label()
        val jumps = mapOf("==" to IF_ICMPEQ, "!=" to IF_ICMPNE, "<" to IF_ICMPLT, "<=" to IF_ICMPLE, ">" to IF_ICMPGT, ">=" to IF_ICMPGE)
        visitJumpInsn(jumps.getValue(operator), isTrue)
        visitInsn(ICONST_0)
        visitJumpInsn(GOTO, end)
        visitLabel(isTrue)
        visitInsn(ICONST_1)
        visitLabel(end)
      }
      visitInsn(returnType.getOpcode(IRETURN))
      visitMaxs(0, 0)
    }
    val parameters = names.map { if (it == "this") Dumb(Kind.DISPATCH_RECEIVER, "<this>") else Dumb(Kind.ORDINARY, it) }
    val main = ClassToLoad(className, "$className.class", writer.toByteArray())
    return CompiledCodeFragmentData(listOf(main), parameters, CompiledCodeFragmentData.MethodSignature(types))
  }
}
