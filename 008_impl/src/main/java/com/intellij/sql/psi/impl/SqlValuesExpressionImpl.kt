/*
 * Types a VALUES expression as a table whose shape comes only from its first row expression,
 * computed inside the deep-recursive type evaluation; later rows are not consulted.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.types.DasType
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlValuesExpression
import com.intellij.sql.psi.SqlVisitor
import com.intellij.util.containers.JBIterable
import kotlin.DeepRecursiveScope

class SqlValuesExpressionImpl(elementType: IElementType) : SqlExpressionBase(elementType), SqlValuesExpression,
                                                                                          SqlDasTypeAwareDeepRecursiveElement {
  override fun accept(visitor: SqlVisitor) {
    visitor.visitSqlValuesExpression(this)
  }

  override suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.computeDasType(): DasType {
    // first() yields null when there are no row expressions, giving the empty table.
    val firstExpression = expressions.first() ?: return SqlTableTypeBase.EMPTY_TABLE
    // The first row's type is passed through ensureTableType together with that row and this
    // element, so the result is always a table type.
    return SqlTableTypeBase.ensureTableType(nestedDasType(firstExpression), firstExpression, this@SqlValuesExpressionImpl)
  }

  override fun getExpressions(): JBIterable<SqlExpression> {
    // Rows are the direct SQL children that are expressions.
    return SqlImplUtil.sqlChildren(this).filter(SqlExpression::class.java)
  }
}
