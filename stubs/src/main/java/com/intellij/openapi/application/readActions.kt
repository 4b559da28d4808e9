// Stand-in for the IDE platform's read actions, run on the calling thread, which holds read access while one runs.
package com.intellij.openapi.application

private val readActionDepth = ThreadLocal.withInitial { 0 }

/** Whether the calling thread is inside a read action. */
val isReadAccessAllowed: Boolean get() = readActionDepth.get() > 0

fun <T> runReadAction(action: () -> T): T {
  readActionDepth.set(readActionDepth.get() + 1)
  try {
    return action()
  } finally {
    readActionDepth.set(readActionDepth.get() - 1)
  }
}

fun <T> runReadActionBlocking(action: () -> T): T = runReadAction(action)
