// Stand-in for the Java debugger's suspend context and debug process.
package com.intellij.debugger.engine

import com.intellij.debugger.jdi.StackFrameProxyImpl

class DebugProcessImpl

interface SuspendContext

class SuspendContextImpl(val debugProcess: DebugProcessImpl, val frameProxy: StackFrameProxyImpl?) : SuspendContext
