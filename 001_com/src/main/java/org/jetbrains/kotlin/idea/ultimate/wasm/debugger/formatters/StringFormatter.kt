/*
 * Renders a Wasm string in the debugger header by reading its backing char array one element at a
 * time and joining the char codes into text. Null strings show as NullValuePresentation instead.
 * Data flows from view.value through the "$_chars" and "value" properties to the array's "length",
 * then to one read per index, with all reads awaited together. Each async step is bound to the
 * view's node, and the final step reports itself obsolete once that node is obsolete.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters

import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.concurrency.ObsolescentFunction
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.concurrency.ValueNodeAsyncFunction
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.WasmValueDebuggerView
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.isNull
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.prop
import org.jetbrains.wip.WipObject

/**
 * Matching by typeName is left to PrimitiveCustomFormatter; this class only supplies the header.
 */
abstract class StringFormatter(typeName: String) : PrimitiveCustomFormatter(typeName) {
    override fun formatHeader(view: WasmValueDebuggerView<*>): Promise<XValuePresentation> =
        view.value.thenAsync(object : ValueNodeAsyncFunction<Value, XValuePresentation>(view.node) {
            override fun `fun`(value: Value): Promise<XValuePresentation?> {
                if (value.isNull) {
                    // A null check comes first so that "$_chars" is never read on a null
                    // reference.
                    return Promises.resolvedPromise<XValuePresentation>(NullValuePresentation)
                }
                // Read every char code of the backing char array, then join them into the displayed string
                return value.prop(view.node, "\$_chars").prop(view.node, "value")
                    .thenAsync(object : ValueNodeAsyncFunction<Value, List<Value>>(view.node) {
                        override fun `fun`(chars: Value): Promise<List<Value>?> {
                            // The array is assumed to be a WipObject, and wrapping it lets its
                            // length and elements be fetched by property name.
                            val charsView = WasmValueDebuggerView(chars as WipObject, view.node)
                            return charsView.get("length")
                                .thenAsync(object : ValueNodeAsyncFunction<Value, List<Value>>(charsView.node) {
                                    override fun `fun`(param: Value): Promise<List<Value>?> {
                                        // The length comes back as a primitive whose text is
                                        // parsed, so a valueString of "3" leads to reads of
                                        // indices "0", "1" and "2", and a length of 0 schedules no
                                        // reads.
                                        val length = (param as PrimitiveValue).valueString.toInt()
                                        // Promises are added in index order, one per character.
                                        val list = mutableListOf<Promise<*>>()
                                        (0 until length).forEach { index ->
                                            list.add(
                                                charsView.get(index.toString())
                                                    .thenAsync(object : ValueNodeAsyncFunction<Value, Value>(charsView.node) {
                                                        override fun `fun`(element: Value): Promise<Value?> {
                                                            // Each element is itself an object, so its value
                                                            // must be resolved before the char code can be read.
                                                            return WasmValueDebuggerView(element as WipObject, charsView.node).value
                                                        }
                                                    })
                                            )
                                        }
                                        // All the per-index promises are combined into the single
                                        // list that the final step below turns into text.
                                        return Promises.waitAll(list, charsView.node)
                                    }
                                })
                        }
                    }).then(object : ObsolescentFunction<List<Value>, XValuePresentation> {
                        override fun `fun`(values: List<Value>): XValuePresentation {
                            val builder = StringBuilder()
                            // Each valueString is parsed as an int and appended as a code point,
                            // so the values 72 and 105 produce "Hi".
                            values.forEach { value ->
                                builder.appendCodePoint(value.valueString!!.toInt())
                            }
                            val string = builder.toString()

                            return object : XValuePresentation() {
                                override fun renderValue(renderer: XValueTextRenderer) {
                                    // The text is wrapped in double quotes, with 1000 passed to
                                    // the renderer as its length limit.
                                    renderer.renderStringValue(string, "\"", 1000)
                                }
                            }
                        }

                        // When the node goes obsolete the chain stops before any presentation is
                        // built.
                        override fun isObsolete() = view.node.isObsolete
                    })
            }
        })
}
