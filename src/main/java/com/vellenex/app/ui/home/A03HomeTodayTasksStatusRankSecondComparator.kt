/*
 * Gives the same ordering as A03HomeTodayTasksStatusRankComparator: ascending by taskStatusRank
 * applied to each task's status.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.data.model.Task
import java.util.Comparator
import kotlin.comparisons.compareValues

class A03HomeTodayTasksStatusRankSecondComparator : Comparator<Task> {
  override fun compare(o1: Task, o2: Task): Int =
      compareValues(taskStatusRank(o1.status), taskStatusRank(o2.status))
}
