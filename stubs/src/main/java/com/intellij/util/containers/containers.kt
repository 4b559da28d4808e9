// Stand-in for the IDE platform's collection extensions (com.intellij.util.containers.map2Array).
package com.intellij.util.containers

inline fun <T, reified R> Array<out T>.map2Array(transform: (T) -> R): Array<R> = Array(size) { transform(this[it]) }
