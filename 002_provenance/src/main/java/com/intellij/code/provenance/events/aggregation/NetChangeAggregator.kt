package com.intellij.code.provenance.events.aggregation

import kotlinx.coroutines.flow.Flow
import kotlin.time.Duration

/**
 * Buckets split only on idle gaps, so steady typing shorter than timeout apart keeps extending one
 * bucket with no upper length limit.
 */
interface NetChangeAggregator {

  /**
   * The following aggregates events into buckets.
   * The spec is that the first bucket will start with the timestamp of the first event that arrives. And each bucket will end once
   * no event has arrived within "timeout".
   *
   * Each bucket will have "timestampFrom" and "timestampTo" representing time buckets for the first event and the last event correspondingly within the group
   *
   * timestampFrom = 1
   * timeout = 100
   *
   *       event
   *        |
   * <----------------------------------------> First bucket
   * ..........a.b...c.d.............e.f.g....... events
   * .........1.2...3.4....5........6.7.8........ timestamps
   *               ^timestampTo  ^timestampFrom
   *
   * The previous bucket closes and a new bucket is opened every 100ms if no event arrives
   */
  fun aggregate(timeout: Duration): Flow<NetChangeInfo>

}
