/*
 * Captures the inputs for rescheduleContent: the appointment, available slots, picked date and
 * time, busy and permission flags, a coroutine scope, the API client, and callbacks for back,
 * pick, saving, done, toast and close. When invoked with a ColumnScope, it hands all of them to
 * rescheduleContent, which also receives the scope and API client.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.api.VellenexApi
import kotlinx.coroutines.CoroutineScope

class RescheduleContentLambda(
    val appointment: AppointmentDto,
    val slots: List<Any?>,
    val canReschedule: Boolean,
    val onBack: () -> Unit,
    val onPick: (Any?) -> Unit,
    val isBusy: Boolean,
    val pickedDate: String,
    val pickedTime: String,
    val scope: CoroutineScope,
    val onSavingChange: (Any?) -> Unit,
    val api: VellenexApi,
    val onDone: (Any?) -> Unit,
    val onToast: (Any?) -> Unit,
    val onClose: (Any?) -> Unit
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Arguments keep the constructor order, with the column scope, composer and int added last.
     * Any change to the field order here has to match the parameter list of rescheduleContent.
     */
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        rescheduleContent(
            appointment,
            slots,
            canReschedule,
            onBack,
            onPick,
            isBusy,
            pickedDate,
            pickedTime,
            scope,
            onSavingChange,
            api,
            onDone,
            onToast,
            onClose,
            p1,
            p2,
            p3
        )
    }
}
