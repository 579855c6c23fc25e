/*
 * Turns a medication-reminder acknowledgement into a journey check-in. Taken records a completed
 * check-in, Missed records an incomplete one with a missed-dose reason, and Snooze writes nothing
 * but still counts as success.
 */
package com.vellenex.app.domain.care

import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.data.journey.JourneyStore

object MedReminderActions {

    /** 将 ACK 写入路径打卡。 */
    fun apply(taskId: String, ack: MedReminderAck.Ack): Boolean {
        if (taskId.isBlank()) return false
        val ok = when (ack) {
            MedReminderAck.Ack.Taken -> JourneyStore.checkIn(
                taskId = taskId,
                done = true,
                evidenceQuality = "sufficient",
            )
            MedReminderAck.Ack.Missed -> JourneyStore.checkIn(
                taskId = taskId,
                done = false,
                reason = "漏服",
            )
            MedReminderAck.Ack.Snooze -> true
        }
        // Analytics fire only when the result is true, and the task id is cut to its first 24
        // characters.
        if (ok) {
            FsAnalytics.track(
                "med_reminder_ack",
                mapOf("ack" to ack.wire, "task_id" to taskId.take(24)),
            )
        }
        return ok
    }
}
