/*
 * Captures a text value, shared preferences, a device record, an action and two state holders as a
 * no-argument function. Calling it forwards them all to
 * DeviceHubSettingsSectionKt.deviceHubLambda43 and returns that result.
 */
package com.vellenex.app.ui.health

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.vellenex.app.domain.DeviceRecord

class DeviceHubSettingsSectionKtExternalSyntheticLambda43(
    @JvmField val text: String,
    @JvmField val preferences: SharedPreferences,
    @JvmField val record: DeviceRecord,
    @JvmField val action: Function0<*>,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return DeviceHubSettingsSectionKt.deviceHubLambda43(text, preferences, record, action, firstState,
            secondState)
    }
}
