/*
 * Holds one numbered stop: title, talk text and a non-null route string.
 */
package com.vellenex.app.ui.demo

data class TheoryStop(
    val index: Int,
    val title: String,
    val talk: String,
    val route: String,
)
