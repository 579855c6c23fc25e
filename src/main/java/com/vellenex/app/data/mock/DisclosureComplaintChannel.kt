package com.vellenex.app.data.mock

/**
 * Equality compares name, desc and to, so a null and a given to differ.
 */
data class DisclosureComplaintChannel(
    val name: String,
    val desc: String,
    /** Optional target of the channel; null when none is given. */
    val to: String? = null,
)
