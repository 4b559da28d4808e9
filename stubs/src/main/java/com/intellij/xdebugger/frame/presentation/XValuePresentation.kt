// Stand-in for the debugger's value presentation (com.intellij.xdebugger.frame.presentation) and a text renderer.
package com.intellij.xdebugger.frame.presentation

abstract class XValuePresentation {
  abstract fun renderValue(renderer: XValueTextRenderer)

  interface XValueTextRenderer {
    fun renderValue(value: String)

    fun renderStringValue(value: String, specialChars: String?, maxLength: Int)
  }
}

class TextRenderer : XValuePresentation.XValueTextRenderer {
  val text = StringBuilder()

  override fun renderValue(value: String) {
    text.append(value)
  }

  /**
   * specialChars is ignored and nothing is escaped, while the platform's renderers escape the
   * value and highlight those characters.
   */
  override fun renderStringValue(value: String, specialChars: String?, maxLength: Int) =
    renderValue("\"${value.take(maxLength)}\"")
}
