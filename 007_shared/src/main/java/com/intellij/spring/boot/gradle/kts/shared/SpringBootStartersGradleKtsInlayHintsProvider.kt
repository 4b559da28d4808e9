/*
 * Adapts the Spring Boot starters inlay hints base provider, supplying only its settings key.
 */
package com.intellij.spring.boot.gradle.kts.shared

import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.spring.boot.run.starters.SpringBootStartersInlayHintsProviderBase

internal class SpringBootStartersGradleKtsInlayHintsProvider : SpringBootStartersInlayHintsProviderBase() {
  /**
   * Every access returns the same INLAY_HINT_KEY, with no settings.
   */
  override val key: SettingsKey<NoSettings>
    get() = INLAY_HINT_KEY
}
