/*
 * Request body that sets a ticket's status, with an optional subject id and note.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class TicketStatusRequest(
    @SerializedName("subject_id")
    val subjectId: String? = null,
    val status: String,
    val note: String? = null,
)
