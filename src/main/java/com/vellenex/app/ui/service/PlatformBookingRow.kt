/*
 * Immutable booking row of display texts and status, with a nullable entitlementId and a
 * fromServer flag.
 */
package com.vellenex.app.ui.service

data class PlatformBookingRow(
    val key: String,
    val title: String,
    val whenText: String,
    val whereText: String,
    val status: String,
    val entitlementId: String?,
    val fromServer: Boolean,
)
