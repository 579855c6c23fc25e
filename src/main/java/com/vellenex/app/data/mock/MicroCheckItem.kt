/*
 * One metric reading for a check list, whose value may be null and whose note is optional.
 */
package com.vellenex.app.data.mock

import com.vellenex.app.data.model.DerivedKind

data class MicroCheckItem(
    val key: MetricKey,
    val name: String,
    val unit: String,
    val derivedKind: DerivedKind,
    val value: String?,
    val note: String? = null,
)
