/*
 * Serves as the cleanup result of a DisposableEffect. When the effect leaves composition or
 * restarts, dispose detaches the lifecycle observer, then asks the domain to stop the current
 * device's micro checkup if one is still running.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.vellenex.app.domain.DeviceDomain

/** 释放时移除生命周期观察者；若微体检仍在进行，则停止当前设备的测试。 */
class MiniStopDisposable(val lifecycleOwner: LifecycleOwner, val observer: LifecycleEventObserver, val currentDeviceMac: String?, val scope: DisposableEffectScope, val miniRunning: State<Boolean>, val domain: DeviceDomain) : DisposableEffectResult {
  public override fun dispose(): Unit {
    lifecycleOwner.lifecycle.removeObserver(observer = observer)
    // A null currentDeviceMac skips the stop. runCatching swallows any exception from
    // stopMiniCheckup so disposal still completes.
    if (currentDeviceMac != null && isMiniRunning(miniRunning)) runCatching {
      domain.stopMiniCheckup(currentDeviceMac)
    }
  }
}
