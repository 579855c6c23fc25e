/*
 * Wraps the activity panel's column content as a composable lambda object. The constructor
 * captures the device, enabled flag, selected label, locator, callback and two states, and invoke
 * passes them on unchanged, followed by the column scope, composer and change mask, to
 * sportActivityPanelBody.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.domain.DeviceRecord

/** Column content of the activity panel; forwards the captured values to the panel body. */
class SportActivityPanelContent(
    private val device: DeviceRecord,
    private val enabled: Boolean,
    private val selectedLabel: String,
    private val locator: ServiceLocator,
    private val onAction: () -> Unit,
    private val liveState: State<*>,
    private val panelState: MutableState<*>,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Argument order must match sportActivityPanelBody's parameters, with the captured values
        // before the composable arguments.
        sportActivityPanelBody(
            device, enabled, selectedLabel, locator, onAction, liveState, panelState,
            scope, composer, changed
        )
    }
}
