/*
 * Checks that in split mode the startup activity creates one sync service, shared by all projects,
 * that starts listening only once, and that in monolith mode it never creates the service.
 * openProjects installs a fresh application, sets the mode, runs the activity for each project and
 * collects the service if it was created.
 */
package com.intellij.llmInstaller.frontend

import com.intellij.idea.AppMode
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class LlmInstallerPluginSyncFrontendActivityTest {
  private fun openProjects(monolith: Boolean, count: Int) = run {
    ApplicationManager.setApplication(Application(false))
    AppMode.setMonolith(monolith)
    (1..count).map {
      runBlocking { LlmInstallerPluginSyncFrontendActivity().execute(Project("p$it")) }
      ApplicationManager.getApplication().getServiceIfCreated(LlmInstallerPluginSyncFrontendService::class.java)
    }
  }

  @Test
  fun splitModeStartsOneListenerForAllProjects() {
    var started = 0
    val log = Logger.getLogger(LlmInstallerPluginSyncFrontendService::class.java.name)
    log.addHandler(object : Handler() {
      // Counts every record published to the service's logger; starting to listen logs one info
      // line.
      override fun publish(record: LogRecord) { started++ }
      override fun flush() {}
      override fun close() {}
    })
    val (first, second) = openProjects(false, 2)
    assertSame(first, second)
    assertTrue(first!!.isListening)
    assertEquals(1, started)
  }

  @Test
  fun monolithModeNeverCreatesIt() = assertEquals(listOf(null, null), openProjects(true, 2))
}
