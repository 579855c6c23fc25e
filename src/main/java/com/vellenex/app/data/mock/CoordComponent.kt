/*
 * Records one component's episode, relation, status and conflict impact, with every field
 * required.
 */
package com.vellenex.app.data.mock

data class CoordComponent(
    val id: String,
    val name: String,
    val episode: String,
    val relation: String,
    val status: ComponentStatus,
    val conflictImpact: String,
)
