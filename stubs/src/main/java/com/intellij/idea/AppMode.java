// Stand-in for the IDE platform's start mode (com.intellij.idea.AppMode).
package com.intellij.idea;

public final class AppMode {
  private static boolean monolith = true;

  public static boolean isMonolith() {
    return monolith;
  }

  public static void setMonolith(boolean value) {
    monolith = value;
  }
}
