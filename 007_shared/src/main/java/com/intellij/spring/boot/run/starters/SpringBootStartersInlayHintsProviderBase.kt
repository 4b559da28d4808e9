/*
 * Base for providers of Spring Boot starter inlay hints, each exposing a settings key;
 * INLAY_HINT_KEY is the shared one.
 */
package com.intellij.spring.boot.run.starters

import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey

abstract class SpringBootStartersInlayHintsProviderBase {
  abstract val key: SettingsKey<NoSettings>

  companion object {
    val INLAY_HINT_KEY = SettingsKey<NoSettings>("spring.boot.starters")
  }
}
