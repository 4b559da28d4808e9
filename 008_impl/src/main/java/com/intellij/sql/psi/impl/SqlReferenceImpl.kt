/*
 * Resolves an SQL reference by filling a SqlScopeProcessor that carries the reference's name and
 * target kind, then returning the results it collected. resolveSingle and resolve keep the first
 * result. getDasType types that element with SqlImplUtil.typeOf, which gives unknown when nothing
 * resolves.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.types.DasType
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.ResolveState
import com.intellij.psi.util.elementType
import com.intellij.sql.psi.SqlReferenceElementType
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlScopeProcessor

open class SqlReferenceImpl(private val myElement: SqlReferenceExpression) : PsiSymbolReference {
  /**
   * The element's type must be a SqlReferenceElementType, because this cast is unchecked.
   */
  fun getReferenceElementType(): SqlReferenceElementType = myElement.elementType as SqlReferenceElementType

  /** Looks among the qualifier's columns, or else asks each ancestor and then the tables of the project's data source. */
  fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
    val processor = SqlScopeProcessor(myElement.getName(), getReferenceElementType().getTargetKind())
    val state = ResolveState.initial()
    if (myElement.getQualifierExpression() != null) {
      SqlImplUtil.processQualifierImpl(myElement, processor, state, myElement)
    }
    else {
      var lastParent: PsiElement = myElement
      var scope: PsiElement? = myElement.getParent()
      // Non-SQL ancestors are stepped over. Each SQL ancestor is given the child the walk came
      // from, and it ends the walk by returning false.
      while (scope != null && (scope !is SqlCompositeElementImpl || scope.processDeclarations(processor, state, lastParent, myElement))) {
        lastParent = scope
        scope = scope.getParent()
      }
      // Only a walk that reached the root goes on to the data source's tables, which are offered
      // with their own names and kinds.
      if (scope == null) {
        myElement.getProject().getService(DbDataSource::class.java).getChildren().all { val table = it as DbElement; processor.execute(table, table.name, table.kind) }
      }
    }
    return processor.results.toTypedArray()
  }

  fun resolveSingle(): ResolveResult? = multiResolve(false).firstOrNull()

  fun resolve(): PsiElement? = resolveSingle()?.element

  fun getDasType(): DasType = SqlImplUtil.typeOf(resolve())
}
