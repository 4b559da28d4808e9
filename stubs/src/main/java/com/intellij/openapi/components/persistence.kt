// Stand-in for the IDE platform's persistent settings state (com.intellij.openapi.components).
package com.intellij.openapi.components

import kotlin.properties.ReadOnlyProperty

enum class RoamingType { DISABLED }

enum class SettingsCategory { TOOLS }

annotation class Storage(val value: String, val roamingType: RoamingType)

annotation class State(val name: String, val storages: Array<Storage>, val category: SettingsCategory)

/** Settings state whose properties are declared by delegation. */
abstract class BaseState {
  protected fun <K : Any, V : Any> map(): ReadOnlyProperty<BaseState, MutableMap<K, V>> {
    val map = LinkedHashMap<K, V>()
    return ReadOnlyProperty { _, _ -> map }
  }
}

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) {
  val state: T = initialState
}
