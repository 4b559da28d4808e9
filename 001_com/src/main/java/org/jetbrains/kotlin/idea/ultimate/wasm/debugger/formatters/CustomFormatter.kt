/*
 * A Wasm value formatter answers through promises whether it applies to a view, whether the value
 * has an expandable body, and which header to show.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters

import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.concurrency.Promise
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.WasmValueDebuggerView

interface CustomFormatter {
    fun shouldBeApplied(view: WasmValueDebuggerView<*>): Promise<Boolean>

    fun hasBody(view: WasmValueDebuggerView<*>): Promise<Boolean>

    fun formatHeader(view: WasmValueDebuggerView<*>): Promise<XValuePresentation>
}
