/*
 * Pairs a sleep stage name with an Int min and a Compose Color.
 */
package com.vellenex.app.ui.health

import androidx.compose.ui.graphics.Color

data class SleepStage(val name: String, val min: Int, val color: Color)
