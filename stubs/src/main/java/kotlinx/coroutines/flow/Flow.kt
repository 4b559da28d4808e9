// Stand-in for the coroutines library's cold asynchronous stream (kotlinx.coroutines.flow.Flow).
package kotlinx.coroutines.flow

fun interface FlowCollector<in T> {
  suspend fun emit(value: T)
}

interface Flow<out T> {
  suspend fun collect(collector: FlowCollector<T>)
}
