/*
 * Compose dispose result that stops the ringtone and cancels vibration when the effect is
 * disposed; either may be null.
 */
package com.vellenex.app

import android.media.Ringtone
import android.os.Vibrator
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

private class PhoneFindStopper(
    private val scope: DisposableEffectScope,
    private val ringtone: Ringtone?,
    private val vibrator: Vibrator?,
) : DisposableEffectResult {
    override fun dispose() {
        // Separate runCatching blocks keep a ringtone failure from skipping the vibrator cancel.
        runCatching { ringtone?.stop() }
        runCatching { vibrator?.cancel() }
    }
}
