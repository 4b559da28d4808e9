// Stand-in for the IDE database model's data type (com.intellij.database.model.DataType): its specification text.
package com.intellij.database.model;

import com.intellij.database.types.DasType;

public final class DataType implements DasType {
  private final String specification;

  public DataType(String specification) {
    this.specification = specification;
  }

  @Override
  public String getSpecification() {
    return specification;
  }
}
