/*
 * Registers a job that wraps the given changelog path in a PSI file of a fresh project and prints
 * a Liquibase git author provider's name and the authors it finds for that file.
 */
package example

import com.intellij.liquibase.git.LiquibaseGitAuthorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.PsiFileImpl
import java.nio.file.Path

/** Job 14: a changelog file's path. */
val gitJobs = mapOf<String, (List<String>) -> Unit>(
  "git-authors" to { (path) ->
    val file = PsiFileImpl(Project("project"), VirtualFile(Path.of(path)))
    val provider = LiquibaseGitAuthorProvider()
    println("${provider.getProviderName(file)}: ${provider.getAuthors(file)}")
  },
)
