// Stand-in for the Kotlin plug-in's PSI.
package org.jetbrains.kotlin.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.impl.source.tree.*
import com.intellij.psi.tree.IElementType

open class KtFile(project: Project, virtualFile: VirtualFile?, val packageFqName: String) : PsiFileImpl(project, virtualFile)

class KtClass(val name: String) : CompositePsiElement(IElementType("CLASS"))

class KtNamedFunction(val name: String?) : CompositePsiElement(IElementType("FUN"))

class KtBlockCodeFragment(project: Project, text: String) : KtFile(project, null, "") {
  /**
   * One unparsed leaf holds the text; the real fragment parses it.
   */
  init { rawAddChildren(LeafPsiElement(IElementType("BLOCK"), text)) }
}
