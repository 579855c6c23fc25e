/*
 * Holds everything onStartMini needs, including the onDone callback, so that a no-argument action
 * can start the micro checkup for the address in mac when it is invoked.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.vellenex.app.domain.DeviceDomain

class MicroCheckStartAction(val mac: String, val onDone: (Any?) -> Any?, val state0: MutableState<*>, val state1: MutableState<*>, val map0: SnapshotStateMap<*, *>, val map1: SnapshotStateMap<*, *>, val items: List<*>, val macs: Set<*>, val connected: Boolean, val domain: DeviceDomain, val state2: MutableState<*>, val state3: MutableState<*>, val state4: MutableState<*>, val state5: MutableState<*>) : () -> Any? {
  /**
   * Arguments are passed in constructor order, with mac and onDone first, so adding or reordering
   * a field means changing both lists together.
   */
  public override fun invoke(): Any? = onStartMini(mac, onDone, state0, state1, map0, map1, items, macs, connected, domain, state2, state3, state4, state5)
}
