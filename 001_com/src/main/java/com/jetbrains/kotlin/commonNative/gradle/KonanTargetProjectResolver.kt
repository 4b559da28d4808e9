/*
 * Attaches native-target and Swift export data to each imported module during Gradle project
 * import. It reads the module's Kotlin multiplatform model and creates one NativeTargetData child
 * per native target, holding its compilation ids and one BinaryData per Konan artifact, plus a
 * SwiftExportTargetData child when the model carries Swift export settings. Each artifact's free
 * compiler arguments are parsed only to read the noObjcGenerics flag, and parse or validation
 * problems are logged as warnings instead of failing the import. The module is then passed to the
 * next resolver in the chain whether or not a model was found.
 */
package com.jetbrains.kotlin.commonNative.gradle

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.util.Order
import com.intellij.util.text.nullize
import kotlin.io.nameWithoutExtension
import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.kotlin.cli.common.arguments.K2NativeCompilerArguments
import org.jetbrains.kotlin.cli.common.arguments.parseCommandLineArguments
import org.jetbrains.kotlin.cli.common.arguments.validateArgumentsAllErrors
import org.jetbrains.kotlin.idea.gradleJava.configuration.getMppModel
import org.jetbrains.kotlin.idea.gradleJava.configuration.utils.KotlinModuleUtils
import org.jetbrains.kotlin.idea.gradleTooling.KotlinMPPGradleModel
import org.jetbrains.kotlin.idea.gradleTooling.KotlinMPPGradleModelBuilder
import org.jetbrains.kotlin.idea.projectModel.KonanArtifactModel
import org.jetbrains.kotlin.idea.projectModel.KotlinPlatform
import org.jetbrains.kotlin.idea.projectModel.KotlinTarget
import org.jetbrains.plugins.gradle.service.project.AbstractProjectResolverExtension

/**
 * Fixes this extension's position in the chain of Gradle resolver extensions.
 */
@Order(1002)
class KonanTargetProjectResolver: AbstractProjectResolverExtension() {
    companion object {
        private val LOG = logger<KonanTargetProjectResolver>()

        /**
         * Fills this argument object from the artifact's free compiler args, treating a null list
         * as empty. Any throwable from parsing is logged and swallowed so the import goes on; any
         * errors collected on the object are then validated and each message is logged as a
         * warning.
         */
        private fun K2NativeCompilerArguments.parseArgs(artifact: KonanArtifactModel) {
            try {
                parseCommandLineArguments(artifact.freeCompilerArgs?.toList() ?: emptyList(), this)
            } catch (t: Throwable) {
                LOG.warn(t)
            }
            errors?.let { errors ->
                validateArgumentsAllErrors(errors)?.forEach { LOG.warn(it) }
            }
        }

        /**
         * An empty executableName falls back to the artifact file name without its extension, with
         * a warning: for example, "" with file app.kexe gives "app".
         */
        private fun KonanArtifactModel.getExecutableName(): String =
            executableName.nullize() ?: file.nameWithoutExtension.also { filename ->
                LOG.warn("Imported executable name is empty; falling back to: $filename") }
    }

    /**
     * These classes must be on the Gradle-side tooling classpath for the model builder to run
     * there.
     */
    override fun getToolingExtensionsClasses(): Set<Class<*>?> = setOf(
        KotlinMPPGradleModelBuilder::class.java,
        KotlinTarget::class.java,
        // Unit::class.java brings the Kotlin stdlib onto the tooling classpath
        Unit::class.java,
    )

    /**
     * Model types that Gradle is asked to build for every module.
     */
    override fun getExtraProjectModelClasses(): Set<Class<*>> = setOf(KotlinMPPGradleModel::class.java, KotlinTarget::class.java)

    override fun populateModuleExtraModels(gradleModule: IdeaModule, ideModule: DataNode<ModuleData>) {
        val ctx = resolverCtx
        // Without a multiplatform model the module gets no native or Swift export nodes, but the
        // resolver chain below still runs.
        val model = ctx.getMppModel(gradleModule)
        if (model != null) {
            for (target in model.targets) {
                // Only native-platform targets get a NativeTargetData node, one node per target.
                if (target.platform == KotlinPlatform.NATIVE) {
                    ideModule.createChild(NATIVE_TARGET_DATA_KEY, NativeTargetData(
                        konanHome = model.kotlinNativeHome,
                        name = target.name,
                        allCompilations = target.compilations.map { KotlinModuleUtils.getKotlinModuleId(gradleModule, it, ctx) }.toSet(),
                        binaries = target.konanArtifacts.map { artifact ->
                            val args = K2NativeCompilerArguments().also { it.parseArgs(artifact) }
                            BinaryData(
                                type = artifact.type,
                                platform = artifact.targetPlatform,
                                name = artifact.getExecutableName(),
                                flattenCompilerPackages = !args.noObjcGenerics,
                                dependencies = (artifact.exportDependencies?.mapNotNull { model.dependencyMap[it] }?.toSet() ?: emptySet()),
                                binaryPath = artifact.file.absolutePath,
                                taskPath = artifact.buildTaskPath,
                            )
                        }.toTypedArray(),
                    ))
                }
            }
            // Swift export settings are module-level, so at most one such node is created per
            // module, independently of the targets loop.
            model.swiftExport?.also { exportSettings ->
                ideModule.createChild(SWIFT_EXPORT_TARGET_DATA_KEY, SwiftExportTargetData(
                    moduleName = exportSettings.moduleName,
                    flattenPackage = exportSettings.flattenPackage,
                ))
            }
        }
        // Runs outside the model check so that later extensions always see the module.
        nextResolver.populateModuleExtraModels(gradleModule, ideModule)
    }
}
