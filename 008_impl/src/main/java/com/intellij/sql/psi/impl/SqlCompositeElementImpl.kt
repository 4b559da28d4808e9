package com.intellij.sql.psi.impl

import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlScopeProcessor
import com.intellij.sql.psi.SqlVisitor

open class SqlCompositeElementImpl(elementType: IElementType) : CompositePsiElement(elementType) {
  open fun accept(visitor: SqlVisitor) {}

  /** Called by the host when the tree changes. */
  open fun clearCaches() {}

  /** Offers the declarations this element makes visible to a reference below it; false ends the walk. */
  open fun processDeclarations(processor: SqlScopeProcessor, state: ResolveState, lastParent: PsiElement?, place: PsiElement): Boolean {
    return processImplicitContextDeclarations(processor, state, lastParent, place)
  }

  open fun processImplicitContextDeclarations(processor: SqlScopeProcessor, state: ResolveState, lastParent: PsiElement?, place: PsiElement?): Boolean {
    return true
  }

  fun <T : PsiElement> findChildByClass(aClass: Class<T>): T? = PsiTreeUtil.getChildOfType(this, aClass)
}
