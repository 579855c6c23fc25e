/*
 * Orders tasks so those with a clinicalRef come before those without.
 */
package com.vellenex.app.ui

import com.vellenex.app.data.model.Task

class TodayTasksScreenClinicalRefDescending : Comparator<Task> {
  override fun compare(a: Task, b: Task): Int {
    val a = a.clinicalRef != null
    val b = b.clinicalRef != null
    // Arguments are reversed because false sorts before true. If only a has a ref,
    // compareValues(false, true) is negative, so a comes first; ties return 0.
    return compareValues(b, a)
  }
}
