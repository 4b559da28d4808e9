// Stand-in for the IDE platform's iterable with helpers (com.intellij.util.containers.JBIterable).
package com.intellij.util.containers;

import java.util.Iterator;
import java.util.List;

public final class JBIterable<E> implements Iterable<E> {
  private final List<E> items;

  private JBIterable(List<E> items) {
    this.items = items;
  }

  public static <E> JBIterable<E> from(List<E> items) {
    return new JBIterable<>(items);
  }

  public <T> JBIterable<T> filter(Class<T> type) {
    // Filters into a new list at once, unlike the platform's JBIterable, which filters lazily as
    // it is iterated.
    return new JBIterable<>(items.stream().filter(type::isInstance).map(type::cast).toList());
  }

  /** The first item, or null. */
  public E first() {
    return items.isEmpty() ? null : items.get(0);
  }

  @Override
  public Iterator<E> iterator() {
    return items.iterator();
  }
}
