// Stand-in for the Kotlin plug-in's KotlinLanguage.
package org.jetbrains.kotlin.idea

class KotlinLanguage private constructor() : com.intellij.lang.Language("kotlin") {
  companion object {
    val INSTANCE = KotlinLanguage()
  }
}
