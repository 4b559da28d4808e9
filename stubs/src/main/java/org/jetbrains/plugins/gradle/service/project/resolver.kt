// Stand-in for the Gradle plug-in's project resolver chain and context.
package org.jetbrains.plugins.gradle.service.project

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import org.gradle.tooling.model.idea.IdeaModule

/**
 * Declares one method here; the real extension interface has many.
 */
fun interface GradleProjectResolverExtension {
  fun populateModuleExtraModels(gradleModule: IdeaModule, ideModule: DataNode<ModuleData>)
}

abstract class AbstractProjectResolverExtension : GradleProjectResolverExtension {
  lateinit var resolverCtx: ProjectResolverContext
  lateinit var nextResolver: GradleProjectResolverExtension

  abstract fun getToolingExtensionsClasses(): Set<Class<*>?>

  abstract fun getExtraProjectModelClasses(): Set<Class<*>>
}

class ProjectResolverContext {
  val models = mutableMapOf<Pair<IdeaModule, Class<*>>, Any>()

  fun <T> getExtraProject(module: IdeaModule, modelClass: Class<T>): T? = modelClass.cast(models[module to modelClass])
}
