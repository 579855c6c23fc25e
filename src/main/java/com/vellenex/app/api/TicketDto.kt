/*
 * Holds one ticket's summary as read from JSON, with @SerializedName mapping snake_case keys to
 * camelCase properties. Timestamps stay raw strings that may be null, and both overdue flags
 * default to false. Every parameter has a default, so keys missing from the payload leave values
 * such as priority P2 and status open.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class TicketDto(
    @SerializedName("ticket_id") val ticketId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val category: String = "",
    val priority: String = "P2",
    val title: String = "",
    val description: String = "",
    val status: String = "open",
    val assignee: String? = null,
    @SerializedName("first_response_due") val firstResponseDue: String? = null,
    @SerializedName("resolve_due") val resolveDue: String? = null,
    @SerializedName("first_responded_at") val firstRespondedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("closed_at") val closedAt: String? = null,
    @SerializedName("first_response_overdue") val firstResponseOverdue: Boolean = false,
    @SerializedName("resolve_overdue") val resolveOverdue: Boolean = false,
)
