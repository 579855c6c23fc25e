/*
 * Wraps a booking sheet item's title, subtitle, status, enabled flag and three click callbacks so
 * they can be passed as a function taking a ColumnScope, a Composer and an int.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.vellenex.app.domain.theory.SleepFoundationRegistry

class BookingSheetsItemLambda(
    val title: String, val onPrimary: () -> Unit, val onSecondary: () -> Unit,
    val onTertiary: () -> Unit, val subtitle: String, val enabled: Boolean,
    val status: SleepFoundationRegistry.FoundationStatus
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Passes the stored values unchanged, then the scope, composer and int received here, to
     * bookingSheetsItem.
     */
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        bookingSheetsItem(title, onPrimary, onSecondary, onTertiary, subtitle, enabled, status, p1, p2, p3)
    }
}
