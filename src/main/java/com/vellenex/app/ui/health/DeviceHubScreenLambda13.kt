/*
 * Bundles a context, toast callback, boolean state, device record and locator into a no-argument
 * callback; each invoke runs deviceHubScreenBody13 with exactly those values.
 */
package com.vellenex.app.ui.health

import android.content.Context

import androidx.compose.runtime.MutableState

import com.vellenex.app.ServiceLocator
import com.vellenex.app.domain.DeviceRecord

class DeviceHubScreenLambda13(val context: Context,val toast: (String) -> Unit,val state: MutableState<Boolean>,val record: DeviceRecord,val locator: ServiceLocator) : Function0<Unit> {

  override fun invoke() {
    return deviceHubScreenBody13(context, toast, state, record, locator)
  }
}
