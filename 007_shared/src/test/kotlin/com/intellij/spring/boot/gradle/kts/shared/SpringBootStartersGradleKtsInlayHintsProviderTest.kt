/*
 * Checks that the Gradle Kotlin script provider returns the very instance of the shared
 * INLAY_HINT_KEY, compared by identity.
 */
package com.intellij.spring.boot.gradle.kts.shared

import com.intellij.spring.boot.run.starters.SpringBootStartersInlayHintsProviderBase.Companion.INLAY_HINT_KEY
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class SpringBootStartersGradleKtsInlayHintsProviderTest {
  @Test
  fun usesTheSharedKey() = assertSame(INLAY_HINT_KEY, SpringBootStartersGradleKtsInlayHintsProvider().key)
}
