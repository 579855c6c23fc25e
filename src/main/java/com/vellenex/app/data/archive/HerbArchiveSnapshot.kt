/*
 * Holds one immutable result of loading the herb archive; a no-argument instance gives the
 * unloaded, empty, error-free starting state.
 */
package com.vellenex.app.data.archive

data class HerbArchiveSnapshot(
    val loaded: Boolean = false,
    val entries: List<HerbEntry> = emptyList(),
    val byDept: Map<String, Int> = emptyMap(),
    val failedShards: List<Int> = emptyList(),
    val source: String = "",
    val error: Boolean = false,
)
