// Stand-in for the IDE platform's string helpers (com.intellij.openapi.util.text.StringUtil).
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static int parseInt(String text, int defaultValue) {
    try {
      return Integer.parseInt(text);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Null for null or empty text. */
  public static String nullize(String text) {
    return text == null || text.isEmpty() ? null : text;
  }
}
