package com.vellenex.app.core.design

import androidx.compose.ui.graphics.Color

/**
 * Fixed device background colours.
 */
object FsDeviceTheme {
    /** Pale pink background. */
    val pinkBg = Color(0xFFFBE4EA)
    /** Near-black background. */
    val blackBg = Color(0xFF1B1B1B)
}
