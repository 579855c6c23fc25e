/*
 * Bundles the domain, state holders, maps, items and device addresses so that a no-argument action
 * can call onStopMini and return its result.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.vellenex.app.domain.DeviceDomain

class MicroCheckStopAction(val domain: DeviceDomain, val state0: MutableState<*>, val state1: MutableState<*>, val state2: MutableState<*>, val state3: MutableState<*>, val map0: SnapshotStateMap<*, *>, val map1: SnapshotStateMap<*, *>, val items: List<*>, val mac: String, val macs: Set<*>, val connected: Boolean) : () -> Any? {
  /**
   * Every call passes the values captured at construction, so only the contents of the
   * MutableState holders can differ between calls.
   */
  public override fun invoke(): Any? = onStopMini(domain, state0, state1, state2, state3, map0, map1, items, mac, macs, connected)
}
