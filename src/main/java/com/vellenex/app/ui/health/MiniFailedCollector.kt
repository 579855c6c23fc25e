/*
 * Each event emitted into the flow runs the check once. This collector only ever sets the flag to
 * true and never clears it.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.MutableState
import com.vellenex.app.ble.VendorEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * 微体检失败检测：收听失败事件（VendorEvent.Error 的 op 含 mini/checkup）。
 */
internal class MiniFailedCollector(private val miniFailed: MutableState<Boolean>) : FlowCollector<VendorEvent> {
  public override suspend fun emit(value: VendorEvent): Unit {
    if (value is VendorEvent.Error) {
      // Matching is a case-insensitive substring test, so an op such as "MiniStart" or
      // "runCheckup" counts. Non-Error events and other ops leave the flag untouched.
      if (value.op.contains(other = "mini", ignoreCase = true) || value.op.contains(other = "checkup", ignoreCase = true)) setMiniFailed(miniFailed, true)
    }
  }
}
