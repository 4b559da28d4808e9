// Stand-in for the Kotlin plug-in's multiplatform Gradle tooling model.
package org.jetbrains.kotlin.idea.gradleTooling

import org.jetbrains.kotlin.idea.projectModel.KotlinDependency
import org.jetbrains.kotlin.idea.projectModel.KotlinTarget

class KotlinMPPGradleModel(
  val targets: Collection<KotlinTarget>,
  val kotlinNativeHome: String,
  val dependencyMap: Map<Long, KotlinDependency>,
  val swiftExport: KotlinSwiftExportModel?,
)

class KotlinSwiftExportModel(val moduleName: String?, val flattenPackage: String?)

/**
 * Has no members, unlike the real model builder.
 */
class KotlinMPPGradleModelBuilder
