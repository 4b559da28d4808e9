/*
 * Orders paths by comparing their full path strings character by character.
 */
package org.jetbrains.idea.maven.utils

import java.nio.file.Path

class MavenUtilFromBrewComparator : Comparator<Path?> {
    /**
     * A null path is compared as the text "null".
     */
    override fun compare(a: Path?, b: Path?) = compareValues(a.toString(), b.toString())
}
