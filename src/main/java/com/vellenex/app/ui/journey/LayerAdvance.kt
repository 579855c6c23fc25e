package com.vellenex.app.ui.journey

import com.vellenex.app.core.ui.FsTone

/**
 * Equality and hashing include tone, so equal labels with different tones differ.
 */
data class LayerAdvance(val label: String, val tone: FsTone)
