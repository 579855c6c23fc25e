/*
 * Orders tasks in ascending order of the rank that taskStatusRank gives each task's status.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.data.model.Task

internal class A03HomeTodayTasksRankComparator : Comparator<Task> {
    override fun compare(a: Task, b: Task): Int {
        return compareValues(taskStatusRank(a.status), taskStatusRank(b.status))
    }
}
