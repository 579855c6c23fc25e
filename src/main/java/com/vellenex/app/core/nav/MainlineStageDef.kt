/*
 * Describes one mainline stage statically: its key, 1-based position, display texts and entry
 * links.
 */
package com.vellenex.app.core.nav

data class MainlineStageDef(
    val key: MainlineStageKey,
    val index: Int,
    val name: String,
    val desc: String,
    val domain: String,
    val input: String,
    val output: String,
    val owner: String,
    val entries: List<MainlineEntry>
)
