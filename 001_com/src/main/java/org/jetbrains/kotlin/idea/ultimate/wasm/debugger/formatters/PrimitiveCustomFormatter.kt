/*
 * Base for formatters tied to one primitive Wasm type name; such values never have a body, which
 * is answered with an already resolved promise.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters

import org.jetbrains.concurrency.Promises
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.WasmValueDebuggerView

abstract class PrimitiveCustomFormatter(typeName: String) : TypeNameAssociatedCustomFormatter(typeName) {
    override fun hasBody(view: WasmValueDebuggerView<*>) = Promises.resolvedPromise(false)
}
