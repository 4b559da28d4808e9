// Stand-in for the IDE platform's Language.
package com.intellij.lang

open class Language(val id: String) {
  override fun toString() = id
}
