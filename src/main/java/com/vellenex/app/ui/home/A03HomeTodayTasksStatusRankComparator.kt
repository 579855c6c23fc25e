/*
 * Sorts tasks ascending by the rank that taskStatusRank gives each task's status, so lower ranks
 * come first.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.data.model.Task
import java.util.Comparator
import kotlin.comparisons.compareValues

class A03HomeTodayTasksStatusRankComparator : Comparator<Task> {
  override fun compare(o1: Task, o2: Task): Int =
      compareValues(taskStatusRank(o1.status), taskStatusRank(o2.status))
}
