package com.vellenex.app.data.store

/** 案例的进展。 */
data class CaseProgress(
    val caseId: String = "",
    val subject: String = "",
    val goal: String = "",
    val stage: String = "",
    val status: String = "",
    val waiting: String = "",
    val nextAction: String = "",
)
