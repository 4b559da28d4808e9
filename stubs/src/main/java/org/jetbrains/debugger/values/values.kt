// Stand-in for the script debugger's remote values (org.jetbrains.debugger.values).
package org.jetbrains.debugger.values

enum class ValueType { NULL, NUMBER, STRING, OBJECT }

interface Value {
  val type: ValueType
  val valueString: String?
}

class PrimitiveValue(override val type: ValueType, override val valueString: String) : Value
