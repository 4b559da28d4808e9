package example

import com.intellij.spring.boot.run.starters.SpringBootStartersInlayHintsProviderBase

/** Job 16: the Gradle KTS starters inlay hints provider's settings key. */
val sharedJobs = mapOf<String, (List<String>) -> Unit>(
  "inlay-key" to {
    val provider = Class.forName("com.intellij.spring.boot.gradle.kts.shared.SpringBootStartersGradleKtsInlayHintsProvider")
      .getDeclaredConstructor().newInstance() as SpringBootStartersInlayHintsProviderBase
    println(provider.key.id)
  },
)
