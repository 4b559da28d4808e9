// Stand-in for the external system's store of imported projects.
package com.intellij.openapi.externalSystem.service.project

import com.intellij.openapi.components.service
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project

class ProjectDataManager {
  private val data = mutableListOf<Pair<Project, ExternalProjectInfo>>()

  /**
   * Always appends; the platform replaces entries with the same external path.
   */
  fun updateExternalProjectData(project: Project, info: ExternalProjectInfo) {
    data += project to info
  }

  fun getExternalProjectsData(project: Project, systemId: ProjectSystemId) =
    data.filter { it.first == project && it.second.projectSystemId == systemId }.map { it.second }

  companion object {
    fun getInstance() = service<ProjectDataManager>()
  }
}
