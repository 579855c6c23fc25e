package com.vellenex.app.ui

/**
 * Internal, so the overview section in its own file can use it.
 */
internal data class FiveDimUi(
    val label: String,
    val value: String,
    val unit: String,
    val note: String,
    val available: Boolean,
)
