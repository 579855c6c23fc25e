/*
 * Describes a tool with five strings; the input schema is stored as unparsed text.
 */
package com.vellenex.app.data.mock

data class AssistantToolSpec(
    val id: String,
    val name: String,
    val purpose: String,
    val inputSchema: String,
    val permissionBoundary: String,
)
