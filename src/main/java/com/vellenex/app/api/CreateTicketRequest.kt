/*
 * Holds a new ticket's fields for Gson; only subjectId is renamed, to subject_id.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class CreateTicketRequest(
    @SerializedName("subject_id") val subjectId: String,
    val category: String,
    val priority: String,
    val title: String,
    val description: String
)
