// Stand-in for the Java debugger's stack frame.
package com.intellij.debugger.jdi

/** `this`'s class (internal name) and the visible variables' JVM signatures. */
class StackFrameProxyImpl(val thisType: String?, val variables: Map<String, String>)
