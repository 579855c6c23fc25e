/*
 * Packs twelve action callbacks, a toast and two captured ints into a composable content object
 * without a receiver, forwarding them to deviceHubScreenBody6.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composer

class DeviceHubScreenLambda6(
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
    val onAction12: () -> Unit,
    val toast: (String) -> Unit,
    val changed: Int,
    val changedOther: Int,
) : Function2<Composer?, Int, Unit> {

  override fun invoke(composer: Composer?, changedFlags: Int) {
    // changed and changedOther are fixed when the object is built, while changedFlags arrives
    // fresh on each call; the body receives both.
    return deviceHubScreenBody6(onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8, onAction9, onAction10, onAction11, onAction12, toast, changed, changedOther, composer, changedFlags)
  }
}
