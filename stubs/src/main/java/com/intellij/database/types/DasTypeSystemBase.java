// Stand-in for the IDE database model's base type system (com.intellij.database.types.DasTypeSystemBase).
package com.intellij.database.types;

public class DasTypeSystemBase {
  public static final DasType UNKNOWN = () -> "unknown";
}
