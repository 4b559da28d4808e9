// Stand-in for the coroutines library's launch and CompletableDeferred (kotlinx.coroutines).
package kotlinx.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

/** Starts [block] through this scope's context (so its dispatcher runs it) and does not wait for it. */
fun CoroutineScope.launch(block: suspend CoroutineScope.() -> Unit) {
  block.startCoroutine(this, Continuation(coroutineContext) { it.getOrThrow() })
}

class CompletableDeferred<T> {
  private var result: Result<T>? = null
  private val waiters = mutableListOf<Continuation<T>>()

  fun complete(value: T): Boolean = finish(Result.success(value))

  fun completeExceptionally(exception: Throwable): Boolean = finish(Result.failure(exception))

  private fun finish(outcome: Result<T>): Boolean {
    val resumed = synchronized(this) {
      if (result != null) return false
      result = outcome
      waiters.toList().also { waiters.clear() }
    }
    resumed.forEach { it.resumeWith(outcome) }
    return true
  }

  suspend fun await(): T = suspendCoroutine { continuation ->
    val outcome = synchronized(this) { result.also { if (it == null) waiters += continuation } }
    if (outcome != null) continuation.resumeWith(outcome)
  }
}
