/*
 * Base for composite SQL nodes that also act as SQL expressions.
 */
package com.intellij.sql.psi.impl

import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlExpression

abstract class SqlExpressionBase(elementType: IElementType) : SqlCompositeElementImpl(elementType), SqlExpression
