/*
 * Sends a reschedule request for one appointment through ClinicBookingStore, reports the result
 * with a toast and closes on success. The saving-state callbacks wrap the whole request.
 */
package com.vellenex.app.ui.service

import com.vellenex.app.api.ApiError
import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.data.booking.ClinicBookingStore

internal suspend fun rescheduleSave(
    onSavingChange: (Boolean) -> Unit, api: VellenexApi, target: AppointmentDto,
    pickedDate: String, pickedTime: String, toast: (String) -> Unit, onClose: () -> Unit
) {
    // Saving is set to true before the suspending call and stays true until the request returns.
    onSavingChange(true)
    val result = ClinicBookingStore.reschedule(api, target.appointmentId, pickedDate, pickedTime)
    result.onSuccess { dto ->
        toast("已改期：${dto.date} ${dto.time}"); onClose()
    }
    // Only ApiError codes are matched. Any other exception, or an unknown code, gets the generic
    // message, which uses the error text, or a retry hint when that text is null.
    result.onFailure { e ->
        val message = when ((e as? ApiError)?.code) {
            "RESCHEDULE_WINDOW_PASSED" -> "距开始不足可改期时间，请联系客服或诊所"
            "SLOT_FULL" -> "该时段已被约满，请另选时段"
            else -> "改期失败：${e.message ?: "请稍后重试"}"
        }
        toast(message)
    }
    // This is reset after either branch, so on success it runs after onClose.
    onSavingChange(false)
}
