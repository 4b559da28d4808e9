/*
 * Gives Swift export data nodes a module-targeted project data service keyed by
 * SWIFT_EXPORT_TARGET_DATA_KEY, using the base class's default handling.
 */
package com.jetbrains.kotlin.commonNative.gradle

import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.externalSystem.service.project.manage.AbstractProjectDataService
import com.intellij.openapi.module.Module

class SwiftExportProjectDataService : AbstractProjectDataService<SwiftExportTargetData, Module>() {
    override fun getTargetDataKey(): Key<SwiftExportTargetData> = SWIFT_EXPORT_TARGET_DATA_KEY
}
