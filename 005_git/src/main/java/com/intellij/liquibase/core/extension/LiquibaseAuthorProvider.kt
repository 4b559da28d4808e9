/*
 * Reports the authors of a PSI element, under a provider name for each source.
 */
package com.intellij.liquibase.core.extension

import com.intellij.psi.PsiElement

interface LiquibaseAuthorProvider {
    fun getProviderName(psiElement: PsiElement): String

    fun getAuthors(psiElement: PsiElement): List<String>
}
