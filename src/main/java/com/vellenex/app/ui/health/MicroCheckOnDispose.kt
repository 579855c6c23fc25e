/*
 * Runs as the cleanup of a Compose DisposableEffect: when the effect leaves composition or
 * restarts, it detaches the lifecycle observer and, if a device address is known and the
 * mini-checkup flag reads true, asks the domain to stop that checkup.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.vellenex.app.domain.DeviceDomain

class MicroCheckOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val currentDeviceMac: String?,
    private val scope: DisposableEffectScope,
    private val miniRunningDelegate: State<Boolean>,
    private val domain: DeviceDomain,
) : DisposableEffectResult {
    override fun dispose() {
        // Detaching the observer here stops it from receiving further lifecycle events after
        // disposal.
        lifecycleOwner.lifecycle.removeObserver(observer)
        // With a null address nothing is stopped, even while the flag is true.
        currentDeviceMac?.let { mac ->
            if (miniRunningDelegate.value) {
                // Stop a mini checkup that is still running; failures are ignored.
                runCatching { domain.stopMiniCheckup(mac) }
            }
        }
    }
}
