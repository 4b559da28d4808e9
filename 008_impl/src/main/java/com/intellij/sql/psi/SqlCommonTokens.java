/*
 * Element types for bracket, parenthesis and colon tokens; as interface fields, each is a single
 * constant instance compared by identity.
 */
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

public interface SqlCommonTokens {
  IElementType SQL_LEFT_BRACKET = new IElementType("[");
  IElementType SQL_RIGHT_BRACKET = new IElementType("]");
  IElementType SQL_LEFT_PAREN = new IElementType("(");
  IElementType SQL_RIGHT_PAREN = new IElementType(")");
  IElementType SQL_COLON = new IElementType(":");
}
