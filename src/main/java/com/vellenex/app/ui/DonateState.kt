package com.vellenex.app.ui

/** State of a donate flow; recipientId is null until a recipient is set. */
data class DonateState(
    val id: String,
    val name: String,
    val step: DonateStep,
    val recipientId: String?,
)
