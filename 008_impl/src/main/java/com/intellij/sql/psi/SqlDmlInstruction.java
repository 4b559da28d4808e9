/*
 * A DML statement element that exposes its target expression.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

public interface SqlDmlInstruction extends PsiElement {
  SqlExpression getTargetExpression();
}
