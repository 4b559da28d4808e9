// Stand-in for the debugger's breakpoint and its type.
package com.intellij.xdebugger.breakpoints

import com.intellij.xdebugger.*

abstract class XBreakpointType

class XBreakpoint<P>(
  private val type: XBreakpointType, val sourcePosition: XSourcePosition?,
  val conditionExpression: XExpression?, val logExpressionObject: XExpression?,
) {
  fun getType() = type
}
