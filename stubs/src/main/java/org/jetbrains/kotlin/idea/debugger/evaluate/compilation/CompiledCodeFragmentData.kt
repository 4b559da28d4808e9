// Stand-in for the Kotlin debugger's compiled fragment.
package org.jetbrains.kotlin.idea.debugger.evaluate.compilation

import org.jetbrains.kotlin.idea.debugger.evaluate.classLoading.ClassToLoad
import org.jetbrains.org.objectweb.asm.Type

class CompiledCodeFragmentData(val classes: List<ClassToLoad>, val parameters: List<CodeFragmentParameter>, val mainMethodSignature: MethodSignature) {
  /**
   * Holds only parameter types, where the plug-in's signature also carries the return type.
   */
  class MethodSignature(val parameterTypes: List<Type>)
}

interface CodeFragmentParameter {
  enum class Kind { ORDINARY, DISPATCH_RECEIVER }

  class Dumb(val kind: Kind, val name: String) : CodeFragmentParameter
}
