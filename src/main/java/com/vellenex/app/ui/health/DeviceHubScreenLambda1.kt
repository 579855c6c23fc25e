/*
 * Holds a flag, two callbacks, an optional auto-measure config, an edit callback and two texts as
 * one composable content object with a ColumnScope receiver, so it can be passed where Compose
 * expects such a lambda.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

import com.vellenex.app.ble.AutoMeasureConfig

class DeviceHubScreenLambda1(val flag: Boolean,val onClick: () -> Unit,val config: AutoMeasureConfig?,val onRetry: () -> Unit,val onEdit: () -> Unit,val title: String,val subtitle: String) : Function3<ColumnScope, Composer?, Int, Unit> {

  /**
   * Keeps no state of its own; each call forwards the captured values, then scope, composer and
   * flags.
   */
  override fun invoke(scope: ColumnScope, composer: Composer?, changedFlags: Int) {
    return deviceHubScreenBody1(flag, onClick, config, onRetry, onEdit, title, subtitle, scope, composer, changedFlags)
  }
}
