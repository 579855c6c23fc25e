/*
 * Immutable entry of title, subtitle and route, with an optional order id and focus callback.
 */
package com.vellenex.app.ui.service

data class HubPending(
    val title: String,
    val sub: String,
    val route: String,
    val orderId: String? = null,
    val focus: (() -> Unit)? = null,
)
