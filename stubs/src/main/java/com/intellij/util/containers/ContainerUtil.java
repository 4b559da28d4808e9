// Stand-in for the IDE platform's collection helpers (com.intellij.util.containers.ContainerUtil).
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.List;

public final class ContainerUtil {
  public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
    List<T> result = new ArrayList<>(list1);
    result.addAll(list2);
    return result;
  }
}
