/*
 * Suggests changeset authors from Git by returning the configured user name of the repository
 * containing the element's file.
 */
package com.intellij.liquibase.git

import com.intellij.liquibase.core.extension.LiquibaseAuthorProvider
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.psi.PsiElement
import git4idea.GitUserRegistry
import git4idea.repo.GitRepositoryManager

class LiquibaseGitAuthorProvider: LiquibaseAuthorProvider {
    override fun getProviderName(psiElement: PsiElement): String = LiquibaseResourceBundle.message("LiquibaseGitAuthorProvider.source")

    override fun getAuthors(psiElement: PsiElement): List<String> {
        // originalFile maps a copied PSI file back to its source, so the repository lookup sees
        // the real file.
        val currentFile = psiElement.containingFile.originalFile.virtualFile
        GitRepositoryManager.getInstance(psiElement.project).getRepositoryForFile(currentFile)?.let { currentRepository ->
            return GitUserRegistry.getInstance(psiElement.project).getOrReadUser(currentRepository.root)?.let {
                listOf(it.name)
            } ?: listOf()
        }
        // Files outside any Git repository get no suggestions.
        return listOf()
    }
}
