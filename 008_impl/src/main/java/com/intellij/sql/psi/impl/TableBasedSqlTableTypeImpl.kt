/*
 * A table type whose columns are exactly the list it was built with.
 */
package com.intellij.sql.psi.impl

import com.intellij.psi.PsiElement

class TableBasedSqlTableTypeImpl(private val columns: List<PsiElement>, element: PsiElement?) : SqlTableTypeBase() {
  override fun getColumns(): List<PsiElement> = columns
}
