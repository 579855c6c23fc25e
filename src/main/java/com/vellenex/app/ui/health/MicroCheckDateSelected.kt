/*
 * Captures the screen's state holders, device addresses, connection flag and domain so that a date
 * callback taking one untyped argument can pass all of them, plus the chosen date, to
 * onDateSelected.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.vellenex.app.domain.DeviceDomain
import java.time.LocalDate

class MicroCheckDateSelected(val state0: MutableState<*>, val state1: MutableState<*>, val state2: MutableState<*>, val map0: SnapshotStateMap<*, *>, val map1: SnapshotStateMap<*, *>, val items: List<*>, val mac: String, val macs: Set<*>, val connected: Boolean, val domain: DeviceDomain, val state3: MutableState<*>, val state4: MutableState<*>, val state5: MutableState<*>) : (Any?) -> Any? {
  /**
   * Fields go to onDateSelected in constructor order. The argument must be a LocalDate, because a
   * null or any other type makes the cast throw before the call.
   */
  public override fun invoke(p1: Any?): Any? = onDateSelected(state0, state1, state2, map0, map1, items, mac, macs, connected, domain, state3, state4, state5, p1 as LocalDate)
}
