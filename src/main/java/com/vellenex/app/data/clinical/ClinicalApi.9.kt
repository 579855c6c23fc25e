package com.vellenex.app.data.clinical

import org.json.JSONObject

// Nested data holder classes for remote events, exams, follow-ups and identity status.
class ClinicalApi {

    /**
     * Generated equals compares payload by reference because JSONObject does not override equals,
     * so separately parsed events with payloads never compare equal.
     */
    data class RemoteEvent(
        val id: String,
        val type: String,
        val title: String,
        val body: String,
        val createdAt: String,
        val payload: JSONObject? = null,
    )

    data class RemoteExam(
        val encounterId: String?,
        val fourExam: List<RemoteExamFour>,
        val hdeb: List<RemoteExamHdeb>,
        val savedAt: String?,
    )

    data class RemoteExamFour(
        val kind: String,
        val findings: List<String>,
        val qualityTone: String,
        val source: String,
        val capturedAt: String,
    )

    data class RemoteExamHdeb(
        val domain: String,
        val label: String,
        val value: String,
        val available: Boolean,
    )

    data class RemoteFollowUp(
        val taskId: String,
        val subjectId: String,
        val title: String,
        val method: String,
        val dueDate: String,
        val done: Boolean,
    )

    /**
     * Only reason may be omitted; verifiedAt, expiresAt and provider must be passed, even as null.
     */
    data class RemoteIdentityStatus(
        val verified: Boolean,
        val verifiedAt: String?,
        val expiresAt: String?,
        val provider: String?,
        val reason: String? = null,
    )
}
