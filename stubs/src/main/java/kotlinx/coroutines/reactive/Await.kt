// Stand-in for the coroutines library's Reactive Streams bridge (kotlinx.coroutines.reactive.awaitFirst).
package kotlinx.coroutines.reactive

import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** Subscribes, takes the first value and cancels the rest; an empty publisher throws NoSuchElementException. */
suspend fun <T> Publisher<T>.awaitFirst(): T = suspendCoroutine { continuation ->
  subscribe(object : Subscriber<T> {
    private lateinit var subscription: Subscription
    private var done = false

    override fun onSubscribe(s: Subscription) {
      subscription = s
      s.request(1)
    }

    override fun onNext(t: T) {
      if (done) return
      done = true
      subscription.cancel()
      continuation.resume(t)
    }

    override fun onError(t: Throwable) {
      if (done) return
      done = true
      continuation.resumeWithException(t)
    }

    override fun onComplete() = onError(NoSuchElementException("No value received via onNext for awaitFirst"))
  })
}
