/*
 * Builds one completion summary per day for required tasks in active instances, oldest day first
 * and today last.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus

/**
 * 最近 [days] 天（含今天，时间序升序）的每日必做任务完成率。
 * 仅统计属于 [activeInstanceIds] 且 required 的任务。rate 为 null = 该日无「入选任务」。
 */
fun weekAdherenceOf(
    tasks: List<Task>,
    activeInstanceIds: Set<String>,
    nowMillis: Long,
    days: Int = 7,
): List<DayAdherence> {
    require(days > 0) { "days 必须大于 0" }
    // With days=7, ago runs from 6 to 0, so today comes last. Each date is reached by stepping
    // back in fixed 86,400,000 ms days.
    return (days - 1 downTo 0).map { ago ->
        val date = isoDate(nowMillis - ago * 86_400_000L)
        val required = tasks.filter {
            it.packageInstanceId in activeInstanceIds && it.scheduledDate == date && it.required
        }
        val done = required.count { it.status == TaskStatus.Done }
        // With 3 required tasks and 2 done, ratio is 2/3. A day with none gives null, which avoids
        // dividing by zero.
        DayAdherence(
            date = date,
            ratio = if (required.isEmpty()) null else done.toFloat() / required.size,
            done = done, total = required.size,
            isToday = ago == 0,
        )
    }
}
