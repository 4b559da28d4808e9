/*
 * A named element that can be renamed and tells plain from quoted identifiers.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

public interface SqlNameElement extends PsiElement {
  String getName();

  SqlNameElement setName(String name);

  boolean isPlainIdentifier();

  boolean isQuotedIdentifier();
}
