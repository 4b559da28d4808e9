// Stand-in for the IDE platform's XML serialization annotation (com.intellij.util.xmlb.annotations.XCollection).
package com.intellij.util.xmlb.annotations

annotation class XCollection(val propertyElementName: String = "", val style: Style = Style.v1) {
  enum class Style { v1, v2 }
}
