package com.intellij.code.provenance.info

/**
 * Authorship of the changed lines that [ProvenanceStatisticsInfo] reports.
 */
interface ChangedAuthorshipInfo
