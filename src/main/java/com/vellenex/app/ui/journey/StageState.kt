package com.vellenex.app.ui.journey

/**
 * Journey stage-state model.
 */
data class StageState(
    val key: String,
    val status: String,
    val note: String,
    val evidenceRefs: List<String>,
    val waitReason: String? = null,
    val owner: String? = null,
)
