// Stand-in for the Kotlin plug-in's multiplatform model lookup.
package org.jetbrains.kotlin.idea.gradleJava.configuration

import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.kotlin.idea.gradleTooling.KotlinMPPGradleModel
import org.jetbrains.plugins.gradle.service.project.ProjectResolverContext

fun ProjectResolverContext.getMppModel(module: IdeaModule) = getExtraProject(module, KotlinMPPGradleModel::class.java)
