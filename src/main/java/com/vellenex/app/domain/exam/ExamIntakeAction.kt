/*
 * Carries one disease-level intake step with its tier, action and reason as text.
 */
package com.vellenex.app.domain.exam

data class ExamIntakeAction(
    val diseaseId: String,
    val diseaseName: String,
    val tier: String,
    val action: String,
    val reason: String,
)
