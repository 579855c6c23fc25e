/*
 * Groups a condition's name, status, points, item ids and package count.
 */
package com.vellenex.app.ui.health

data class MappedCondition(
    val id: String,
    val name: String,
    val statusLabel: String,
    val points: List<ModelPoint>,
    val itemIds: List<String>,
    val packageCount: Int,
)
