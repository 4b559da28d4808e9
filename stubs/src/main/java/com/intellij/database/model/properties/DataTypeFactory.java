// Stand-in for the IDE database model's data type factory (com.intellij.database.model.properties.DataTypeFactory).
package com.intellij.database.model.properties;

import com.intellij.database.model.DataType;
import com.intellij.database.model.LengthUnit;

import java.util.List;

public final class DataTypeFactory {
  public static DataType of(String specification) {
    return new DataType(specification);
  }

  /** Size -1 means none; the unit is written only when it was given. */
  public static DataType of(String schema, String name, int size, int scale, LengthUnit unit, String suffix, boolean unitGiven, boolean vague) {
    String args = size < 0 ? null : size + (scale != 0 ? ", " + scale : "") + (unitGiven ? " " + unit.name().toLowerCase() : "");
    DataType type = ofArgs(schema, name, args, vague);
    return suffix == null ? type : new DataType(type.getSpecification() + " " + suffix);
  }

  public static DataType ofValues(String schema, String pkg, String name, List<String> values, boolean vague) {
    return ofArgs(schema, name, String.join(", ", values), vague);
  }

  /** Null arguments give the bare name. */
  public static DataType ofArgs(String schema, String name, String args, boolean vague) {
    return new DataType((schema == null ? "" : schema + ".") + name + (args == null ? "" : "(" + args + ")"));
  }
}
