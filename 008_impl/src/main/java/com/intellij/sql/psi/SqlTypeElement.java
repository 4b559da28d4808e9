/*
 * A type element in SQL code; it reports its DasType as expressions do.
 */
package com.intellij.sql.psi;

public interface SqlTypeElement extends SqlDasTypeAwareElement {
}
