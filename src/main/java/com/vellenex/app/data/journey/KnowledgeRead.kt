package com.vellenex.app.data.journey

/** Records when a knowledge article was opened. */
data class KnowledgeRead(
    val subjectId: String = "",
    val articleId: String = "",
    val title: String = "",
    val entrySource: String = "",
    val atMillis: Long = 0L
)
