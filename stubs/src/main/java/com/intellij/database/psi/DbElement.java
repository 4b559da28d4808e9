// Stand-in for the IDE database plug-in's PSI of a database object (com.intellij.database.psi.DbElement).
package com.intellij.database.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

public class DbElement extends CompositePsiElement implements DasSymbol {
  private final ObjectKind kind;
  private final String name;
  private final DasType dasType;

  public DbElement(ObjectKind kind, String name, DasType dasType) {
    super(new IElementType(kind.name()));
    this.kind = kind;
    this.name = name;
    this.dasType = dasType;
  }

  public ObjectKind getKind() {
    return kind;
  }

  public String getName() {
    return name;
  }

  /** A column's type; null for a table. */
  public DasType getDasType() {
    return dasType;
  }

  @Override
  public String getText() {
    return name;
  }
}
