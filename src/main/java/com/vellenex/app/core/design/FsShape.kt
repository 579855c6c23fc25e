package com.vellenex.app.core.design

import androidx.compose.ui.unit.dp

/** Corner radii. */
object FsShape {
    /** Controls, inputs, chips. */
    val control = 14.dp

    /** Cards & surfaces. */
    val card = 16.dp

    /** Larger panels. */
    val xl2 = 20.dp

    /** Sheets. */
    val sheet = 24.dp

    /** Chip / pill fallback. */
    val chip = 100.dp

    /** Corner fraction that gives a full pill. */
    val pillFraction = 0.5f
}
