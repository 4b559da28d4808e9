// Stand-in for the IDE's promises (org.jetbrains.concurrency), settled when made.
package org.jetbrains.concurrency

interface ObsolescentFunction<P, R> : Obsolescent {
  fun `fun`(param: P): R
}

/**
 * A class here, while the platform's Promise is an interface.
 */
class Promise<out T> internal constructor(internal val done: Boolean, private val value: T?) {
  fun get(): T? = value

  fun <R> then(f: ObsolescentFunction<in T, out R>): Promise<R> =
    if (done && !f.isObsolete) Promise(true, f.`fun`(value as T)) else Promise(false, null)

  fun <R> thenAsync(f: ObsolescentFunction<in T, Promise<R>>): Promise<R> =
    if (done && !f.isObsolete) f.`fun`(value as T) else Promise(false, null)
}

object Promises {
  fun <T> resolvedPromise(value: T): Promise<T> = Promise(true, value)

  fun <T> waitAll(promises: Collection<Promise<*>>, node: Obsolescent): Promise<List<T>> =
    if (node.isObsolete || !promises.all { it.done }) Promise(false, null) else Promise(true, promises.map { it.get() as T })
}
