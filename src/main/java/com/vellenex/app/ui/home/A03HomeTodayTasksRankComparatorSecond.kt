/*
 * Compares tasks exactly as A03HomeTodayTasksRankComparator does, in ascending order of
 * taskStatusRank.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.data.model.Task

// 按任务状态排序
internal class A03HomeTodayTasksRankComparatorSecond : Comparator<Task> {
    override fun compare(a: Task, b: Task): Int {
        return compareValues(taskStatusRank(a.status), taskStatusRank(b.status))
    }
}
