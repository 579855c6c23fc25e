package com.vellenex.app.data.journey

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.TimeWindow
import com.vellenex.app.data.model.WuMethod

/**
 * The editable blueprint for ONE care task.
 */
data class TaskTemplate(
    val title: String,
    val method: WuMethod,
    /** DEFAULT time-of-day for this task's grid cell. */
    val window: TimeWindow,
    val required: Boolean,
    val durationMin: Int,
    val basis: String,
    val requiresDevice: Boolean = false,
    val requiresDelivery: Boolean = false,
    /**
     * Assessment anchor for this task, or null for a care basic.
     */
    val layer: Layer? = null,
    val domain: Domain? = null,
    val gapKind: GapKind = GapKind.BehaviorGap,
    /**
     * Id of the treatment item this task re-enacts, or null.
     */
    val rxItemId: String? = null,
)
