/*
 * Holds one labelled navigation link: a display label plus the route string to open.
 */
package com.vellenex.app.core.nav

data class MainlineEntry(
    val label: String,
    val route: String
)
