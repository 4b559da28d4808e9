package com.intellij.sql.psi.impl

import com.intellij.database.types.DasType
import com.intellij.psi.PsiElement
import com.intellij.sql.psi.SqlTableType

/** A row type whose columns are declarations, each with its name and type. */
abstract class SqlTableTypeBase : SqlTableType {
  override fun getSpecification(): String {
    return getColumns().joinToString(", ", "table(", ")") { SqlImplUtil.nameOf(it) + " " + SqlImplUtil.typeOf(it).specification }
  }

  companion object {
    @JvmField val EMPTY_TABLE: SqlTableType = TableBasedSqlTableTypeImpl(emptyList(), null)

    /** The type itself when it is a table type, else a table with the expression as its one column. */
    fun ensureTableType(type: DasType?, expression: PsiElement, element: PsiElement): SqlTableType {
      return type as? SqlTableType ?: TableBasedSqlTableTypeImpl(listOf(expression), element)
    }
  }
}
