/*
 * Per-line edit time by index; excluded from human time unless overridden.
 */
package com.intellij.code.provenance.info

interface LineEditPaceInfo {
  val index: Int
  val totalEditMillis: Long
  val includeInHumanTime: Boolean get() = false
}
