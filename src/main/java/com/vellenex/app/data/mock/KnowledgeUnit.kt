/*
 * Immutable knowledge-unit record made of classification strings, a multi-entry summary, a next
 * action, reviewer and version metadata, and an integer readMinutes.
 */
package com.vellenex.app.data.mock

data class KnowledgeUnit(
    val id: String,
    val title: String,
    val category: String,
    val issueCode: String,
    val domain: String,
    val method: String,
    val stage: String,
    val summary: List<String>,
    val nextAction: String,
    val reviewer: String,
    val version: String,
    val readMinutes: Int,
)
