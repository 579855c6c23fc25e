/*
 * Records one goal chosen for a subject, with pathway and selection time.
 */
package com.vellenex.app.data.journey

data class GoalSelection(
    val subjectId: String = "",
    val goalId: String = "",
    val title: String = "",
    val pathwayId: String = "",
    val selectedAtMillis: Long = 0L,
)
