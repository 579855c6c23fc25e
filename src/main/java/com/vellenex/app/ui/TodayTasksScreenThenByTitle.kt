/*
 * Adds a tie-breaker to another task comparator by comparing titles.
 */
package com.vellenex.app.ui

import com.vellenex.app.data.model.Task

class TodayTasksScreenThenByTitle(private val `$this_thenBy`: Comparator<Task>) :
    Comparator<Task> {
  override fun compare(a: Task, b: Task): Int {
    val previousCompare = `$this_thenBy`.compare(a, b)
    // Falls back to the natural order of title only when the earlier comparator reports a tie.
    return if (previousCompare != 0) previousCompare else compareValues(a.title, b.title)
  }
}
