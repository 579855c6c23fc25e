/*
 * Holds five text fields of a demo task; data class equality compares every field.
 */
package com.vellenex.app.data.mock

data class AssistantDemoTask(
    val id: String,
    val kind: String,
    val title: String,
    val detail: String,
    val basis: String,
)
