/*
 * Token types for plain identifiers, delimited identifiers and integer literals, each a single
 * constant.
 */
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

public interface SqlTokens {
  IElementType SQL_IDENT = new IElementType("SQL_IDENT");
  IElementType SQL_IDENT_DELIMITED = new IElementType("SQL_IDENT_DELIMITED");
  IElementType SQL_INTEGER_TOKEN = new IElementType("SQL_INTEGER_TOKEN");
}
