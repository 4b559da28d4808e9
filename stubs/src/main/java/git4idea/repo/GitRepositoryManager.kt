// Stand-in for the Git plug-in's repositories (git4idea.repo.GitRepositoryManager, GitRepository), found on disk.
package git4idea.repo

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files

class GitRepository(val root: VirtualFile)

class GitRepositoryManager {
  /**
   * Any ancestor with a .git entry on disk counts, where the Git plug-in looks only among the
   * project's registered repositories.
   */
  fun getRepositoryForFile(file: VirtualFile?): GitRepository? =
    generateSequence(file) { it.parent }.firstOrNull { Files.exists(it.toNioPath().resolve(".git")) }?.let(::GitRepository)

  companion object {
    fun getInstance(project: Project): GitRepositoryManager = project.service()
  }
}
