/*
 * Computes the column shape of an UNPIVOT query by overriding the two hooks of the pivot
 * implementation it extends. The columns that are left come from the IN clause only. The produced
 * columns are the column definitions of the columns clause and of the FOR clause, joined in an
 * order that depends on the dialect.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.types.DasType
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlTableType
import com.intellij.util.containers.ContainerUtil
import kotlin.DeepRecursiveScope

open class SqlUnpivotedQueryExpressionImpl(elementType: IElementType) : SqlPivotedQueryExpressionImpl(elementType) {
  override suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.getRestType(columnsClause: SqlClause,
                                                                                                     forClause: SqlClause,
                                                                                                     inClause: SqlClause): SqlTableType {
    // Only the IN clause matters here; the columns and FOR clauses are not used.
    return getRestTypeImpl(inClause)
  }

  override suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.getPivotedType(columnsClause: SqlClause,
                                                                                                        forClause: SqlClause,
                                                                                                        inClause: SqlClause): SqlTableType {
    val values = PsiTreeUtil.getChildrenOfTypeAsList(columnsClause, SqlPivotColumnDefinition::class.java)
    val columns = PsiTreeUtil.getChildrenOfTypeAsList(
      forClause, SqlPivotColumnDefinition::class.java)
    // If either clause has no column definitions, the result is the empty table.
    if (values.isEmpty() || columns.isEmpty()) return SqlTableTypeBase.EMPTY_TABLE
    val dbms = SqlImplUtil.getDbms(this@SqlUnpivotedQueryExpressionImpl)
    // BigQuery and Microsoft put the value columns first, other dialects put the FOR columns
    // first; with values [v] and columns [c] that gives [v, c] or [c, v].
    return TableBasedSqlTableTypeImpl(
      if (dbms.isBigQuery() ||
          dbms.isMicrosoft()) ContainerUtil.concat(values, columns) else ContainerUtil.concat(columns, values),
      this@SqlUnpivotedQueryExpressionImpl)
  }
}
