package com.vellenex.app.ui.clinical

import com.vellenex.app.core.ui.FsTone

/** An outcome of a review. */
data class ReviewOutcome(val key: String, val label: String, val text: String, val tone: FsTone)
