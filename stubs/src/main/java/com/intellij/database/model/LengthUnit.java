// Stand-in for the IDE database model's length unit of a data type (com.intellij.database.model.LengthUnit).
package com.intellij.database.model;

public enum LengthUnit {
  BYTE, CHAR;

  public static LengthUnit of(String text) {
    for (LengthUnit unit : values()) {
      if (unit.name().equalsIgnoreCase(text)) return unit;
    }
    return null;
  }
}
