/*
 * Immutable holder pairing a method-to-action map with a device string.
 */
package com.vellenex.app.data.tcm

internal data class CategoryTemplate(
    val h: String,
    val d: String,
    val methodActions: Map<String, String>,
    val device: String,
)
