package example

import org.jetbrains.idea.maven.utils.MavenUtilFromBrewComparator
import java.nio.file.Path

/** Job 23: Maven home paths, sorted with the comparator the host hands them to. */
val utilsJobs = mapOf<String, (List<String>) -> Unit>(
  "maven-homes" to { paths -> paths.map { Path.of(it) }.sortedWith(MavenUtilFromBrewComparator()).forEach(::println) },
)
