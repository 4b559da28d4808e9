/*
 * Serializable Swift export settings for one module, both possibly null.
 */
package com.jetbrains.kotlin.commonNative.gradle

import java.io.Serializable

class SwiftExportTargetData(
    val moduleName: String?,
    val flattenPackage: String?,
) : Serializable
