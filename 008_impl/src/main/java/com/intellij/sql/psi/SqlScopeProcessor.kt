package com.intellij.sql.psi

import com.intellij.database.model.ObjectKind
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult

/** Keeps the first declaration offered with the name (in any case) and kind it looks for; false then ends the walk. */
class SqlScopeProcessor(private val name: String, val targetKind: ObjectKind) {
  val results = ArrayList<ResolveResult>()

  fun execute(element: PsiElement, name: String, kind: ObjectKind): Boolean {
    if (kind != targetKind || !name.equals(this.name, true)) return true
    results += ResolveResult { element }
    return false
  }
}
