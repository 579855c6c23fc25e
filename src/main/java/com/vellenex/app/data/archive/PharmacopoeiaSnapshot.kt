/*
 * Immutable pharmacopoeia load state: entries, source, fetch time and error flag, with defaults
 * meaning nothing loaded.
 */
package com.vellenex.app.data.archive

data class PharmacopoeiaSnapshot(
    val loaded: Boolean = false,
    val entries: List<PharmacopoeiaEntry> = emptyList(),
    val source: String = "",
    val fetchedAt: String = "",
    val error: Boolean = false
)
