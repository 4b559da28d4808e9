/*
 * Builds a DataType from the direct children of an SQL type element by walking them once, left to
 * right, through a small state machine. The parser gathers a type name, an optional schema,
 * length, scale, length unit and suffix as it goes, and returns early with a special form for
 * generic parameter lists, enums and sets. For ClickHouse, arguments in parentheses that aren't
 * read as a length are joined as free text and yield an args-based type instead. A leading setof
 * keyword wraps the finished type as the suffix of a setof type.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.model.DataType
import com.intellij.database.model.LengthUnit
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.util.DasUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlCommonTokens
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlExpressionList
import com.intellij.sql.psi.SqlIdentifierKeywordTokenType
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.SqlTypeElement
import com.intellij.sql.psi.SqlTypeParameterList
import com.intellij.sql.psi.SqlVisitor

abstract class SqlTypeElementBase protected constructor(elementType: IElementType) : SqlCompositeElementImpl(elementType), SqlTypeElement, SqlDasTypeAwareDeepRecursiveElement {
  override fun accept(visitor: SqlVisitor) {
    visitor.visitSqlTypeElement(this)
  }

  /**
   * A new parser is made on each call, so the name and schema gathered by one parse never leak
   * into the next.
   */
  protected fun parseDataType(): DataType {
    return DataTypeParser(this).parse()
  }

  /**
   * The name buffer is only ever appended to, so each instance serves a single parse; the helpers
   * below fill the buffer and the schema as side effects.
   */
  private class DataTypeParser(private val myElement: SqlTypeElementBase) {
    private var mySchema: String? = null
    private val myTypeName = StringBuilder()

    // States: 0 - start, 1 - type name tokens, 2 - type reference, 3 - inside parentheses,
    // 4 - after length, 5 - after scale or unit, 10 - after closing parenthesis, 11 - suffix
    fun parse(): DataType {
      val dbms = SqlImplUtil.getDbms(myElement)

      var state = 0
      var suffix: String? = null
      // A length of -1 means none was given, and it reaches the factory unchanged when no number
      // appears in the parentheses.
      var length = -1
      var scale = 0
      var unit: LengthUnit? = null
      var setof = false
      val vague = StringBuilder()

      var cur: PsiElement? = myElement.firstChild
      while (cur != null) {
        val type = cur.elementType

        // Keywords, nested type elements and plain, delimited or keyword-like identifiers all
        // count as parts of the type name.
        val isIdentToken = type is SqlKeywordTokenType
                           || SqlCompositeElementTypes.SQL_TYPE_ELEMENT.contains(type)
                           || type === SqlTokens.SQL_IDENT
                           || type === SqlTokens.SQL_IDENT_DELIMITED
                           || (type is SqlIdentifierKeywordTokenType)

        // Nested type elements add their computed specification rather than their raw text.
        val text = if (cur is SqlTypeElement) cur.getDasType().specification else cur.getText()
        // Any type parameter list among the children makes the whole element generic, and this is
        // decided on the very first child.
        if (state == 0 && isGenericType()) {
          return DataTypeFactory.of(parseGenericType(text))
        }
        else if (state == 0 && (type === SqlCommonKeywords.SQL_ENUM ||
                                type === SqlCompositeElementTypes.SQL_TYPE_REFERENCE && ("enum8".equals(text, true) || "enum16".equals(
                                  text, true)))) {
          // Each argument is the raw text of an expression in the expression list, and the name is
          // "enum" even for enum8 or enum16.
          return DataTypeFactory.ofValues(null, null, "enum", getEnumArgs(), false)
        }
        else if (state == 0 && type === SqlCommonKeywords.SQL_SET) {
          return DataTypeFactory.ofArgs(null, "set", getEnumVagueArgs(), false)
        }
        else if (state == 0 && (type is SqlKeywordTokenType) && "setof".equals(text, true)) {
          // State stays 0, so the reference or name tokens after setof are still parsed as the
          // inner type.
          setof = true
        }
        else if (state == 0 && cur is SqlReferenceExpression) {
          // State 2 is past the name-token states, so later identifier tokens no longer add to the
          // name.
          state = 2
          parseTypeAndSchema(cur)
        }
        else if (state < 2 && isIdentToken) {
          state = 1
          // Words are joined with one space, so "double" then "precision" gives "double
          // precision".
          spAppend(myTypeName, if (cur is SqlStringTokenElement) cur.getTokenText() else text)
        }
        else if (state < 3 && (type == SqlCommonTokens.SQL_LEFT_BRACKET || type == SqlCommonTokens.SQL_RIGHT_BRACKET)) {
          state = 1
          // Brackets are appended with no space, so "int", "[", "]" gives "int[]"; this is allowed
          // only before parentheses open.
          myTypeName.append(text)
        }
        else if ((state == 1 || state == 2) && type === SqlCommonTokens.SQL_LEFT_PAREN) {
          state = 3
        }
        else if (state == 3 && isNumeric(type)) {
          // parseInt keeps the previous value if the text isn't an integer; for "varchar(20)"
          // state goes 1, 3, then 4 with length 20, and 10 on ")".
          state++
          length = StringUtil.parseInt(text, length)
        }
        else if (state == 3 && type === SqlCommonKeywords.SQL_MAX) {
          // MAX is stored as Int.MAX_VALUE.
          state++
          length = Int.MAX_VALUE
        }
        else if (state == 3 && dbms.isClickHouse && type !== SqlCommonTokens.SQL_RIGHT_PAREN) {
          // Reached only while state is still 3, that is, when no numeric or MAX token has come
          // first; every later token up to ")" is then gathered, joined by ", ".
          if (!vague.isEmpty()) vague.append(", ")
          vague.append(text)
        }
        else if (state == 4 && isNumeric(type)) {
          // For "decimal(10, 2)": 10 sets the length and state 4, the comma matches no branch, and
          // 2 sets the scale and state 5.
          state++
          scale = StringUtil.parseInt(text, scale)
        }
        else if (state == 4 && (type is SqlKeywordTokenType)) {
          // A keyword after the length is read as a length unit; whether a unit was found is
          // passed as a flag to the factory below.
          state++
          unit = LengthUnit.of(text)
        }
        else if (state > 2 && type === SqlCommonTokens.SQL_RIGHT_PAREN) {
          // Any state past 2 closes on ")", including 3 when nothing inside was recognized.
          state = 10
        }
        else if (state < 11 && type === SqlCompositeElementTypes.SQL_TYPE_SUFFIX) {
          // The suffix is the whole text of the suffix element and is taken once, since state
          // becomes 11.
          suffix = text
          state = 11
        }

        cur = cur.nextSibling
      }

      var name = DasUtil.NO_NAME
      // With no name tokens and no reference, the name stays DasUtil.NO_NAME.
      if (!myTypeName.isEmpty()) name = myTypeName.toString()

      // Free-text arguments take precedence, so any length, scale or unit is ignored.
      if (!vague.isEmpty()) return DataTypeFactory.ofArgs(mySchema, name, vague.toString(), false)

      val dasType = DataTypeFactory.of(mySchema, name, length, scale, unit, suffix, unit != null, false)
      // For setof, the inner type's specification becomes the suffix of a type named "setof" with
      // no length.
      return if (setof) DataTypeFactory.of(null, "setof", -1, 0, null, dasType.getSpecification(), false, false) else dasType
    }

    fun parseGenericType(text: String): String {
      // With no parameter list, the text comes back unchanged.
      val parameterList = PsiTreeUtil.getChildOfType(myElement, SqlTypeParameterList::class.java) ?: return text

      val sb = StringBuilder(text).append("<")
      var first = true
      var hasIdent = false
      // For children a, ":", int, b, ":", text this yields "<a:int, b:text>": once an identifier
      // is seen, type elements add no separator of their own.
      for (p in parameterList.getChildren()) {
        val type = p.elementType
        if (type == SqlCommonTokens.SQL_COLON) {
          sb.append(p.getText())
        }
        if (type === SqlTokens.SQL_IDENT || type is SqlIdentifierKeywordTokenType) {
          if (first) first = false else sb.append(", ")
          hasIdent = true
          sb.append(p.getText())
        }
        else if (p is SqlTypeElement) {
          if (!hasIdent) {
            if (first) first = false else sb.append(", ")
          }
          sb.append(p.getDasType().getSpecification())
        }
      }
      return sb.append(">").toString()
    }

    fun isGenericType(): Boolean {
      return PsiTreeUtil.getChildOfType(myElement, SqlTypeParameterList::class.java) != null
    }

    fun parseTypeAndSchema(cur: SqlReferenceExpression) {
      myTypeName.append(getNameAsIs(cur) ?: "")
      // The schema is the identifier of the reference's qualifier, or null when there is none.
      mySchema =
        getNameAsIs(cur.getQualifierExpression() as? SqlReferenceExpression)
    }

    fun isNumeric(type: IElementType?): Boolean {
      return type === SqlCompositeElementTypes.SQL_NUMERIC_LITERAL || type === SqlTokens.SQL_INTEGER_TOKEN
    }

    fun getEnumVagueArgs(): String? {
      val child = PsiTreeUtil.getChildOfType(myElement, SqlExpressionList::class.java)
      // nullize turns an empty join into null when there are no argument expressions.
      return StringUtil.nullize(SqlImplUtil.sqlChildren(child).filter(SqlExpression::class.java)
                                  .joinToString(", ", "", "") { e: SqlExpression -> e.getText() })
    }

    fun getEnumArgs(): List<String> {
      val child = PsiTreeUtil.getChildOfType(myElement, SqlExpressionList::class.java)
      return SqlImplUtil.sqlChildren(child).filter(SqlExpression::class.java).map { e: SqlExpression -> e.getText() }.toList()
    }

    companion object {
      fun getNameAsIs(ref: SqlReferenceExpression?): String? {
        // Returns the identifier's text as written, or null when the reference or its identifier
        // is absent.
        return if (ref != null && ref.getIdentifier() != null) ref.getIdentifier().getText() else null
      }

      private fun spAppend(b: StringBuilder, text: String) {
        if (!b.isEmpty()) b.append(' ').append(text) else b.append(text)
      }
    }
  }
}
