/*
 * Runs KonanTargetProjectResolver on one module with a hand-built multiplatform model and checks
 * the native target and Swift export nodes it attaches, and the project-wide walkers over them.
 * import counts calls to the next resolver in next, so the tests also check that the chain
 * continues.
 */
package com.jetbrains.kotlin.commonNative.gradle

import com.intellij.openapi.externalSystem.model.*
import com.intellij.openapi.externalSystem.model.project.*
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil.findAll
import com.intellij.openapi.project.Project
import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.kotlin.idea.gradleTooling.*
import org.jetbrains.kotlin.idea.projectModel.*
import org.jetbrains.plugins.gradle.service.project.*
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.File

class KonanTargetProjectResolverTest {
  private val module = IdeaModule { "m" }
  private var next = 0

  private fun import(model: KotlinMPPGradleModel?) = DataNode(ProjectKeys.MODULE, ModuleData("m")).also {
    val ctx = ProjectResolverContext()
    model?.let { ctx.models[module to KotlinMPPGradleModel::class.java] = it }
    // The next resolver only counts its calls.
    KonanTargetProjectResolver().apply { resolverCtx = ctx; nextResolver = GradleProjectResolverExtension { _, _ -> next++ } }
      .populateModuleExtraModels(module, it)
  }

  @Test
  fun importsNativeTargets() {
    val logged = mutableListOf<String>()
    // The filter records each message the resolver logs and still lets it through.
    java.util.logging.Logger.getLogger(KonanTargetProjectResolver::class.java.name).setFilter { logged += it.message; true }
    // Only the native linuxX64 target yields data, and the JVM target is skipped. The first
    // artifact passes compiler arguments, one of them invalid, and dependency ids 1 and 2, but
    // only 1 is in the dependency map.
    val node = import(KotlinMPPGradleModel(listOf(
      KotlinTarget("linuxX64", KotlinPlatform.NATIVE, listOf(KotlinCompilation("linuxX64", "main")), listOf(
        KonanArtifactModel("", "", "", File("out/app.kexe"), arrayOf("-Xno-objc-generics", "-bogus"), arrayOf(1, 2), ""),
        KonanArtifactModel("", "", "lib", File("lib.so"), null, null, ""))),
      KotlinTarget("jvm", KotlinPlatform.JVM, emptyList(), emptyList()),
    ), "/k", mapOf(1L to KotlinDependency("ktor")), KotlinSwiftExportModel("S", null)))
    val target = findAll(node, NATIVE_TARGET_DATA_KEY).single().data
    // Module m, target linuxX64 and compilation main combine into m:linuxX64Main.
    assertEquals(setOf("m:linuxX64Main"), target.allCompilations)
    val (app, lib) = target.binaries
    // Dependency id 2 has no entry and is dropped, leaving ktor, and the binary path is made
    // absolute.
    assertEquals(listOf("app", false, setOf(KotlinDependency("ktor")), File("out/app.kexe").absolutePath),
      listOf(app.name, app.flattenCompilerPackages, app.dependencies, app.binaryPath))
    // The artifact without compiler arguments gets flattenCompilerPackages true and no
    // dependencies.
    assertEquals(listOf("lib", true, 0), listOf(lib.name, lib.flattenCompilerPackages, lib.dependencies.size))
    // The unknown argument is logged without failing the import.
    assertTrue("Invalid argument: -bogus" in logged)
    assertEquals("S", findAll(node, SWIFT_EXPORT_TARGET_DATA_KEY).single().data.moduleName)
    assertEquals(1, next)
  }

  @Test
  fun noModelNoNodes() {
    // Neither a missing model nor one without targets adds child nodes, yet the next resolver runs
    // both times.
    assertEquals(0, import(null).children.size + import(KotlinMPPGradleModel(emptyList(), "", emptyMap(), null)).children.size)
    assertEquals(2, next)
  }

  @Test
  fun walksProjects() {
    val project = Project("p")
    val root = DataNode(ProjectKeys.PROJECT, ProjectData("/p"))
    for (name in listOf("a", "b")) root.createChild(ProjectKeys.MODULE, ModuleData(name)).apply {
      for (t in listOf("x", "y")) createChild(NATIVE_TARGET_DATA_KEY, NativeTargetData("", t, emptySet(), emptyArray()))
      createChild(SWIFT_EXPORT_TARGET_DATA_KEY, SwiftExportTargetData(name, null))
    }
    // Infos without and with structure are both registered; only root's modules show up below.
    for (structure in listOf(null, root))
      ProjectDataManager.getInstance().updateExternalProjectData(project, ExternalProjectInfo(GradleConstants.SYSTEM_ID, structure))
    val seen = mutableListOf<String>()
    forEachNativeTargetData(project) { d, m, path -> seen += "$path ${m.data.id}${d.name}" }
    forEachNativeTargetData(findAll(root, ProjectKeys.MODULE)[1]) { seen += it.name }
    forEachSwiftExportTarget(project) { d, m, path -> seen += "$path ${m.data.id}${d.moduleName}" }
    // Project walks visit modules and targets in creation order with the path /p. The module walk
    // covers only module b, and Swift export entries pair each module with its own name.
    assertEquals(listOf("/p ax", "/p ay", "/p bx", "/p by", "x", "y", "/p aa", "/p bb"), seen)
    assertEquals(SWIFT_EXPORT_TARGET_DATA_KEY, SwiftExportProjectDataService().getTargetDataKey())
  }
}
