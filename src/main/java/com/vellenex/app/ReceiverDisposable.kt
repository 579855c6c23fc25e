/*
 * Compose dispose result that unregisters the given broadcast receiver from the activity once the
 * owning effect is disposed.
 */
package com.vellenex.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

private class ReceiverDisposable(
    private val scope: DisposableEffectScope,
    private val activity: MainActivity,
    private val receiver: android.content.BroadcastReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        // Download-complete receiver; unregistering may fail and is ignored.
        runCatching { activity.unregisterReceiver(receiver) }
    }
}
