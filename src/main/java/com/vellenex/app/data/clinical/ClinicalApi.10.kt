package com.vellenex.app.data.clinical

import org.json.JSONArray

// Nested data classes that hold remote message templates, outcome records and plan changes.
class ClinicalApi {

    data class RemoteMessageTemplate(
        val templateId: String,
        val role: String,
        val category: String,
        val title: String,
        val body: String
    )

    /**
     * Timestamps stay strings here; reportedAt is not parsed into a date type.
     */
    data class RemoteOutcome(
        val encounterId: String,
        val subjectId: String,
        val outcomeScore: Int,
        val outcomeNote: String,
        val adverseReaction: Boolean,
        val adverseDetail: String,
        val redFlag: Boolean,
        val reportedAt: String
    )

    /**
     * Only encounterId, changes, effectiveAt and ackAt may be null. copy() shares the same mutable
     * changes JSONArray instance, so editing one copy's array changes both.
     */
    data class RemotePlanChange(
        val changeId: String,
        val planId: String,
        val encounterId: String?,
        val fromVersion: Int,
        val toVersion: Int,
        val changes: JSONArray?,
        val effectiveAt: String?,
        val signedBy: String,
        val createdAt: String,
        val ackAt: String?
    )

}
