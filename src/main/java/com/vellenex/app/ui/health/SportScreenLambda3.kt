/*
 * Wraps the sport screen's column content as a composable lambda object. The constructor captures
 * the activity, device, select callback, title, action callback, locator, two mutable states and a
 * nullable index, and invoke forwards them in declaration order, followed by the scope, composer
 * and change mask, to sportScreenBody.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.ServiceLocator
import com.vellenex.app.domain.DailyActivity
import com.vellenex.app.domain.DeviceRecord

/** Column content of the sport screen; forwards the captured values to the screen body. */
class SportScreenContent(
    private val activity: DailyActivity,
    private val device: DeviceRecord,
    private val onSelect: (Any?) -> Any?,
    private val title: String,
    private val onAction: () -> Unit,
    private val locator: ServiceLocator,
    private val firstState: MutableState<*>,
    private val index: Int?,
    private val secondState: MutableState<*>,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Passes index through as given, including null.
        sportScreenBody(
            activity, device, onSelect, title, onAction, locator, firstState, index, secondState,
            scope, composer, changed
        )
    }
}
