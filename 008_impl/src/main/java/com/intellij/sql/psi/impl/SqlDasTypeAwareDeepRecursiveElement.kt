/*
 * Implementations write computeDasType; getDasType runs it through the one shared function at the
 * bottom and turns a null result into UNKNOWN.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeSystemBase
import com.intellij.sql.psi.SqlDasTypeAwareElement

/** Computes its type as a deep recursive function, so nested types do not grow the call stack. */
interface SqlDasTypeAwareDeepRecursiveElement : SqlDasTypeAwareElement {
  suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.computeDasType(): DasType?

  override fun getDasType(): DasType = COMPUTE_DAS_TYPE(this) ?: DasTypeSystemBase.UNKNOWN

  suspend fun DeepRecursiveScope<SqlDasTypeAwareDeepRecursiveElement, DasType?>.nestedDasType(element: SqlDasTypeAwareElement): DasType? {
    // Only elements of this interface continue inside the deep recursion; any other element's
    // getDasType runs as an ordinary call.
    return if (element is SqlDasTypeAwareDeepRecursiveElement) callRecursive(element) else element.getDasType()
  }
}

private val COMPUTE_DAS_TYPE = DeepRecursiveFunction<SqlDasTypeAwareDeepRecursiveElement, DasType?> { with(it) { computeDasType() } }
