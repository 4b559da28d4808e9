/*
 * Computes the row type of PIVOT and UNPIVOT style queries inside a deep recursion; the source's
 * type is fetched with nestedDasType within the same DeepRecursiveScope. computeDasType splits the
 * node's clauses and appends the columns of getPivotedType to those of getRestType, both of which
 * subclasses supply. getRestTypeImpl gives subclasses a shared way to build the rest part.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.types.DasType
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlTableType

/** Its source is the first expression child; its columns, FOR and IN clauses are the first three clause children. */
abstract class SqlPivotedQueryExpressionImpl(elementType: IElementType) : SqlExpressionBase(elementType), SqlDasTypeAwareDeepRecursiveElement {
  protected abstract suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.getRestType(columnsClause: SqlClause, forClause: SqlClause, inClause: SqlClause): SqlTableType

  protected abstract suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.getPivotedType(columnsClause: SqlClause, forClause: SqlClause, inClause: SqlClause): SqlTableType

  override suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.computeDasType(): DasType? {
    val clauses = PsiTreeUtil.getChildrenOfTypeAsList(this@SqlPivotedQueryExpressionImpl, SqlClause::class.java)
    // Without all three clauses there is nothing to split, so the type is the empty table.
    if (clauses.size < 3) return SqlTableTypeBase.EMPTY_TABLE
    val (columnsClause, forClause, inClause) = clauses
    val rest = getRestType(columnsClause, forClause, inClause).getColumns()
    // Rest columns come first: for source s(id, q1, q2) with IN(q1, q2), rest is [id] and the
    // pivoted columns follow it.
    return TableBasedSqlTableTypeImpl(rest + getPivotedType(columnsClause, forClause, inClause).getColumns(), this@SqlPivotedQueryExpressionImpl)
  }

  /** The source's columns less those that the IN clause names. */
  protected suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.getRestTypeImpl(inClause: SqlClause): SqlTableType {
    val source = findChildByClass(SqlExpression::class.java) ?: return SqlTableTypeBase.EMPTY_TABLE
    val type = nestedDasType(source) as? SqlTableType ?: return SqlTableTypeBase.EMPTY_TABLE
    val names = PsiTreeUtil.getChildrenOfTypeAsList(inClause, SqlExpression::class.java).map { SqlImplUtil.nameOf(it) }
    // Names are compared ignoring case, so IN(Q1) also removes column q1.
    val rest = type.getColumns().filter { column -> names.none { it.equals(SqlImplUtil.nameOf(column), true) } }
    return TableBasedSqlTableTypeImpl(rest, this@SqlPivotedQueryExpressionImpl)
  }
}
