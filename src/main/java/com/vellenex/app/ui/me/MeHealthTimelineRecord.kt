/*
 * Immutable value of four strings and a Long, with generated equality and copy.
 */
package com.vellenex.app.ui.me

internal data class MeHealthTimelineRecord(
    val kind: String,
    val title: String,
    val detail: String,
    val atMillis: Long,
    val route: String
)
