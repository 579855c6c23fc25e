package com.vellenex.app.core.design

import androidx.compose.ui.unit.dp

/** 4dp-based spacing scale. */
object FsSpace {
    /**
     * Each step is a multiple of 4dp. pageH matches lg.
     */
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp

    /** Horizontal page padding. */
    val pageH = 16.dp
}
