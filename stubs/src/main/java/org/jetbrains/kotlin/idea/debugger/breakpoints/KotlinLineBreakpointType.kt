// Stand-in for the Kotlin debugger's KotlinLineBreakpointType.
package org.jetbrains.kotlin.idea.debugger.breakpoints

open class KotlinLineBreakpointType : com.intellij.xdebugger.breakpoints.XBreakpointType()
