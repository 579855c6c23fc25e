/*
 * Immutable invoice record with an id, period text, status string and an integer amountFen.
 */
package com.vellenex.app.data.mock

data class GroupInvoice(
    val id: String,
    val period: String,
    val amountFen: Int,
    val status: String,
)
