/*
 * Cancellation request body; reason and force are both optional.
 */
package com.vellenex.app.api

data class CancelAppointmentRequest(
    val reason: String? = null,
    val force: Boolean? = null
)
