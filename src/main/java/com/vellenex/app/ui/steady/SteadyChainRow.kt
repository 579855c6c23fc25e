/*
 * One display row: title, badge, headline, explanation and navigation route.
 */
package com.vellenex.app.ui.steady

data class SteadyChainRow(
    val title: String,
    val badge: String,
    val headline: String,
    val why: String,
    val route: String,
)
