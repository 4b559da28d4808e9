/*
 * Any SQL expression element; each one can report its DasType.
 */
package com.intellij.sql.psi;

public interface SqlExpression extends SqlDasTypeAwareElement {
}
