/*
 * Holds one event on a trend timeline.
 */
package com.vellenex.app.ui

/**
 * Date is kept as a String, and equality compares all three fields.
 */
data class TrendEvent(val date: String, val kind: EventKind, val label: String)
