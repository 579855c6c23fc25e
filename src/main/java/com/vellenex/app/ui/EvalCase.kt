package com.vellenex.app.ui

/** One evaluation case, the standard it is checked against, and whether it passed. */
data class EvalCase(
    val name: String,
    val standard: String,
    val passed: Boolean,
)
