/*
 * Immutable value grouping a label, a char string and a route string.
 */
package com.vellenex.app.ui.journey

data class ConceptEntry(val label: String, val char: String, val route: String)
