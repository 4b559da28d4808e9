/*
 * Builds a SQL PSI tree from compact text inside a project whose data source holds the given DBMS
 * and tables, then prints the root's DAS type or reference details. psi fills the DbDataSource
 * service, tokenizes TREE and builds nodes recursively, and leaf types the plain tokens. The jobs
 * differ only in the cast applied to the root.
 */
package example

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.types.DasContextBasedTypeReference
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.*
import com.intellij.sql.psi.SqlCommonTokens.*
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.impl.*

/**
 * Jobs 17 to 21: DBMS, TREE, tables as `t(a int, b text)`. In TREE `name{...}` is an element of [elements] or a reference
 * to an object kind (`table{t}`); lower-case words are identifiers, upper-case keywords, 'x' strings, "x" quoted.
 */
val implJobs = mapOf<String, (List<String>) -> Unit>(
  "sql-type" to { args ->
    val type = (psi(args) as SqlTypeElement).dasType
    // Prints the written specification, then the specification of the type the reference resolves
    // to.
    println(type.specification + ", resolves to " + (type as DasContextBasedTypeReference<*>).resolve().specification)
  },
  "sql-ref" to { args ->
    val ref = psi(args) as SqlReferenceExpression
    println("name=${ref.name} identifier=${ref.identifier?.text} qualifier=${ref.qualifierExpression?.text} " +
            "resolves to ${ref.resolve()} of type ${ref.dasType.specification}")
  },
  "sql-returning" to ::printType,
  "sql-unpivot" to ::printType,
  "sql-values" to ::printType,
)

private fun printType(args: List<String>) = println((psi(args) as SqlDasTypeAwareElement).dasType.specification)

private val elements = mapOf<String, (IElementType) -> TreeElement>(
  "type" to ::SqlReferenceTypeElementImpl, "suffix" to ::SqlCompositeElementImpl, "params" to ::SqlTypeParameterListImpl,
  "list" to ::SqlExpressionListImpl, "lit" to ::SqlLiteralExpressionImpl, "num" to ::SqlLiteralExpressionImpl, "clause" to ::SqlClauseImpl,
  "dml" to ::SqlDmlInstructionImpl, "returning" to ::SqlReturningClauseImpl, "dml_expr" to ::SqlReturningExpressionImpl,
  "unpivot" to ::SqlUnpivotedQueryExpressionImpl, "pcol" to ::SqlPivotColumnDefinition, "values" to ::SqlValuesExpressionImpl)
private val types = mapOf("type" to SQL_REFERENCE_TYPE_ELEMENT, "suffix" to SQL_TYPE_SUFFIX, "num" to SQL_NUMERIC_LITERAL,
  "routine" to SQL_PROCEDURE_REFERENCE, "object_type" to SQL_TYPE_REFERENCE)
private val punctuation = listOf(SQL_LEFT_PAREN, SQL_RIGHT_PAREN, SQL_LEFT_BRACKET, SQL_RIGHT_BRACKET, SQL_COLON).associateBy { it.toString() }

/** The tree in a file of a project whose data source has the DBMS and tables. */
private fun psi(args: List<String>): TreeElement {
  val project = Project("example")
  val dataSource = project.getService(DbDataSource::class.java)
  dataSource.dbms = Dbms.valueOf(args[0].uppercase())
  for ((name, columns) in args.drop(2).map { Regex("""(\w+)\((.*)\)""").matchEntire(it)!!.destructured }) {
    // A column is a word, a space and a type up to the next comma, with one optional parenthesized
    // part, so `a varchar(10), b int` gives `varchar(10)` and `int`.
    dataSource.rawAddChildren(DbElement(ObjectKind.TABLE, name, null).rawAddChildren(*Regex("""(\w+) ([^,(]+(\([^)]*\))?)""").findAll(columns)
      .map { DbElement(ObjectKind.COLUMN, it.groupValues[1], DataTypeFactory.of(it.groupValues[2].trim())) }.toList().toTypedArray()))
  }
  // Alternatives are tried in order, so `name{` opens an element and is the only token that fills
  // group 1. Blanks before a `}` are taken with it rather than becoming a leaf.
  val tokens = Regex("""(\w+)\{\s*|\s*}|'[^']*'|"[^"]*"|\s+|\w+|\S""").findAll(args[1].trim()).iterator()
  fun node(token: MatchResult): TreeElement {
    val name = token.groupValues[1]
    if (name.isEmpty()) return leaf(token.value)
    val kind = ObjectKind.entries.find { it.name == name.uppercase() }
    // types is checked before the kind rule, so `routine` keeps SQL_PROCEDURE_REFERENCE.
    // `table{t}` gets a reference type for kind TABLE, and any other name gets a type named by its
    // upper case.
    val type = types[name] ?: if (kind == null) IElementType(name.uppercase()) else SqlReferenceElementType("SQL_${kind}_REFERENCE", kind)
    val element = (if (kind == null) elements.getValue(name)(type) else SqlReferenceExpressionImpl(type)) as SqlCompositeElementImpl
    // Nested calls share the iterator, so each `}` closes the innermost open element, and running
    // out of tokens closes the rest.
    for (child in tokens) {
      if (child.value.trim() == "}") break
      element.rawAddChildren(node(child))
    }
    return element
  }
  return node(tokens.next()).also { PsiFileImpl(project, null).rawAddChildren(it) }
}

/**
 * Tests run in order: double quotes, then a leading digit, then an all-upper-case word as a
 * keyword, then a letter or underscore as an identifier. So `INT` is a keyword and `Int` an
 * identifier, and anything left is punctuation, blanks or a string.
 */
private fun leaf(text: String): TreeElement = when {
  text[0] == '"' -> SqlIdentifierImpl(SqlTokens.SQL_IDENT_DELIMITED, text)
  text[0].isDigit() -> LeafPsiElement(SqlTokens.SQL_INTEGER_TOKEN, text)
  // Uses the SqlCommonKeywords field named SQL_ plus the text, or a new keyword type when no such
  // field exists.
  text[0].isLetter() && text == text.uppercase() -> LeafPsiElement(
    SqlCommonKeywords::class.java.fields.find { it.name == "SQL_$text" }?.get(null) as IElementType? ?: SqlKeywordTokenType(text), text)
  text[0].isLetter() || text[0] == '_' -> SqlIdentifierImpl(SqlTokens.SQL_IDENT, text)
  else -> LeafPsiElement(punctuation[text] ?: IElementType(if (text.isBlank()) "WHITE_SPACE" else if (text[0] == '\'') "STRING" else text), text)
}
