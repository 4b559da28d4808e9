// Stand-in for the browser protocol's remote object (org.jetbrains.wip.WipObject).
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

/**
 * Answers property lookups from a fixed map through already-resolved promises; an unknown name
 * throws.
 */
class WipObject(override val valueString: String?, private val properties: Map<String, Value>) : Value {
  override val type = ValueType.OBJECT

  fun getProperty(name: String): Promise<Value> = Promises.resolvedPromise(properties.getValue(name))
}
