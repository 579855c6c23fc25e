/*
 * Immutable step record whose current and paused flags default false and note defaults null.
 */
package com.vellenex.app.data.mock

data class FulfillStep(
    val label: String,
    val at: String,
    val done: Boolean,
    val current: Boolean = false,
    val paused: Boolean = false,
    val note: String? = null,
)
