package com.intellij.llmInstaller.frontend

import com.intellij.openapi.diagnostic.thisLogger

/** Application-level service: starts listening once, however many projects ask. */
class LlmInstallerPluginSyncFrontendService {
  var isListening = false
    private set

  @Synchronized
  fun startListening() {
    if (isListening) return
    isListening = true
    thisLogger().info("Listening for plug-in sync")
  }
}
