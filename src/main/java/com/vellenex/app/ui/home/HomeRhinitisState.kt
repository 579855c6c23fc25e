/*
 * Holds an instance id, a selected flag, and done and total counts.
 */
package com.vellenex.app.ui.home

data class HomeRhinitisState(
    val instanceId: String?,
    val selected: Boolean,
    val done: Int,
    val total: Int,
)
