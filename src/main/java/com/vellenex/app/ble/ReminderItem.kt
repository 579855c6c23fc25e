package com.vellenex.app.ble

/**
 * One reminder row: its kind, label, switch state, time window and interval.
 */
data class ReminderItem(
    val kind: String,
    val label: String,
    val open: Boolean,
    val start: String,
    val end: String,
    val interval: Int
)
