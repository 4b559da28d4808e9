/*
 * Stateless helpers for SQL resolution and typing. A qualified reference is resolved by handing
 * each column of its qualifier's table type to a scope processor. typeOf maps what resolution
 * finds to a type, and builds a table type from a data source table's children when that table has
 * no stored type. nameOf gives the names that both the processor and table specifications use.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeSystemBase
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.sql.psi.SqlDasTypeAwareElement
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlScopeProcessor
import com.intellij.sql.psi.SqlTableType
import com.intellij.util.containers.JBIterable

object SqlImplUtil {
  fun processQualifierImpl(ref: SqlReferenceExpression, processor: SqlScopeProcessor, state: ResolveState, place: PsiElement?): Boolean {
    // An unqualified reference offers nothing and returns true, so the caller's search goes on.
    val qualifier = ref.getQualifierExpression() ?: return true
    return processDeclarationsInType(qualifier, processor, state, place)
  }

  /** Offers the columns of the expression's type when it is a table type. */
  fun processDeclarationsInType(expression: SqlExpression, processor: SqlScopeProcessor, state: ResolveState, place: PsiElement?): Boolean {
    val type = expression.getDasType() as? SqlTableType ?: return true
    // Any type other than a table type yields true with nothing offered. all stops at the first
    // column the processor rejects and returns that false, so the caller knows the search ended.
    return type.getColumns().all { processor.execute(it, nameOf(it), ObjectKind.COLUMN) }
  }

  fun isAsteriskRef(ref: SqlReferenceExpression): Boolean = ref.getLastChild()?.getText() == "*"

  /**
   * Quoted names keep their case and all others are lowercased, so Foo becomes foo.
   */
  fun getCasedPart(ref: SqlReferenceExpression, kind: ObjectKind): String = if (ref.isQuotedIdentifier()) ref.getName() else ref.getName().lowercase()

  fun isProcessingOneOf(processor: SqlScopeProcessor, vararg kinds: ObjectKind): Boolean = processor.targetKind in kinds

  fun getSelectType(expressions: List<SqlExpression>, element: PsiElement): SqlTableType = TableBasedSqlTableTypeImpl(expressions, element)

  fun getDbms(element: PsiElement): Dbms = element.getProject().getService(DbDataSource::class.java).dbms

  fun sqlChildren(element: PsiElement?): JBIterable<PsiElement> = JBIterable.from(element?.getChildren()?.asList().orEmpty())

  fun nameOf(element: PsiElement): String = if (element is SqlReferenceExpression) element.getName() else element.getText()

  /** A data source's table has the table type of its columns. */
  fun typeOf(element: PsiElement?): DasType = when (element) {
    is SqlDasTypeAwareElement -> element.getDasType()
    is DbElement -> element.dasType ?: TableBasedSqlTableTypeImpl(element.getChildren().asList(), element)
    else -> DasTypeSystemBase.UNKNOWN
  }
}
