/*
 * Holds three string lists, a gongweiTasks count and a message text.
 */
package com.vellenex.app.domain.exam

data class ExamApplyResult(
    val focused: List<String>,
    val selfPlansStarted: List<String>,
    val followUpOnly: List<String>,
    val gongweiTasks: Int,
    val message: String,
)
