// Stand-in for the coroutines library's scope and blocking builder (kotlinx.coroutines).
package kotlinx.coroutines

import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.startCoroutine

interface CoroutineScope {
  val coroutineContext: CoroutineContext
}

/** Runs [block] on this thread, resuming it here whenever another thread resumes it, and returns its result. */
fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T {
  val queue = LinkedBlockingQueue<Runnable>()
  var outcome: Result<T>? = null
  val context = object : ContinuationInterceptor {
    override val key get() = ContinuationInterceptor
    override fun <R> interceptContinuation(continuation: Continuation<R>): Continuation<R> = object : Continuation<R> {
      override val context get() = continuation.context
      override fun resumeWith(result: Result<R>) { queue.put(Runnable { continuation.resumeWith(result) }) }
    }
  }
  val scope = object : CoroutineScope { override val coroutineContext: CoroutineContext = context }
  block.startCoroutine(scope, Continuation(context) { outcome = it; queue.put(Runnable {}) })
  while (outcome == null) queue.take().run()
  return outcome!!.getOrThrow()
}

