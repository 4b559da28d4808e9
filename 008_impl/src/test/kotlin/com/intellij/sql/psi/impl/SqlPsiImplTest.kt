/*
 * Tests the SQL PSI classes on trees written in a brace notation such as column{table{t}.b}, where
 * name{ opens a composite node and other tokens become leaves. psi parses the notation inside a
 * fresh project. type reads a node's type specification, and refs lists its reference expressions.
 * The tests cover type elements, reference resolution and renaming, RETURNING, UNPIVOT and VALUES.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.types.DasContextBasedTypeReference
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SqlPsiImplTest {
  /**
   * Node names listed here get these classes. Any other name becomes a reference expression whose
   * kind is the ObjectKind of that name, as in table{ or column{.
   */
  private val classes = mapOf<String, (IElementType) -> TreeElement>("type" to ::SqlReferenceTypeElementImpl, "params" to ::SqlTypeParameterListImpl,
    "list" to ::SqlExpressionListImpl, "lit" to ::SqlLiteralExpressionImpl, "clause" to ::SqlClauseImpl, "dml" to ::SqlDmlInstructionImpl,
    "returning" to ::SqlReturningClauseImpl, "dml_expr" to ::SqlReturningExpressionImpl, "unpivot" to ::SqlUnpivotedQueryExpressionImpl,
    "pcol" to ::SqlPivotColumnDefinition, "values" to ::SqlValuesExpressionImpl, "suffix" to { SqlCompositeElementImpl(SqlCompositeElementTypes.SQL_TYPE_SUFFIX) },
    "routine" to { SqlReferenceExpressionImpl(SqlCompositeElementTypes.SQL_PROCEDURE_REFERENCE) })
  private val leaves = listOf(SqlCommonTokens.SQL_LEFT_PAREN, SqlCommonTokens.SQL_RIGHT_PAREN, SqlCommonTokens.SQL_LEFT_BRACKET,
    SqlCommonTokens.SQL_RIGHT_BRACKET, SqlCommonTokens.SQL_COLON, SqlCommonKeywords.SQL_ENUM, SqlCommonKeywords.SQL_SET, SqlCommonKeywords.SQL_MAX)
    .associateBy { it.toString() }

  /** A tree as in the example's notation, in a file whose data source holds t(a int, b text) and s(id int, q1 int, q2 int). */
  private fun psi(tree: String, dbms: Dbms = Dbms.POSTGRES): PsiElement {
    // Each call builds its own project and data source, and dbms selects dialect-dependent results
    // such as the DateTime64 cases.
    val project = Project("test")
    project.getService(DbDataSource::class.java).apply {
      this.dbms = dbms
      rawAddChildren(table("t", "a int", "b text"), table("s", "id int", "q1 int", "q2 int"))
    }
    // A token is a name with its opening brace, a closing brace, a quoted string, whitespace, a
    // word, or one other character, so t.b gives t, ., b. Whitespace stays as leaves, so node text
    // keeps its spacing.
    val tokens = Regex("""\w+\{\s*|\s*}|'[^']*'|\s+|\w+|\S""").findAll(tree).map { it.value }.iterator()
    fun node(t: String): TreeElement {
      // Digits become integer tokens, all-uppercase words keyword tokens, and other words
      // identifiers. Punctuation, whitespace and quoted strings become leaves typed by their own
      // text, unless the leaves map names them.
      if (!t.endsWith("{")) return when {
        t[0].isDigit() -> LeafPsiElement(SqlTokens.SQL_INTEGER_TOKEN, t)
        t[0].isLetter() && t == t.uppercase() -> LeafPsiElement(leaves[t] ?: SqlKeywordTokenType(t), t)
        t[0].isLetter() -> SqlIdentifierImpl(SqlTokens.SQL_IDENT, t)
        else -> LeafPsiElement(leaves[t] ?: IElementType(t), t)
      }
      val name = t.trim().dropLast(1)
      val kind = ObjectKind.entries.find { it.name == name.uppercase() }
      val element = classes[name]?.invoke(IElementType(name)) ?: SqlReferenceExpressionImpl(SqlReferenceElementType(name, kind!!))
      // Children are read from the shared token iterator up to the closing brace, so nested calls
      // advance the same position.
      for (child in tokens) {
        if (child.trim() == "}") break
        (element as SqlCompositeElementImpl).rawAddChildren(node(child))
      }
      return element
    }
    return node(tokens.next()).also { PsiFileImpl(project, null).rawAddChildren(it) }
  }

  private fun table(name: String, vararg columns: String) = DbElement(ObjectKind.TABLE, name, null).rawAddChildren(
    *columns.map { DbElement(ObjectKind.COLUMN, it.substringBefore(' '), DataTypeFactory.of(it.substringAfter(' '))) }.toTypedArray())

  private fun type(tree: String, dbms: Dbms = Dbms.POSTGRES) = (psi(tree, dbms) as SqlDasTypeAwareElement).dasType.specification

  /**
   * Visits the tree level by level until a level is empty, so references come out breadth-first in
   * child order.
   */
  private fun refs(tree: String) = psi(tree).let { root -> generateSequence(listOf(root)) { it.flatMap { e -> e.children.asList() }.ifEmpty { null } }.flatten() }
    .filterIsInstance<SqlReferenceExpressionImpl>().toList()

  @Test
  fun typeElement() {
    assertEquals("varchar(10 char)", type("type{varchar(10 CHAR)}"))
    assertEquals("numeric(10, 2)", type("type{numeric(10, 2)}"))
    assertEquals("varchar(${Int.MAX_VALUE})", type("type{varchar(MAX)}"))
    assertEquals("int[]", type("type{int[]}"))
    assertEquals("timestamp(3) with time zone", type("type{timestamp(3) suffix{with time zone}}"))
    assertEquals("setof integer", type("type{SETOF integer}"))
    assertEquals("enum('a', 'b')", type("type{ENUM(list{lit{'a'}, lit{'b'}})}"))
    assertEquals("set('x', 'y')", type("type{SET(list{lit{'x'}, lit{'y'}})}"))
    assertEquals("map<text, int>", type("type{map params{<type{text}, type{int}>}}"))
    // The same tree keeps only the time zone under CLICKHOUSE and only the precision under the
    // default POSTGRES.
    assertEquals("DateTime64('UTC')", type("type{DateTime64('UTC'3)}", Dbms.CLICKHOUSE))
    assertEquals("DateTime64(3)", type("type{DateTime64('UTC'3)}"))
    assertEquals("s.point", type("type{object_type{schema{s}.point}}"))
    // The type of table{t} is a reference that resolves against the data source to t's columns,
    // while plain int resolves to unknown.
    val resolved = { tree: String -> ((psi(tree) as SqlTypeElement).dasType as DasContextBasedTypeReference<*>).resolve().specification }
    assertEquals("table(a int, b text)", resolved("type{table{t}}"))
    assertEquals("unknown", resolved("type{int}"))
  }

  @Test
  fun referenceExpression() {
    val ref = psi("column{table{t}.b}") as SqlReferenceExpressionImpl
    assertEquals("b", ref.name)
    assertEquals("t", ref.qualifierExpression!!.text)
    assertEquals("COLUMN('b')", ref.resolve().toString())
    assertEquals("text", ref.dasType.specification)
    assertEquals(listOf("*", "'p'", "x"), listOf("column{table{t}.*}", "routine{lit{'p'}}", "body{routine{x}}").map { (psi(it) as SqlReferenceExpression).name })
    assertEquals("lnk", refs("table{table{t}@db_link{lnk}}")[1].qualifierExpression!!.text)
    val reference = ref.reference
    ref.setName("a")
    assertEquals("t.a", ref.text)
    // Renaming keeps the cached reference. Only clearCaches replaces it, and after that the type
    // follows the new column a.
    assertSame(reference, ref.reference)
    ref.clearCaches()
    assertNotSame(reference, ref.reference)
    assertEquals("int", ref.dasType.specification)
  }

  @Test
  fun returning() {
    val tree = "dml_expr{dml{UPDATE table{t} clause{SET column{a} = lit{1}} returning{RETURNING column{b}, column{a}, table{a}}}}"
    assertEquals("table(b text, a int, a unknown)", type(tree))
    // refs is breadth-first, so the first reference named a is the one in the SET clause, and it
    // resolves to nothing.
    assertNull(refs(tree).first { it.name == "a" }.resolve())
    assertEquals("unknown", type("dml_expr{dml{UPDATE table{t}}}"))
    assertEquals("unknown", type("dml_expr{table{t}}"))
  }

  @Test
  fun unpivot() {
    val tree = "unpivot{table{s} UNPIVOT(clause{pcol{v}} clause{FOR pcol{n}} clause{IN(column{q1}, column{q2})})}"
    // Under ORACLE the FOR column n comes before the value column v, and under BIGQUERY and MSSQL
    // it comes after. id is the one column of s not named in IN.
    assertEquals("table(id int, n unknown, v unknown)", type(tree, Dbms.ORACLE))
    assertEquals("table(id int, v unknown, n unknown)", type(tree, Dbms.BIGQUERY))
    assertEquals("table(id int, v unknown, n unknown)", type(tree, Dbms.MSSQL))
    assertEquals("table(id int)", type(tree.replace("pcol{n}", "")))
  }

  @Test
  fun values() {
    // VALUES takes its columns from its first row. Table t gives t's columns, a literal gives one
    // column named by its text, and no rows give the empty table.
    assertEquals("table(a int, b text)", type("values{VALUES table{t}, lit{1}}"))
    assertEquals("table(1 unknown)", type("values{VALUES lit{1}, table{t}}"))
    assertEquals("table()", type("values{VALUES}"))
  }
}
