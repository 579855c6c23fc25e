/*
 * Adds a tie-breaker to another task comparator, using the task's method enum.
 */
package com.vellenex.app.ui

import com.vellenex.app.data.model.Task

class TodayTasksScreenThenByMethod(private val `$this_thenBy`: Comparator<Task>) :
    Comparator<Task> {
  override fun compare(a: Task, b: Task): Int {
    val previousCompare = `$this_thenBy`.compare(a, b)
    // Runs only when the earlier comparator returns 0. Two tasks that both have a clinicalRef are
    // then ordered by the enum's declaration order.
    return if (previousCompare != 0) previousCompare else compareValues(a.method.ordinal,
        b.method.ordinal)
  }
}
