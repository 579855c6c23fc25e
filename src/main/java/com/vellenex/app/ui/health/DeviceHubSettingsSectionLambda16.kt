/*
 * Carries what a settings section body needs (callbacks, a set of names, the locator, the device
 * record, shared preferences, context, an activity result launcher and six boolean states) as one
 * ColumnScope content object that forwards to deviceHubSettingsBody16.
 */
package com.vellenex.app.ui.health

import android.content.Context
import android.content.SharedPreferences

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import com.vellenex.app.ServiceLocator
import com.vellenex.app.domain.DeviceRecord

/**
 * The launcher takes a string array as input and yields a map from string to boolean; the
 * MutableState fields are shared by reference, so writes made in the body are visible to other
 * readers of those states.
 */
class DeviceHubSettingsSectionLambda16(
    val onAction1: () -> Unit,
    val flag: Boolean,
    val onAction2: () -> Unit,
    val names: Set<String>,
    val onAction3: () -> Unit,
    val locator: ServiceLocator,
    val record: DeviceRecord,
    val onNameChange: (String) -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val state1: MutableState<Boolean>,
    val preferences: SharedPreferences,
    val context: Context,
    val launcher: ManagedActivityResultLauncher<Array<String?>, Map<String?, Boolean>>,
    val state2: MutableState<Boolean>,
    val prefsState: MutableState<Boolean>,
    val state3: MutableState<Boolean>,
    val state4: MutableState<Boolean>,
    val state5: MutableState<Boolean>,
    val state6: MutableState<Boolean>,
) : Function3<ColumnScope, Composer?, Int, Unit> {

  override fun invoke(scope: ColumnScope, composer: Composer?, changedFlags: Int) {
    // Forwards in declaration order with scope, composer and changedFlags last; with so many
    // same-typed callbacks and boolean states, a reordering would still compile.
    return deviceHubSettingsBody16(onAction1, flag, onAction2, names, onAction3, locator, record, onNameChange, onAction4, onAction5, onAction6, state1, preferences, context, launcher, state2, prefsState, state3, state4, state5, state6, scope, composer, changedFlags)
  }
}
