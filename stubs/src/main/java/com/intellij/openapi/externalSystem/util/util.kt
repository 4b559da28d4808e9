// Stand-in for the external system's utilities.
package com.intellij.openapi.externalSystem.util

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.Key

annotation class Order(val value: Int)

object ExternalSystemApiUtil {
  fun <T> findAll(parent: DataNode<*>, key: Key<T>) = parent.children.filter { it.key == key } as List<DataNode<T>>
}
