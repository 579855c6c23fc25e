/*
 * Bundles today's task lists, required-task progress and a low-adherence flag into one immutable
 * value for the home screen.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.data.model.Task

data class HomeTodayTaskState(
    val allTodayTasks: List<Task>,
    val todayTasks: List<Task>,
    val requiredTasks: List<Task>,
    val requiredDone: Int,
    val pendingRequired: List<Task>,
    val lowAdherence: Boolean
)
