package com.vellenex.app.domain.care

import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus

/**
 * 用药提醒确认：把就诊来源（clinicalRef 或医嘱 origin）的待执行用药任务就地确认已服·漏服·推迟。
 * 只读执行状态，不改方案、不调药。
 */
object MedReminderAck {

    /**
     * wire is the stored lowercase value, separate from the display label, so renaming a constant
     * or label leaves wire unchanged.
     */
    enum class Ack(val wire: String, val label: String) {
        Taken("taken", "已服"),
        Missed("missed", "漏服"),
        Snooze("snooze", "推迟"),
    }

    /**
     * 筛出可确认用药提醒的任务 = 就诊来源 + 非只读 + 待执行。
     * 只读派生，不改方案、不调药。
     */
    fun pendingMedTasks(tasks: List<Task>): List<Task> =
        tasks.filter { t ->
            (t.clinicalRef != null || t.origin == "doctor_order") && !t.readonly &&
                t.status == TaskStatus.Todo
        }
}
