// Stand-in for the Kotlin plug-in's module naming.
package org.jetbrains.kotlin.idea.gradleJava.configuration.utils

import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.kotlin.idea.projectModel.KotlinCompilation
import org.jetbrains.plugins.gradle.service.project.ProjectResolverContext

object KotlinModuleUtils {
  fun getKotlinModuleId(module: IdeaModule, compilation: KotlinCompilation, ctx: ProjectResolverContext) =
    module.name + ":" + compilation.target + compilation.name.replaceFirstChar(Char::uppercase)
}
