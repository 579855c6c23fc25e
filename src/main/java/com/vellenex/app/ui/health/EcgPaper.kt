package com.vellenex.app.ui.health

/** Standard ECG paper: 25 mm/s, 10 mm/mV. */
object EcgPaper {
    /**
     * The baseline sits at 60% of the height, measured in these 80 small squares.
     */
    const val SMALL_SQUARES_Y = 80
    const val SPEED_MM_PER_SECOND = 25
    const val GAIN_MM_PER_MV = 10
    const val BASELINE_RATIO = 0.6f
}
