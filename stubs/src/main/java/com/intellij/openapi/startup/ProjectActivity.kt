// Stand-in for the IDE platform's project-open activity (com.intellij.openapi.startup.ProjectActivity).
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
