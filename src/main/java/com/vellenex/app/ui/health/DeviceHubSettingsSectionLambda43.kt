/*
 * Builds a no-argument callback holding a text, shared preferences, the device record, a
 * completion callback and two boolean states; each invoke hands them to deviceHubSettingsBody43.
 */
package com.vellenex.app.ui.health

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.vellenex.app.domain.DeviceRecord

class DeviceHubSettingsSectionLambda43(
    val text: String,
    val preferences: SharedPreferences,
    val record: DeviceRecord,
    val onDone: () -> Unit,
    val state: MutableState<Boolean>,
    val state1: MutableState<Boolean>,
) : Function0<Unit> {

  override fun invoke() {
    return deviceHubSettingsBody43(text, preferences, record, onDone, state, state1)
  }
}
