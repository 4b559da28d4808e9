/*
 * Provides shared behaviour for formatters of reference-typed Wasm values. They apply when the
 * view's type is a reference and offer a body only for non-null values. The header shows
 * NullValuePresentation for null, and any other value is passed to formatClassHeader, which
 * implementers must provide.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters

import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.concurrency.ObsolescentFunction
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.concurrency.ValueNodeAsyncFunction
import org.jetbrains.debugger.values.Value
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.WasmValueDebuggerView
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.isNull
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.isRef

interface StructFormatter : CustomFormatter {
    override fun hasBody(view: WasmValueDebuggerView<*>): Promise<Boolean> {
        return view.value.then(object : ObsolescentFunction<Value, Boolean> {
            // Null references have nothing to expand, so only non-null values report a body.
            override fun `fun`(value: Value) = !value.isNull

            override fun isObsolete() = view.node.isObsolete
        })
    }

    override fun shouldBeApplied(view: WasmValueDebuggerView<*>): Promise<Boolean> {
        return view.type.then(object : ObsolescentFunction<String, Boolean> {
            // Only the type string is checked here, because the value itself is not needed to
            // decide whether this formatter applies.
            override fun `fun`(param: String) = isRef(param)

            override fun isObsolete() = view.node.isObsolete
        })
    }

    override fun formatHeader(view: WasmValueDebuggerView<*>): Promise<XValuePresentation> {
        return view.value.thenAsync(object : ValueNodeAsyncFunction<Value, XValuePresentation>(view.node) {
            override fun `fun`(value: Value): Promise<XValuePresentation?> {
                return if (value.isNull) {
                    Promises.resolvedPromise(NullValuePresentation)
                } else {
                    // Because null is filtered out first, implementations of formatClassHeader
                    // only ever see non-null values.
                    formatClassHeader(view)
                }
            }
        })
    }

    fun formatClassHeader(view: WasmValueDebuggerView<*>): Promise<XValuePresentation>
}
