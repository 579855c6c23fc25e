/*
 * Holds one device option's key, label, description and optional string-pair choices.
 */
package com.vellenex.app.ui.health

internal data class DeviceOptionSpec(
    val key: String,
    val label: String,
    val desc: String,
    val choices: List<Pair<String, String>> = emptyList(),
)
