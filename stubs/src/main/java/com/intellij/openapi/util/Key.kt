// Stand-in for the IDE platform's user data Key.
package com.intellij.openapi.util

class Key<T>(name: String) {
  private val values = java.util.WeakHashMap<Any, T>()

  fun get(holder: Any): T? = values[holder]

  fun set(holder: Any, value: T) = values.put(holder, value)
}
