/*
 * Immutable key, label and description for one assistant action level.
 */
package com.vellenex.app.data.mock

data class AssistantActionLevel(
    val key: String,
    val label: String,
    val desc: String
)
