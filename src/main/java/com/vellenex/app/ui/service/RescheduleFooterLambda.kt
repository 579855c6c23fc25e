/*
 * Bundles the reschedule footer's inputs into a function taking a composer and an int that calls
 * rescheduleFooter. The inputs are the appointment, slots, picked date and time, flags, API
 * client, coroutine scope, callbacks and two stored changed ints.
 */
package com.vellenex.app.ui.service

import androidx.compose.runtime.Composer
import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.api.VellenexApi
import kotlinx.coroutines.CoroutineScope

class RescheduleFooterLambda(
    val appointment: AppointmentDto,
    val slots: List<Any?>,
    val pickedDate: String,
    val pickedTime: String,
    val isBusy: Boolean,
    val canReschedule: Boolean,
    val api: VellenexApi,
    val scope: CoroutineScope,
    val onSavingChange: (Any?) -> Unit,
    val onClose: () -> Unit,
    val onDone: (Any?) -> Unit,
    val onToast: (Any?) -> Unit,
    val onBack: (Any?) -> Unit,
    val onPick: (Any?) -> Unit,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Unit> {

    /**
     * Both stored ints, changed and changed1, are passed before the composer and the incoming int,
     * so rescheduleFooter receives three ints in all.
     */
    override fun invoke(p1: Composer, p2: Int) {
        rescheduleFooter(
            appointment,
            slots,
            pickedDate,
            pickedTime,
            isBusy,
            canReschedule,
            api,
            scope,
            onSavingChange,
            onClose,
            onDone,
            onToast,
            onBack,
            onPick,
            changed,
            changed1,
            p1,
            p2
        )
    }
}
