// Stand-in for the Git plug-in's user registry (git4idea.GitUserRegistry), reading the user with the git command.
package git4idea

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.vcs.log.VcsUser

class GitUserRegistry {
  fun getOrReadUser(root: VirtualFile): VcsUser? {
    val process = ProcessBuilder("git", "-C", root.path, "config", "user.name").redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val name = process.inputStream.bufferedReader().readText().trim()
    return if (process.waitFor() == 0 && name.isNotEmpty()) VcsUser(name) else null
  }

  companion object {
    fun getInstance(project: Project): GitUserRegistry = project.service()
  }
}
