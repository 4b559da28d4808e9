package com.intellij.sql.psi

import com.intellij.database.model.ObjectKind
import com.intellij.psi.tree.IElementType

open class SqlKeywordTokenType(name: String) : IElementType(name)

/** A keyword that may also serve as an identifier. */
class SqlIdentifierKeywordTokenType(name: String) : SqlKeywordTokenType(name)

/** The element type of a reference expression, with the kind of object it refers to. */
class SqlReferenceElementType(name: String, private val targetKind: ObjectKind) : IElementType(name) {
  fun getTargetKind(): ObjectKind = targetKind
}
