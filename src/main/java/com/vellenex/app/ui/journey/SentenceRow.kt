/*
 * Immutable row of four strings, including a label and a route, compared by value.
 */
package com.vellenex.app.ui.journey

data class SentenceRow(val k: String, val v: String, val toLabel: String, val route: String)
