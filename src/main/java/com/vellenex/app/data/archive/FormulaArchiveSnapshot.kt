/*
 * Immutable formula archive state: entries, per-category counts, failed shard indexes, source
 * label and error flag.
 */
package com.vellenex.app.data.archive

data class FormulaArchiveSnapshot(
    val loaded: Boolean = false,
    val entries: List<FormulaEntry> = emptyList(),
    val byCategory: Map<String, Int> = emptyMap(),
    val failedShards: List<Int> = emptyList(),
    val source: String = "",
    val error: Boolean = false,
)
