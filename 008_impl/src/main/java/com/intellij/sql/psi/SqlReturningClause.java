/*
 * Marker type for a RETURNING clause, one kind of SQL clause.
 */
package com.intellij.sql.psi;

public interface SqlReturningClause extends SqlClause {
}
