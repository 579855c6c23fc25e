/*
 * Keeps date and weekday as separate strings that nothing here checks against each other.
 */
package com.vellenex.app.data.mock

data class BookingDay(val date: String, val weekday: String, val slots: List<SlotCell>)
