// Stand-in for the IDE platform's three-valued answer (com.intellij.util.ThreeState).
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE
}
