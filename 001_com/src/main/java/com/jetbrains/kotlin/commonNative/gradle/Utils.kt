/*
 * Defines the keys that store native-target and Swift export data in the Gradle import tree, and
 * inline helpers that walk the imported data of an IDE project. Each helper asks
 * ProjectDataManager for every linked Gradle project, skips projects with no imported structure,
 * and hands the caller project, module or keyed data nodes along with that project's linked root
 * path. Because the helpers are inline, a caller's lambda can return from the enclosing function.
 */
package com.jetbrains.kotlin.commonNative.gradle

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.gradle.util.GradleConstants

/**
 * A weight one above MODULE makes these nodes be processed after module data; both keys share the
 * same weight.
 */
val NATIVE_TARGET_DATA_KEY = Key.create(NativeTargetData::class.java, ProjectKeys.MODULE.processingWeight + 1)
val SWIFT_EXPORT_TARGET_DATA_KEY = Key.create(SwiftExportTargetData::class.java, ProjectKeys.MODULE.processingWeight + 1)

/**
 * Calls the consumer once per linked Gradle project that has an imported structure.
 */
internal inline fun forEachGradleProjectData(
    project: Project,
    consumer: (DataNode<ProjectData>) -> Unit,
) {
    ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID).forEach { externalProjectInfo ->
        val externalProjectStructure = externalProjectInfo.externalProjectStructure ?: return@forEach
        consumer(externalProjectStructure)
    }
}

internal inline fun forEachGradleModuleData(
    project: Project,
    consumer: (DataNode<ModuleData>, rootProjectPath: String) -> Unit,
) {
    ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID).forEach { externalProjectInfo ->
        val externalProjectStructure = externalProjectInfo.externalProjectStructure ?: return@forEach
        // The root node is cast to ProjectData, and its linked path is passed unchanged for every
        // module of that project.
        val rootProjectPath = (externalProjectStructure.data as ProjectData).linkedExternalProjectPath

        // findAll looks at direct children, so only module nodes sitting directly under the
        // project node are visited.
        ExternalSystemApiUtil.findAll(externalProjectStructure, ProjectKeys.MODULE).forEach { moduleDataNode ->
            consumer(moduleDataNode, rootProjectPath)
        }
    }
}

/**
 * Visits each native-target node directly under every module of every linked Gradle project,
 * matching where the resolver creates them; modules without native targets are skipped silently.
 */
internal inline fun forEachNativeTargetData(
    project: Project,
    consumer: (NativeTargetData, moduleDataNode: DataNode<ModuleData>, rootProjectPath: String) -> Unit,
) {
    ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID).forEach { externalProjectInfo ->
        val externalProjectStructure = externalProjectInfo.externalProjectStructure ?: return@forEach
        val rootProjectPath = (externalProjectStructure.data as ProjectData).linkedExternalProjectPath

        ExternalSystemApiUtil.findAll(externalProjectStructure, ProjectKeys.MODULE).forEach { moduleDataNode ->
            ExternalSystemApiUtil.findAll(moduleDataNode, NATIVE_TARGET_DATA_KEY).forEach { nativeDataNode ->
                consumer(nativeDataNode.data, moduleDataNode, rootProjectPath)
            }
        }
    }
}
/**
 * Single-module variant that gives no root path, for callers that already hold a module node.
 */
internal inline fun forEachNativeTargetData(
    moduleNode: DataNode<ModuleData>,
    consumer: (NativeTargetData) -> Unit,
) {
    ExternalSystemApiUtil.findAll(moduleNode, NATIVE_TARGET_DATA_KEY).forEach { nativeDataNode ->
        consumer(nativeDataNode.data)
    }
}

/**
 * Performs the same walk as the native-target helper, but over Swift export nodes, of which the
 * resolver creates at most one per module.
 */
internal inline fun forEachSwiftExportTarget(
    project: Project,
    consumer: (SwiftExportTargetData, moduleDataNode: DataNode<ModuleData>, rootProjectPath: String) -> Unit,
) {
    ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID).forEach { externalProjectInfo ->
        val externalProjectStructure = externalProjectInfo.externalProjectStructure ?: return@forEach
        val rootProjectPath = (externalProjectStructure.data as ProjectData).linkedExternalProjectPath

        ExternalSystemApiUtil.findAll(externalProjectStructure, ProjectKeys.MODULE).forEach { moduleDataNode ->
            ExternalSystemApiUtil.findAll(moduleDataNode, SWIFT_EXPORT_TARGET_DATA_KEY).forEach { swiftExportDataNode ->
                consumer(swiftExportDataNode.data, moduleDataNode, rootProjectPath)
            }
        }
    }
}
