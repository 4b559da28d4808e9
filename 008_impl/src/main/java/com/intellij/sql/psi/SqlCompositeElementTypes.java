package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

/**
 * Element types for composite SQL nodes such as type suffixes and numeric literals, and reference
 * element types that carry the kind of object they refer to, here an object type or a routine.
 * SQL_TYPE_ELEMENT is built with Set.of, so it cannot be changed.
 */
public interface SqlCompositeElementTypes {
  IElementType SQL_REFERENCE_TYPE_ELEMENT = new IElementType("SQL_REFERENCE_TYPE_ELEMENT");
  /** The element types of type elements. */
  Set<IElementType> SQL_TYPE_ELEMENT = Set.of(SQL_REFERENCE_TYPE_ELEMENT);
  IElementType SQL_TYPE_SUFFIX = new IElementType("SQL_TYPE_SUFFIX");
  IElementType SQL_NUMERIC_LITERAL = new IElementType("SQL_NUMERIC_LITERAL");
  SqlReferenceElementType SQL_TYPE_REFERENCE = new SqlReferenceElementType("SQL_TYPE_REFERENCE", ObjectKind.OBJECT_TYPE);
  SqlReferenceElementType SQL_PROCEDURE_REFERENCE = new SqlReferenceElementType("SQL_PROCEDURE_REFERENCE", ObjectKind.ROUTINE);
}
