/*
 * Checks that the Git author provider calls itself "Git" and reports the user.name of the
 * changelog's repository as its author. It reports none outside a repository or when the local
 * user.name is empty. Each test writes an empty changelog into a fresh temporary directory, which
 * it first makes a repository when a user is given.
 */
package com.intellij.liquibase.git

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.PsiFileImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LiquibaseGitAuthorProviderTest {
    @TempDir
    lateinit var dir: Path
    private val provider = LiquibaseGitAuthorProvider()

    // A changelog in dir, made a repository with that local user.name unless null
    private fun authors(user: String?): List<String> {
        if (user != null) {
            git("init", "-q")
            git("config", "user.name", user)
        }
        val file = VirtualFile(Files.writeString(dir.resolve("changelog.xml"), ""))
        return provider.getAuthors(PsiFileImpl(Project("p"), file))
    }

    /**
     * The -C flag runs git in the temporary directory; a nonzero exit fails the test.
     */
    private fun git(vararg args: String) = assertEquals(0, ProcessBuilder("git", "-C", "$dir", *args).start().waitFor())

    @Test
    fun userOfTheFilesRepository() {
        assertEquals("Git", provider.getProviderName(PsiFileImpl(null, null)))
        assertEquals(listOf("Jane Doe"), authors("Jane Doe"))
    }

    @Test
    fun noneOutsideAnyRepository() = assertEquals(listOf<String>(), authors(null))

    // An empty local user.name hides any global one.
    @Test
    fun noneForRepositoryWithoutUser() = assertEquals(listOf<String>(), authors(""))
}
