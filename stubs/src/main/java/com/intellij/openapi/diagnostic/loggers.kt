// Stand-in for the IDE platform's logger accessors (com.intellij.openapi.diagnostic.logger).
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(javaClass)
