/*
 * Gives Kotlin Wasm values their formatters. Strings are matched by the exact type name ref null
 * $kotlin.String, and structs get a header showing the type string read from the view's type
 * property.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters

import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.concurrency.ObsolescentFunction
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.WasmValueDebuggerView

class KotlinStringFormatter : StringFormatter("ref null \$kotlin.String")

class KotlinStructFormatter : StructFormatter {
    override fun formatClassHeader(view: WasmValueDebuggerView<*>) =
        view.type.then(object : ObsolescentFunction<String, XValuePresentation> {
            override fun `fun`(param: String) = object : XValuePresentation() {
                override fun renderValue(renderer: XValueTextRenderer) = renderer.renderValue(param)
            }

            // Once the node is obsolete, the header is not built.
            override fun isObsolete() = view.node.isObsolete
        })
}
