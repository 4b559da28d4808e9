/*
 * Lets a formatter apply exactly when the view's reported type string equals the typeName it was
 * built with.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters

import org.jetbrains.concurrency.ObsolescentFunction
import org.jetbrains.concurrency.Promise
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.WasmValueDebuggerView

abstract class TypeNameAssociatedCustomFormatter(val typeName: String) : CustomFormatter {
    override fun shouldBeApplied(view: WasmValueDebuggerView<*>): Promise<Boolean> =
        view.type.then(object : ObsolescentFunction<String, Boolean> {
            // Matching uses plain string equality, so the name must match exactly.
            override fun `fun`(param: String) = param == typeName

            override fun isObsolete() = view.node.isObsolete
        })
}
