package com.vellenex.app.ui.journey

import com.vellenex.app.core.ui.FsTone

/**
 * Internal, so the timeline section in its own file can read it.
 */
internal data class FoundationStageNote(
    val text: String,
    val tone: FsTone,
)
