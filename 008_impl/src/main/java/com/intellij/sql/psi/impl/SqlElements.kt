/*
 * Binds SQL element types to PSI classes: identifiers are leaf tokens, and the rest are composite
 * nodes. An identifier's name is its token text without enclosing quotes, and setName replaces
 * that text with the new name as given. Literals always report the unknown type, whatever their
 * text. A DML statement's target is the expression child that findChildByClass finds.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeSystemBase
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlDmlInstruction
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlExpressionList
import com.intellij.sql.psi.SqlIdentifier
import com.intellij.sql.psi.SqlLiteralExpression
import com.intellij.sql.psi.SqlNameElement
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.SqlTypeParameterList

class SqlIdentifierImpl(elementType: IElementType, text: CharSequence) : SqlStringTokenElement(elementType, text), SqlIdentifier {
  override fun getName(): String = getTokenText()

  override fun setName(name: String): SqlNameElement {
    replaceWithText(name)
    return this
  }

  /**
   * Plain or quoted is decided by the token's element type alone: SQL_IDENT is plain,
   * SQL_IDENT_DELIMITED is quoted, and any other token type is neither.
   */
  override fun isPlainIdentifier(): Boolean = elementType === SqlTokens.SQL_IDENT

  override fun isQuotedIdentifier(): Boolean = elementType === SqlTokens.SQL_IDENT_DELIMITED
}

open class SqlClauseImpl(elementType: IElementType) : SqlCompositeElementImpl(elementType), SqlClause

class SqlExpressionListImpl(elementType: IElementType) : SqlCompositeElementImpl(elementType), SqlExpressionList

class SqlTypeParameterListImpl(elementType: IElementType) : SqlCompositeElementImpl(elementType), SqlTypeParameterList

class SqlLiteralExpressionImpl(elementType: IElementType) : SqlExpressionBase(elementType), SqlLiteralExpression {
  override fun getDasType(): DasType = DasTypeSystemBase.UNKNOWN
}

class SqlDmlInstructionImpl(elementType: IElementType) : SqlCompositeElementImpl(elementType), SqlDmlInstruction {
  override fun getTargetExpression(): SqlExpression? = findChildByClass(SqlExpression::class.java)
}
