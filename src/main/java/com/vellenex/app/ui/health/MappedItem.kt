package com.vellenex.app.ui.health

/** One catalog entry with its model points and pathways. */
data class MappedItem(
    val id: String,
    val group: String,
    val legalClass: String,
    val fit: String,
    val points: List<ModelPoint>,
    val pathways: List<String>,
)
