/*
 * Describes one content review entry; status and risk are plain strings, not enums.
 */
package com.vellenex.app.data.mock

data class DisclosureContentReview(
    val id: String,
    val title: String,
    val channel: String,
    val status: String,
    val reviewer: String,
    val risk: String,
)
