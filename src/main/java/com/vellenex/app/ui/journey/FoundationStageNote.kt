package com.vellenex.app.ui.journey

import com.vellenex.app.core.ui.FsTone

/**
 * Private, so this note type is visible only inside this file.
 */
private data class FoundationStageNote(
    val text: String,
    val tone: FsTone,
)
