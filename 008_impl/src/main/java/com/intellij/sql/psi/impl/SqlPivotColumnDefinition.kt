package com.intellij.sql.psi.impl

import com.intellij.psi.tree.IElementType

/** A column that a PIVOT or UNPIVOT clause declares, named by its text. */
class SqlPivotColumnDefinition(elementType: IElementType) : SqlCompositeElementImpl(elementType)
