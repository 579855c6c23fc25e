package com.vellenex.app.ui.home

import com.vellenex.app.core.ui.FsTone

/**
 * A waiting item on the home screen: its [title], who it waits on ([owner]),
 * when it's [due], the [next] step, the [route] to act on it and its [tone].
 *
 * [focusOrderId] optionally names an order tied to the item.
 */
data class VerdictWait(
    val title: String,
    val owner: String,
    val due: String,
    val next: String,
    val route: String,
    val tone: FsTone,
    val focusOrderId: String? = null,
)
