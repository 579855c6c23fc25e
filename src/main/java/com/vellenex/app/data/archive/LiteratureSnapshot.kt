/*
 * Immutable record of one directory's archive load; every field except dir defaults, so a new
 * instance represents an unloaded, error-free, empty state.
 */
package com.vellenex.app.data.archive

data class LiteratureSnapshot(
    val dir: String,
    val loaded: Boolean = false,
    val entries: List<LiteratureEntry> = emptyList(),
    val byBook: Map<String, Int> = emptyMap(),
    val failedShards: List<Int> = emptyList(),
    val source: String = "",
    val sampledFrom: Int = 0,
    val error: Boolean = false,
)
