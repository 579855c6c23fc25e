/*
 * Immutable display value for one labelled slot, allowing a null value, override text and a metric
 * reference.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.data.content.MetricReference

data class RecentSlot(
    val label: String,
    val value: String?,
    val caption: String,
    val unsupported: Boolean = false,
    val valueTextOverride: String? = null,
    val reference: MetricReference? = null,
)
