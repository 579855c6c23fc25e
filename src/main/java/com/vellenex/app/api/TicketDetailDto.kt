package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** Summary fields plus the conversation thread. */
data class TicketDetailDto(
    @SerializedName("ticket_id") val ticketId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val category: String = "",
    val priority: String = "P2",
    val title: String = "",
    val description: String = "",
    val status: String = "open",
    val assignee: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    val messages: List<TicketMessageDto> = emptyList(),
)
