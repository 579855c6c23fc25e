/*
 * Groups a title with an ordered list of text lines, equal when both match.
 */
package com.vellenex.app.data.mock

data class AssistantSummaryCard(
    val title: String,
    val lines: List<String>,
)
