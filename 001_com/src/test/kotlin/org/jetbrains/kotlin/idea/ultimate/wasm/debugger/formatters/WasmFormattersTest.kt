/*
 * Checks the Kotlin Wasm string and struct formatters against fake engine objects. view wraps a
 * type string and a value in a WipObject, and str spells a string as a $_chars object of indexed
 * i16 character codes plus a length.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters

import com.intellij.xdebugger.frame.presentation.TextRenderer
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.kotlin.idea.ultimate.wasm.debugger.utils.WasmValueDebuggerView
import org.jetbrains.wip.WipObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class WasmFormattersTest {
    private val string = "ref null \$kotlin.String"
    private val nul = PrimitiveValue(ValueType.NULL, "null")

    private fun num(n: Int) = PrimitiveValue(ValueType.NUMBER, "$n")

    private fun view(type: String, value: Value, obsolete: Boolean = false) = WasmValueDebuggerView(
        WipObject(type, mapOf("type" to PrimitiveValue(ValueType.STRING, type), "value" to value)), Obsolescent { obsolete })

    private fun str(text: String): Value {
        // Each character becomes one i16 entry holding its UTF-16 code, so Grüße € gives seven
        // entries and length 7.
        val chars = text.mapIndexed { i, c -> "$i" to view("i16", num(c.code)).obj }.toMap() + ("length" to num(text.length))
        return WipObject("", mapOf("\$_chars" to view("ref \$Chars", WipObject("", chars)).obj))
    }

    /**
     * Renders the resolved presentation into a TextRenderer and returns the text it collected.
     */
    private fun text(p: Promise<XValuePresentation>) = TextRenderer().also { p.get()!!.renderValue(it) }.text.toString()

    @Test
    fun stringRendersInQuotes() {
        val f = KotlinStringFormatter()
        // Non-ASCII characters survive the round trip and the header is wrapped in double quotes;
        // an empty string gives just the two quotes.
        assertEquals("\"Grüße €\"", text(f.formatHeader(view(string, str("Grüße €")))))
        assertEquals("\"\"", text(f.formatHeader(view(string, str("")))))
        assertEquals(false, f.hasBody(view(string, str("a"))).get())
        // a read of the null value's properties would fail its cast to WipObject
        assertEquals("null", text(f.formatHeader(view(string, nul))))
        // Once the node is obsolete, the header promise resolves to no presentation.
        assertNull(f.formatHeader(view(string, str("abc"), obsolete = true)).get())
    }

    @Test
    fun structHeaderAndBody() {
        val f = KotlinStructFormatter()
        // A null struct has no body and renders as null; a non-null one has a body and renders its
        // type string.
        assertEquals(false, f.hasBody(view("ref null \$P", nul)).get())
        assertEquals("null", text(f.formatHeader(view("ref null \$P", nul))))
        assertEquals(true, f.hasBody(view("ref null \$P", WipObject("", mapOf()))).get())
        assertEquals("ref null \$P", text(f.formatHeader(view("ref null \$P", WipObject("", mapOf())))))
        // Struct formatting applies to the ref type but not to i32.
        assertEquals(listOf(true, false), listOf("ref \$P", "i32").map { f.shouldBeApplied(view(it, num(0))).get() })
    }

    @Test
    fun appliesToExactTypeName() {
        val types = listOf(string, "ref \$kotlin.String", "ref null \$kotlin.StringBuilder", "i32")
        // The string formatter matches only the exact type name, not the non-null ref variant nor
        // a longer name with the same start.
        assertEquals(listOf(true, false, false, false), types.map { KotlinStringFormatter().shouldBeApplied(view(it, nul)).get() })
    }
}
