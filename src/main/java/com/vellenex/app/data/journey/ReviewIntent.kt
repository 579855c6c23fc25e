package com.vellenex.app.data.journey

/** A buy recorded against a recommendation option. optionLabel is a display/CSV label, optionKey the stable referent. */
data class ReviewIntent(
    val id: String = "",
    val subjectId: String = "",
    val optionKey: String = "",
    val optionLabel: String = "",
    val createdAtMillis: Long = 0L
)
