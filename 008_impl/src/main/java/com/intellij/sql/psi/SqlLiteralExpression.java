/*
 * Marker type for literal expressions, which report types like any expression.
 */
package com.intellij.sql.psi;

public interface SqlLiteralExpression extends SqlExpression {
}
