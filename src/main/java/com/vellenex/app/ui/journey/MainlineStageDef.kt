/*
 * Immutable stage definition holding a key, an integer index, name, description and an ordered
 * list of string pairs.
 */
package com.vellenex.app.ui.journey

data class MainlineStageDef(
    val key: String,
    val index: Int,
    val name: String,
    val desc: String,
    val entries: List<Pair<String, String>>,
)
