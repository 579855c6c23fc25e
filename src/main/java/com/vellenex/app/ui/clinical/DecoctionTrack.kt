package com.vellenex.app.ui.clinical

/**
 * One step of a decoction track; isRisk is kept apart from the status text.
 */
private data class DecoctionTrack(
    val step: Int,
    val status: String,
    val isRisk: Boolean,
    val note: String,
)
