// Stand-in for the IDE platform's PsiManager: a project's parsed files.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

class PsiManager {
  private val files = HashMap<VirtualFile, PsiFile>()

  fun findFile(file: VirtualFile): PsiFile? = files[file]

  fun addFile(file: PsiFile) = files.put(file.virtualFile, file)
}
