// Stand-in for the IDE database model's type reference resolved in a context (com.intellij.database.types.DasContextBasedTypeReference).
package com.intellij.database.types;

import com.intellij.database.model.DataType;

public abstract class DasContextBasedTypeReference<T> implements DasType {
  private final DataType type;
  protected final T context;

  protected DasContextBasedTypeReference(DataType type, T context) {
    this.type = type;
    this.context = context;
  }

  /** The type that the reference stands for. */
  public abstract DasType resolve();

  @Override
  public String getSpecification() {
    return type.getSpecification();
  }
}
