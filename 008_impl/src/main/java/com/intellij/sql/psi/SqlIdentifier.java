/*
 * An identifier element, with name access inherited from SqlNameElement.
 */
package com.intellij.sql.psi;

public interface SqlIdentifier extends SqlNameElement {
}
