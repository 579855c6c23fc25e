/*
 * Holds five text values for one entry; only lockedHint may be null.
 */
package com.vellenex.app.ui.mall

internal data class CityCap(
    val title: String,
    val subtitle: String,
    val badge: String,
    val route: String,
    val lockedHint: String?
)
