/*
 * Keyword token types for ENUM, SET and MAX, one constant instance each.
 */
package com.intellij.sql.psi;

public interface SqlCommonKeywords {
  SqlKeywordTokenType SQL_ENUM = new SqlKeywordTokenType("ENUM");
  SqlKeywordTokenType SQL_SET = new SqlKeywordTokenType("SET");
  SqlKeywordTokenType SQL_MAX = new SqlKeywordTokenType("MAX");
}
