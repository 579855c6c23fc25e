package com.vellenex.app.data.care

/** 单条反馈。 */
data class SenseFeedback(
    val id: String,
    val subjectId: String,
    val tone: SenseTone,
    val note: String,
    val atMillis: Long,
)
