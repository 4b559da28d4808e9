/*
 * A PSI element that can report its database type as a DasType.
 */
package com.intellij.sql.psi;

import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;

public interface SqlDasTypeAwareElement extends PsiElement {
  DasType getDasType();
}
