package com.vellenex.app.ui.family

// A labelled entry that leads to [route].
private data class ElderEntry(
    val glyph: String,
    val label: String,
    val hint: String,
    val route: String,
)
