/*
 * Packs the device record, a bind callback, a toast, the locator, a rename callback, ten action
 * callbacks, context and five state holders into one ColumnScope content object for Compose.
 */
package com.vellenex.app.ui.health

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellenex.app.ServiceLocator
import com.vellenex.app.domain.DeviceRecord

/**
 * isConnected, status and isBusy are read-only State, while showDialog and showConfirm are
 * MutableState, so only the last two can be written by the body.
 */
class DeviceHubScreenLambda5(
    val record: DeviceRecord,
    val onBind: () -> Unit,
    val toast: (String) -> Unit,
    val locator: ServiceLocator,
    val onNameChange: (String) -> Unit,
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
    val context: Context,
    val isConnected: State<Boolean>,
    val status: State<String>,
    val isBusy: State<Boolean>,
    val showDialog: MutableState<Boolean>,
    val showConfirm: MutableState<Boolean>,
) : Function3<ColumnScope, Composer?, Int, Unit> {

  /**
   * Arguments must follow deviceHubScreenBody5's parameter order exactly; because ten of them
   * share the () -> Unit type, a swapped pair would still compile yet wire the wrong action.
   */
  override fun invoke(scope: ColumnScope, composer: Composer?, changedFlags: Int) {
    return deviceHubScreenBody5(record, onBind, toast, locator, onNameChange, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8, onAction9, onAction10, context, isConnected, status, isBusy, showDialog, showConfirm, scope, composer, changedFlags)
  }
}
