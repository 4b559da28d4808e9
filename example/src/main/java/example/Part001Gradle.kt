/*
 * Feeds a fake Gradle module to KonanTargetProjectResolver and prints the data it adds. import
 * turns specs into a KotlinMPPGradleModel stored in a resolver context, then lets the resolver
 * populate a new module node under the given root. show prints the native, binary and Swift export
 * data by reading their fields. native-walk also registers the project data and runs the two
 * walkers found by reflection in UtilsKt.
 */
package example

import com.intellij.openapi.externalSystem.model.*
import com.intellij.openapi.externalSystem.model.project.*
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize
import com.jetbrains.kotlin.commonNative.gradle.*
import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.kotlin.idea.gradleTooling.*
import org.jetbrains.kotlin.idea.projectModel.*
import org.jetbrains.plugins.gradle.service.project.*
import org.jetbrains.plugins.gradle.util.GradleConstants
import java.io.File

private fun import(root: DataNode<ProjectData>, name: String, specs: List<String>): DataNode<ModuleData> {
  val ctx = ProjectResolverContext()
  val module = IdeaModule { name }
  fun list(s: String?) = s.orEmpty().split(',').filter(String::isNotEmpty)
  fun opt(key: String) = specs.firstOrNull { it.startsWith("$key=") }?.substringAfter('=')
  val targets = mutableListOf<KotlinTarget>()
  // A spec is a target or an artifact when no '=' comes before its first ':'. Otherwise it is an
  // option, such as home=, deps= or swift=, which opt reads. An artifact belongs to the last
  // target, so a target spec must come first.
  for (f in specs.filter { '=' !in it.substringBefore(':') }.map { it.split(':') }) {
    // Two fields, NAME:PLATFORM, make a target with main and test compilations. Any other spec
    // needs six fields: the last two are comma lists, and the sixth is hashed to dependency ids.
    if (f.size == 2) targets += KotlinTarget(f[0], KotlinPlatform.valueOf(f[1].uppercase()),
      listOf("main", "test").map { KotlinCompilation(f[0], it) }, mutableListOf())
    else (targets.last().konanArtifacts as MutableList) += KonanArtifactModel(f[0], f[1], f[2], File(f[3]),
      list(f[4]).toTypedArray(), list(f[5]).map { it.hashCode().toLong() }.toTypedArray(), ":$name:link${f[0]}${f[1]}")
  }
  // With no specs, no model is stored. Dependency ids use the same hashCode as artifact
  // dependencies, so equal names match. swift=A:B gives two parts, and an empty part becomes null.
  if (specs.isNotEmpty()) ctx.models[module to KotlinMPPGradleModel::class.java] = KotlinMPPGradleModel(
    targets, opt("home").orEmpty(), list(opt("deps")).associateBy({ it.hashCode().toLong() }, ::KotlinDependency),
    opt("swift")?.split(':')?.let { KotlinSwiftExportModel(it[0].nullize(), it.getOrNull(1).nullize()) })
  return root.createChild(ProjectKeys.MODULE, ModuleData(name)).also {
    KonanTargetProjectResolver().apply { resolverCtx = ctx; nextResolver = GradleProjectResolverExtension { _, _ -> } }
      .populateModuleExtraModels(module, it)
  }
}

private fun show(data: Any?): String = when (data) {
  is Array<*> -> data.map(::show).toString()
  is NativeTargetData, is BinaryData, is SwiftExportTargetData -> data.javaClass.simpleName +
    data.javaClass.declaredFields.joinToString(", ", "(", ")") { it.isAccessible = true; it.name + "=" + show(it.get(data)) }
  else -> "$data"
}

val gradleJobs = mapOf<String, (List<String>) -> Unit>(
  /** Job 4: a module as the Gradle tooling reports it, imported; job 5: the same under a root path, walked by the part. */
  "native-import" to { args ->
    import(DataNode(ProjectKeys.PROJECT, ProjectData("")), args[0], args.drop(1)).children.forEach { println(show(it.data)) }
  },
  "native-walk" to { args ->
    val project = Project("p")
    val root = DataNode(ProjectKeys.PROJECT, ProjectData(args[0]))
    import(root, args[1], args.drop(2))
    ProjectDataManager.getInstance().updateExternalProjectData(project, ExternalProjectInfo(GradleConstants.SYSTEM_ID, root))
    val utils = Class.forName("com.jetbrains.kotlin.commonNative.gradle.UtilsKt")
    for (walk in listOf("forEachNativeTargetData", "forEachSwiftExportTarget")) utils.getMethod(walk, Project::class.java,
      Function3::class.java).invoke(null, project, { d: Any, m: DataNode<ModuleData>, path: String -> println("$path ${m.data.id}: ${show(d)}") })
    println("data service key: " + SwiftExportProjectDataService().getTargetDataKey())
  },
)
