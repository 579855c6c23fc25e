/*
 * Holds a device record, eleven action callbacks and two captured ints as a composable content
 * object without a receiver, whose invoke forwards everything to deviceHubSettingsBody15.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composer

import com.vellenex.app.domain.DeviceRecord

class DeviceHubSettingsSectionLambda15(
    val record: DeviceRecord,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val onAction8: () -> Unit,
    val onAction9: () -> Unit,
    val onAction10: () -> Unit,
    val onAction11: () -> Unit,
    val changed: Int,
    val changedOther: Int,
) : Function2<Composer?, Int, Unit> {

  override fun invoke(composer: Composer?, changedFlags: Int) {
    // Order must match the body's parameters; the eleven same-typed callbacks would not catch a
    // swap at compile time.
    return deviceHubSettingsBody15(record, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8, onAction9, onAction10, onAction11, changed, changedOther, composer, changedFlags)
  }
}
