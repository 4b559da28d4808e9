/*
 * A VALUES expression that exposes its member expressions as a JBIterable.
 */
package com.intellij.sql.psi;

import com.intellij.util.containers.JBIterable;

public interface SqlValuesExpression extends SqlExpression {
  JBIterable<SqlExpression> getExpressions();
}
