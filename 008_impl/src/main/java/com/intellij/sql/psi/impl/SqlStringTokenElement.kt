/*
 * A leaf SQL token whose getTokenText strips one matching pair of double, single or back quotes:
 * 'ab' gives ab, while a lone quote or "ab' stays as written.
 */
package com.intellij.sql.psi.impl

import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType

open class SqlStringTokenElement(elementType: IElementType, text: CharSequence) : LeafPsiElement(elementType, text) {
  /** The text without its enclosing quotes. */
  fun getTokenText(): String {
    val text = getText()
    return if (text.length > 1 && text[0] in "\"'`" && text.last() == text[0]) text.substring(1, text.length - 1) else text
  }
}
