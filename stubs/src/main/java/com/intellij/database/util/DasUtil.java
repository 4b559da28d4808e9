// Stand-in for the IDE database model's helpers (com.intellij.database.util.DasUtil).
package com.intellij.database.util;

public final class DasUtil {
  public static final String NO_NAME = "";
}
