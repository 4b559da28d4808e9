// Stand-in for the IDE database model's type (com.intellij.database.types.DasType).
package com.intellij.database.types;

public interface DasType {
  String getSpecification();
}
