/*
 * Runs at project startup and starts the application-level sync service's listener only when the
 * IDE is not running in monolith mode.
 */
package com.intellij.llmInstaller.frontend

import com.intellij.idea.AppMode
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

internal class LlmInstallerPluginSyncFrontendActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    // In monolith mode the service is never requested, so it is not started.
    if (!AppMode.isMonolith()) {
      service<LlmInstallerPluginSyncFrontendService>().startListening()
    }
  }
}
