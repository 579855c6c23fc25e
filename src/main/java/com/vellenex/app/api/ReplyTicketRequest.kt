/*
 * Ticket reply payload with a required body and an optional subject_id in snake_case.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class ReplyTicketRequest(
    @SerializedName("subject_id") val subjectId: String? = null,
    val body: String,
)
