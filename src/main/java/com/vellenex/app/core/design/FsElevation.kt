/*
 * Fixed elevation steps in dp, rising from rest through hover to lift.
 */
package com.vellenex.app.core.design

import androidx.compose.ui.unit.dp

/** Elevation by role. */
object FsElevation {
    val rest = 1.dp
    val hover = 2.dp
    val lift = 8.dp
}
