// Stand-in for the IDE platform's read actions, run on the calling thread.
package com.intellij.openapi.application

fun <T> runReadAction(action: () -> T): T = action()

fun <T> runReadActionBlocking(action: () -> T): T = action()
