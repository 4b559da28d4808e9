/*
 * Sets the start mode from the first argument before any activity runs. It then runs the
 * reflectively created plug-in sync activity once for each of the requested new projects, and
 * reports whether the application-level sync frontend service exists and listens, without creating
 * it.
 */
package example

import com.intellij.idea.AppMode
import com.intellij.llmInstaller.frontend.LlmInstallerPluginSyncFrontendService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.runBlocking

/** Job 15: `monolith` or `split` and a number of opened projects. */
val frontendJobs = mapOf<String, (List<String>) -> Unit>(
  "plugin-sync" to { (mode, count) ->
    AppMode.setMonolith(mode == "monolith")
    val activity = Class.forName("com.intellij.llmInstaller.frontend.LlmInstallerPluginSyncFrontendActivity")
      .getDeclaredConstructor().newInstance() as ProjectActivity
    // A count of 0 or less runs no activity.
    for (i in 1..count.toInt()) runBlocking { activity.execute(Project("project$i")) }
    val service = ApplicationManager.getApplication().getServiceIfCreated(LlmInstallerPluginSyncFrontendService::class.java)
    println("created=${service != null} listening=${service?.isListening ?: false}")
  },
)
