/*
 * Visitor whose callbacks do nothing by default; subclasses override only the element kinds they
 * handle.
 */
package com.intellij.sql.psi

open class SqlVisitor {
  open fun visitSqlClause(clause: SqlClause) {}

  open fun visitSqlReferenceExpression(expression: SqlReferenceExpression) {}

  open fun visitSqlTypeElement(element: SqlTypeElement) {}

  open fun visitSqlValuesExpression(expression: SqlValuesExpression) {}
}
