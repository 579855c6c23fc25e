/*
 * Holds one message of a ticket thread; authorRole defaults to user, and createdAt stays a
 * nullable raw string.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class TicketMessageDto(
    @SerializedName("message_id") val messageId: String = "",
    @SerializedName("author_role") val authorRole: String = "user",
    val author: String = "",
    val body: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
)
