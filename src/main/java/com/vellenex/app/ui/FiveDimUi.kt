package com.vellenex.app.ui

/**
 * Private, so only code in this file can use it.
 */
private data class FiveDimUi(
    val label: String,
    val value: String,
    val unit: String,
    val note: String,
    val available: Boolean,
)
