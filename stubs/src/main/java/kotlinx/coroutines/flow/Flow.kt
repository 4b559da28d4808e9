// Stand-in for the coroutines library's cold asynchronous stream (kotlinx.coroutines.flow.Flow).
package kotlinx.coroutines.flow

interface Flow<out T>
