/*
 * Immutable record of a labeled item with done flag, note, next text and route.
 */
package com.vellenex.app.ui

data class CheckItem(
    val label: String,
    val done: Boolean,
    val note: String,
    val next: String,
    val route: String,
)
