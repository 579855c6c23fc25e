/*
 * Pairs a title and a single requirement string with an ordered list of change lines.
 */
package com.vellenex.app.data.mock

data class AssistantPlanDemo(
    val title: String,
    val changes: List<String>,
    val requires: String,
)
