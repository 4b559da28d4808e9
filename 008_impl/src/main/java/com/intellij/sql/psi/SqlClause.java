/*
 * Marker type for SQL clause elements in the PSI tree.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

public interface SqlClause extends PsiElement {
}
