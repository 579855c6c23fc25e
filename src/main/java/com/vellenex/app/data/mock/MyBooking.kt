/*
 * Describes one booking; `when` is backtick-quoted because it is a Kotlin keyword.
 */
package com.vellenex.app.data.mock

data class MyBooking(
    val id: String,
    val title: String,
    val `when`: String,
    val where: String,
    val status: String,
)
