/*
 * A database type for table values that lists its column elements.
 */
package com.intellij.sql.psi;

import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface SqlTableType extends DasType {
  List<PsiElement> getColumns();
}
