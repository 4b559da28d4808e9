/*
 * Holds one aggregated bucket of document edits: its time span and inserted and deleted character
 * counts per change kind.
 */
package com.intellij.code.provenance.events.aggregation

import com.intellij.code.provenance.DocumentChangesKind

data class NetChangeInfo(val timestampFrom: Long,
                         val timestampTo: Long,
                         val counts: Map<DocumentChangesKind, CharacterInfo>) {

  data class CharacterInfo(val inserted: Int, val deleted: Int)
}
