package com.vellenex.app.data.clinical

class ClinicalApi(
    private val client: ApiClient,
) {
    /**
     * Fields with defaults may be left out when constructing. acceptedAt and signedAt have no
     * default, so callers must pass null explicitly when the value is absent.
     */
    data class RemoteEncounter(
        val id: String,
        val subjectId: String,
        val subjectName: String?,
        val doctorId: String?,
        val doctorName: String? = null,
        val doctorDept: String? = null,
        val doctorTitle: String? = null,
        val org: String,
        val orgTier: String = "",
        val status: String,
        val reason: String,
        val chiefComplaint: String = "",
        val presentIllness: String = "",
        val pastHistory: String = "",
        val medication: String = "",
        val questions: List<String> = emptyList(),
        val symptomDiary: String = "",
        val evidenceRefs: List<String>,
        val documents: List<String>,
        val diseaseId: String = "",
        val createdAt: String,
        val acceptedAt: String?,
        val signedAt: String?,
    )

    /**
     * Every field is a non-null String with no default, so each must be supplied. documents is a
     * single String here, unlike the List in RemoteEncounter.
     */
    data class FollowUpUpsert(
        val from: String,
        val to: String,
        val diagnosis: String,
        val advice: String,
        val reminders: String,
        val emergencyCriteria: String,
        val documents: String,
        val nextDate: String,
    )

    data class IcuDailyUpsert(
        val status: String,
        val dailyGoal: String,
        val risk: String,
        val vitalSigns: String,
        val neurologic: String,
        val respiratory: String,
        val circulation: String,
        val infection: String,
        val nutrition: String,
        val notifications: String,
    )

    data class NursingOrderUpsert(
        val text: String,
        val status: String,
        val riskLevel: String,
        val notifyDoctor: Boolean,
        val followUp: String,
    )

    /**
     * qty is held as a String, not a number, and only expiry and traceCode may be null.
     */
    data class RemoteDispensingItem(
        val drugName: String,
        val processing: String,
        val batchNo: String,
        val expiry: String?,
        val qty: String,
        val unit: String,
        val traceCode: String?,
    )
}
