// Stand-in for the external system's project and module data.
package com.intellij.openapi.externalSystem.model.project


class ProjectData(val linkedExternalProjectPath: String)

class ModuleData(val id: String)
