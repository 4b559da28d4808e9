/*
 * Builds Kotlin/Wasm debugger values by hand. For each of the string and struct formatters that
 * applies, it prints the rendered header and whether the formatter has a body. view wraps a value
 * in an object whose type and value properties carry the Wasm type text. wasm-struct makes a null
 * reference when its second argument is null, and wasm-type lists which formatters apply to a zero
 * value of each type.
 */
package example

import com.intellij.xdebugger.frame.presentation.TextRenderer
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType.*
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters.*
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.WasmValueDebuggerView
import org.jetbrains.wip.WipObject

private fun view(type: String, value: Value) =
  WasmValueDebuggerView(WipObject(type, mapOf("type" to PrimitiveValue(STRING, type), "value" to value)), Obsolescent { false })

private fun num(n: Int) = PrimitiveValue(NUMBER, "$n")

private fun applying(view: WasmValueDebuggerView<*>) =
  listOf(KotlinStringFormatter(), KotlinStructFormatter()).filter { it.shouldBeApplied(view).get()!! }

private fun show(view: WasmValueDebuggerView<*>) = applying(view).forEach { f ->
  val header = TextRenderer().also { f.formatHeader(view).get()!!.renderValue(it) }.text
  println("${f.javaClass.simpleName}: $header hasBody=${f.hasBody(view).get()}")
}

/** Jobs 6 to 8: Kotlin/Wasm values shown by the formatters that apply. */
val wasmJobs = mapOf<String, (List<String>) -> Unit>(
  "wasm-string" to { args ->
    val text = args.joinToString(" ")
    // Characters sit under their index as i16 code values, so hi gives 0 to 104, 1 to 105, and
    // length 2.
    val chars = text.mapIndexed { i, c -> "$i" to view("i16", num(c.code)).obj }.toMap() + ("length" to num(text.length))
    show(view("ref null \$kotlin.String", WipObject("", mapOf("\$_chars" to view("ref \$CharArray", WipObject("", chars)).obj))))
  },
  "wasm-struct" to { args ->
    show(view("ref null \$${args[0]}", if (args.getOrNull(1) == "null") PrimitiveValue(NULL, "null") else WipObject("", mapOf())))
  },
  "wasm-type" to { types -> types.forEach { t -> println("$t: " + applying(view(t, num(0))).map { it.javaClass.simpleName }) } },
)
