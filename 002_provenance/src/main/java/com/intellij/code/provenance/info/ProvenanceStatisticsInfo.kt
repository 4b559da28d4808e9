/*
 * Bundles authorship changes, two Int-keyed per-line edit pace maps, and commit edit-time logs
 * that default to null.
 */
package com.intellij.code.provenance.info

data class ProvenanceStatisticsInfo(val authorshipInfo: ChangedAuthorshipInfo,
                                    val lineEditPaceInfo: Map<Int, LineEditPaceInfo>,
                                    val lineEditPaceInfoV1: Map<Int, LineEditPaceInfo>,
                                    val commitTimeLogs: List<EditTime>? = null)
