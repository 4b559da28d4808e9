// Stand-in for the external system's project data model.
package com.intellij.openapi.externalSystem.model

import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData

/**
 * Compared by identity here; the platform's keys are equal when their data types match.
 */
class Key<T>(val dataType: String, val processingWeight: Int) {
  override fun toString() = dataType

  companion object {
    fun <T> create(dataClass: Class<T>, processingWeight: Int) = Key<T>(dataClass.name, processingWeight)
  }
}

object ProjectKeys {
  val PROJECT = Key.create(ProjectData::class.java, 50)
  val MODULE = Key.create(ModuleData::class.java, 70)
}

class DataNode<T>(val key: Key<T>, val data: T) {
  val children = mutableListOf<DataNode<*>>()

  fun <C> createChild(key: Key<C>, data: C) = DataNode(key, data).also { children += it }
}

data class ProjectSystemId(val id: String)

class ExternalProjectInfo(val projectSystemId: ProjectSystemId, val externalProjectStructure: DataNode<ProjectData>?)
