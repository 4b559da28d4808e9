/*
 * Gives a type element a DasType that points to the type of its child reference expression. The
 * type element's own declared data type is parsed straight away, while the reference is only
 * followed when the returned type is resolved.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.model.DataType
import com.intellij.database.types.DasContextBasedTypeReference
import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeSystemBase
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlReferenceExpression
import kotlin.DeepRecursiveScope

open class SqlReferenceTypeElementImpl(elementType: IElementType) : SqlTypeElementBase(elementType) {
  override suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.computeDasType(): DasType? {
    return doComputeDasType()
  }

  /**
   * parseDataType runs now, but the child reference is read inside resolve, so it is only looked
   * up when the returned type is actually resolved.
   */
  protected fun doComputeDasType(): DasType {
    val type: DataType = parseDataType()
    return object : DasContextBasedTypeReference<SqlReferenceTypeElementImpl>(type, this) {
      override fun resolve(): DasType {
        val referenceExpression = getReferenceExpression()
        // A missing child reference, or a null type from it, resolves to
        // DasTypeSystemBase.UNKNOWN.
        return referenceExpression?.getDasType() ?: DasTypeSystemBase.UNKNOWN
      }
    }
  }

  fun getReferenceExpression(): SqlReferenceExpression? {
    return PsiTreeUtil.getChildOfType<SqlReferenceExpression>(this, SqlReferenceExpression::class.java)
  }
}
