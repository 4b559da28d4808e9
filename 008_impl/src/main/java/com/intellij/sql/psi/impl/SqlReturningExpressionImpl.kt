/*
 * Types an expression that wraps a DML statement by the result of that statement's RETURNING
 * clause. The clause's type is computed through nestedDasType within the same deep-recursive
 * scope.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeSystemBase
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlDasTypeAwareElement
import com.intellij.sql.psi.SqlDmlInstruction
import com.intellij.sql.psi.SqlReturningClause
import kotlin.DeepRecursiveScope

class SqlReturningExpressionImpl(elementType: IElementType) : SqlExpressionBase(elementType), SqlDasTypeAwareDeepRecursiveElement {
  override suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.computeDasType(): DasType? {
    // Only a direct DML child, and a RETURNING clause directly under it, are looked at.
    val instruction = PsiTreeUtil.getChildOfType<SqlDmlInstruction>(this@SqlReturningExpressionImpl, SqlDmlInstruction::class.java)
    val clause = if (instruction != null) PsiTreeUtil.getChildOfType<SqlReturningClause>(instruction, SqlReturningClause::class.java) else null
    if (clause != null) {
      // The clause's type is computed within the current recursion; a null result, a missing
      // statement or a missing clause all give DasTypeSystemBase.UNKNOWN.
      val nested = nestedDasType(clause as SqlDasTypeAwareElement)
      if (nested != null) return nested
      return DasTypeSystemBase.UNKNOWN
    }
    return DasTypeSystemBase.UNKNOWN
  }
}
