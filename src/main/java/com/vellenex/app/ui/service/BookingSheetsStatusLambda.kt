/*
 * Holds the arguments for bookingSheetsStatus, including a selected flag and a stored changed int,
 * as a function taking a composer and an int.
 */
package com.vellenex.app.ui.service

import androidx.compose.runtime.Composer
import com.vellenex.app.domain.theory.SleepFoundationRegistry

class BookingSheetsStatusLambda(
    val enabled: Boolean, val title: String, val subtitle: String, val status: SleepFoundationRegistry.FoundationStatus,
    val selected: Boolean, val onPrimary: () -> Unit, val onSecondary: () -> Unit, val onTertiary: () -> Unit,
    val changed: Int
) : Function2<Composer, Int, Unit> {

    /**
     * The stored changed value comes before the composer and the int received here, so
     * bookingSheetsStatus gets both ints.
     */
    override fun invoke(p1: Composer, p2: Int) {
        bookingSheetsStatus(
            enabled, title, subtitle, status, selected, onPrimary, onSecondary, onTertiary, changed, p1, p2
        )
    }
}
