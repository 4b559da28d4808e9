package com.intellij.code.provenance.info

/**
 * @param timestamp -- the timestamp in milliseconds
 * @param durationMs -- the active edit duration from previous commit in milliseconds
 */
data class EditTime(
  val timestamp: Long,
  val durationMs: Long,
)
