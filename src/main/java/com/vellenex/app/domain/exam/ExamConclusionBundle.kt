package com.vellenex.app.domain.exam

/** 年检结论包 */
data class ExamConclusionBundle(
    val bundleId: String,
    val subjectId: String,
    val source: String,
    val examDate: String,
    val populationTags: List<String> = emptyList(),
    val indicators: List<ExamIndicator> = emptyList(),
    val summary: String = "",
    val pendingActions: List<String> = emptyList(),
    val constitutionTypes: List<String> = emptyList()
)
