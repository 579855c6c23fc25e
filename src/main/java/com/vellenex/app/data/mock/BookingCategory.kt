/*
 * Top level of a category, then days, then slots, nesting through BookingDay entries.
 */
package com.vellenex.app.data.mock

data class BookingCategory(
    val id: String, val title: String, val provider: String,
    val desc: String, val days: List<BookingDay>
)
