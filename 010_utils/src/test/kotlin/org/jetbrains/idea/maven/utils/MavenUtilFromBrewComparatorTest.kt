/*
 * Sorting by text gives apache-maven, maven, null and then opt/maven, because the text "null"
 * falls between maven and opt/maven.
 */
package org.jetbrains.idea.maven.utils

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Path

class MavenUtilFromBrewComparatorTest {
  @Test
  fun `orders paths by text, a null path as the text null`() {
    val paths = listOf(Path.of("opt/maven"), null, Path.of("apache-maven"), Path.of("maven"))
    assertEquals(listOf(Path.of("apache-maven"), Path.of("maven"), null, Path.of("opt/maven")),
                 paths.sortedWith(MavenUtilFromBrewComparator()))
  }
}
