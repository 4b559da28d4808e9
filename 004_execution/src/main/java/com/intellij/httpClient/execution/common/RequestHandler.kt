/*
 * Handlers for a request type T receive a RunContext holding the scope for the request's
 * coroutines and the listener for set cookies; the Suspending variant also executes requests,
 * returning a CommonClientResponse.
 */
package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.RestClientResponseListener
import kotlinx.coroutines.CoroutineScope

/** What a request handler returns. */
interface CommonClientResponse

interface RequestHandler<T> {
  fun prepareExecutionEnvironment(request: T, runContext: RunContext)

  interface Suspending<T> : RequestHandler<T> {
    suspend fun executeSuspend(request: T, runContext: RunContext): CommonClientResponse
  }
}

class RunContext(val requestExecutionScope: CoroutineScope, val listener: RestClientResponseListener)
