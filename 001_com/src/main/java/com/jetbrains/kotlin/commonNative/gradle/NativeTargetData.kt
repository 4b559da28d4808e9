/*
 * Serializable records of one native target and its built binaries, kept as imported project data;
 * all of their fields are fixed at construction.
 */
package com.jetbrains.kotlin.commonNative.gradle

import org.jetbrains.kotlin.idea.projectModel.KotlinDependency
import java.io.Serializable

class NativeTargetData(
    val konanHome: String,
    val name: String,
    val allCompilations: Set<String>,
    val binaries: Array<BinaryData>,
) : Serializable

class BinaryData(
    val type: String,
    val platform: String,
    val name: String,
    val flattenCompilerPackages: Boolean,
    val dependencies: Set<KotlinDependency>,
    val binaryPath: String,
    val taskPath: String,
) : Serializable
