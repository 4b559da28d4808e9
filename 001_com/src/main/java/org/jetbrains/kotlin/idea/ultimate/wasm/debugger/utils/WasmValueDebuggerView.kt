/*
 * Reads a Wasm value's properties through promise chains, each tied to a debugger node so the work
 * stops once the node is obsolete. Every property step casts the current value to WipObject, so it
 * fails on null or primitive values.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils

import org.jetbrains.concurrency.*
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.WipObject

/** A Wasm value as the engine reports it: an object with `type` and `value`. */
class WasmValueDebuggerView<N : Obsolescent>(val obj: WipObject, val node: N) {
    val value get() = get("value")

    val type
        get() = get("type").then(object : ObsolescentFunction<Value, String> {
            override fun `fun`(param: Value) = param.valueString!!

            override fun isObsolete() = node.isObsolete
        })

    fun get(name: String) = obj.prop(node, name)
}

val Value.isNull get() = type == ValueType.NULL

fun Value.prop(node: Obsolescent, name: String) = Promises.resolvedPromise(this).prop(node, name)

fun Promise<Value>.prop(node: Obsolescent, name: String): Promise<Value> =
    thenAsync(object : ValueNodeAsyncFunction<Value, Value>(node) {
        override fun `fun`(param: Value) = (param as WipObject).getProperty(name)
    })

/**
 * A substring test, so both ref and ref null types count.
 */
fun isRef(type: String) = "ref" in type
