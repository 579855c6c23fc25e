package com.vellenex.app.data.clinical

import org.json.JSONObject

class ClinicalApi {

    /**
     * Missing keys become empty strings rather than failing the parse; only note is turned into
     * null.
     */
    private fun parseRxOrder(json: JSONObject): RemoteRxOrder {
        return RemoteRxOrder(
            orderId = json.optString("order_id"),
            prescriptionId = json.optString("prescription_id"),
            subjectId = json.optString("subject_id"),
            addressText = json.optString("address_text"),
            status = json.optString("status"),
            // A blank note is treated as no note at all
            note = json.optString("note").ifBlank { null },
            createdAt = json.optString("created_at"),
            updatedAt = json.optString("updated_at")
        )
    }

    /**
     * Payload is null when the key is absent or not a JSON object; every other field falls back to
     * an empty string.
     */
    private fun parseEvent(json: JSONObject): RemoteEvent {
        return RemoteEvent(
            eventId = json.optString("event_id"),
            type = json.optString("type"),
            title = json.optString("title"),
            body = json.optString("body"),
            createdAt = json.optString("created_at"),
            payload = json.optJSONObject("payload")
        )
    }

    /**
     * This subclasses IllegalStateException, so handlers catching that type also catch this one.
     */
    class FeatureUnavailableException(message: String) : IllegalStateException(message)

    data class RemoteAdvice(
        val adviceId: String,
        val encounterId: String,
        val subjectId: String,
        val doctorId: String,
        val body: String,
        val summary: String,
        val createdAt: String,
        val ackAt: String?,
        val ackBy: String?
    )

    data class RemoteAttachment(
        val id: String,
        val encounterId: String,
        val name: String,
        val mime: String,
        val size: Int,
        val createdAt: String
    )

    data class RemoteCareMessage(
        val messageId: String,
        val senderRole: String,
        val messageType: String,
        val templateId: String = "",
        val body: String,
        val createdAt: String,
        val readAt: String? = null
    )

    /**
     * Unless passed, unreadCount is 0 and lastMessageAt is null.
     */
    data class RemoteCareThread(
        val threadId: String,
        val encounterId: String,
        val unreadCount: Int = 0,
        val lastMessageAt: String? = null,
        val messages: List<RemoteCareMessage>
    )

}
