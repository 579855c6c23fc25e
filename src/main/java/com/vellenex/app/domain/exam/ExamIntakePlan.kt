/*
 * Groups intake actions with skipped tags and free-text notes into one plan.
 */
package com.vellenex.app.domain.exam

data class ExamIntakePlan(
    val actions: List<ExamIntakeAction>,
    val skippedTags: List<String>,
    val notes: List<String>,
)
