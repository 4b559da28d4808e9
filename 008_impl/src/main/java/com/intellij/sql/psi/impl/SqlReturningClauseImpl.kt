/*
 * Models a RETURNING clause inside a DML statement. When column names are looked up, the clause
 * offers the columns of the statement's target before the usual implicit declarations. Its DasType
 * is a table type built from the clause's own child expressions. getTargetExpression finds the
 * statement by climbing past at most one enclosing SqlClause.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.model.ObjectKind
import com.intellij.database.types.DasType
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlDmlInstruction
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlReturningClause
import com.intellij.sql.psi.SqlScopeProcessor
import com.intellij.sql.psi.SqlTableType
import com.intellij.sql.psi.SqlVisitor
import kotlin.DeepRecursiveScope

open class SqlReturningClauseImpl(elementType: IElementType) : SqlCompositeElementImpl(elementType), SqlReturningClause, SqlDasTypeAwareDeepRecursiveElement {
  override fun processImplicitContextDeclarations(processor: SqlScopeProcessor, state: ResolveState, lastParent: PsiElement?, place: PsiElement?): Boolean {
    // Only lookups that include COLUMN see the target's columns; the target is skipped when the
    // search came up from the target expression itself, and a false return from the processor
    // stops the whole walk.
    if (SqlImplUtil.isProcessingOneOf(processor, ObjectKind.COLUMN)) {
      val targetExpression = getTargetExpression()
      if (targetExpression != null && targetExpression != lastParent) {
        if (!SqlImplUtil.processDeclarationsInType(targetExpression, processor, state, place)) return false
      }
    }

    return super.processImplicitContextDeclarations(processor, state, lastParent, place)
  }

  fun getTargetExpression(): SqlExpression? {
    // The clause may sit inside another SqlClause, so one extra level is climbed before checking
    // for the DML instruction; any other parent yields null.
    var parent: PsiElement? = getParent()
    if (parent is SqlClause) {
      parent = parent.getParent()
    }

    return if (parent is SqlDmlInstruction) parent.getTargetExpression() else null
  }

  override fun getDasType(): SqlTableType {
    // The shared deep-recursive computation is cast to SqlTableType, so computeDasType must
    // produce a table type for this call to succeed.
    return super<SqlDasTypeAwareDeepRecursiveElement>.getDasType() as SqlTableType
  }

  override suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.computeDasType(): DasType? {
    // Only direct SqlExpression children are collected, in source order, and passed to
    // getSelectType as the returned columns.
    val expressions = PsiTreeUtil.getChildrenOfTypeAsList(this@SqlReturningClauseImpl, SqlExpression::class.java)
    return SqlImplUtil.getSelectType(expressions, this@SqlReturningClauseImpl)
  }

  override fun accept(visitor: SqlVisitor) {
    visitor.visitSqlClause(this)
  }
}
