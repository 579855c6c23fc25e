package com.vellenex.app.data.journey

/** Marks that onboarding has been completed for a given subject. */
data class OnboardingRecord(
    val subjectId: String = "",
    val evidenceCount: Int = 0,
    val completedAtMillis: Long = 0L
)
