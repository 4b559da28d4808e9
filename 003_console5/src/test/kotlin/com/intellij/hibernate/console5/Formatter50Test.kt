/*
 * Checks Formatter50 output. formatSQL puts each select clause and item on its own indented line
 * but leaves a create table statement on one line, while formatDDL splits that statement's columns
 * one per line.
 */
package com.intellij.hibernate.console5

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class Formatter50Test {
  @Test
  fun `formats plain SQL by clauses and DDL by columns`() {
    val formatter = Formatter50()
    assertTrue(formatter.isReady())
    assertEquals("\n    select\n        a,\n        b \n    from\n        t", formatter.formatSQL("select a, b from t"))
    val ddl = "create table t (a int, b int)"
    assertEquals("\n    create table t (a int, b int)", formatter.formatSQL(ddl))
    assertEquals("\n    create table t (\n       a int,\n        b int\n    )", formatter.formatDDL(ddl))
  }
}
