/*
 * Immutable value holding start and end strings, a night count and a state.
 */
package com.vellenex.app.ui

data class BaselineWindow(
    val start: String,
    val end: String,
    val nights: Int,
    val state: String,
)
