package com.vellenex.app.ui.health

import androidx.compose.ui.graphics.drawscope.DrawScope
import java.time.Instant

/**
 * Draw callback of the sleep stage section: captures the timeline data and hands the
 * actual drawing to the section's drawing function.
 */
class SleepDetailStagesDrawer(
    private val segments: List<*>,
    private val start: Instant,
    private val spanSeconds: Long,
    private val stageRows: Map<*, *>,
) : (DrawScope) -> Unit {
    /**
     * The captured values are fixed at construction, and every draw call reuses them unchanged.
     */
    override fun invoke(scope: DrawScope) {
        // Captured values go first, then the DrawScope last.
        drawSleepStageTimeline(segments, start, spanSeconds, stageRows, scope)
    }
}
