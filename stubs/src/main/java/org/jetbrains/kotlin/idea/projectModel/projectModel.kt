// Stand-in for the Kotlin plug-in's Gradle project model.
package org.jetbrains.kotlin.idea.projectModel

import java.io.File
import java.io.Serializable

enum class KotlinPlatform { COMMON, JVM, JS, WASM, NATIVE, ANDROID }

/**
 * A class here, while the Kotlin plug-in's KotlinTarget is an interface.
 */
class KotlinTarget(
  val name: String,
  val platform: KotlinPlatform,
  val compilations: Collection<KotlinCompilation>,
  val konanArtifacts: Collection<KonanArtifactModel>,
)

class KotlinCompilation(val target: String, val name: String)

class KonanArtifactModel(
  val type: String,
  val targetPlatform: String,
  val executableName: String,
  val file: File,
  val freeCompilerArgs: Array<String>?,
  val exportDependencies: Array<Long>?,
  val buildTaskPath: String,
)

data class KotlinDependency(val name: String) : Serializable
