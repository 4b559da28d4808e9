/*
 * One shared presentation whose value text is the word null.
 */
package org.jetbrains.kotlin.idea.ultimate.wasm.debugger.formatters

import com.intellij.xdebugger.frame.presentation.XValuePresentation

object NullValuePresentation : XValuePresentation() {
    override fun renderValue(renderer: XValueTextRenderer) = renderer.renderValue("null")
}
