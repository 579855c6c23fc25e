package com.vellenex.app.data.clinical

import com.vellenex.app.data.mock.ConsultStatus

/**
 * Contract mapping between server encounter statuses and app-local ConsultStatus.
 */
object EncounterStatusContract {

    /**
     * Maps server status to canonical status.
     * Delegates to CanonicalEncounterStatus.
     */
    fun fromServer(raw: String?): CanonicalEncounterStatus =
        CanonicalEncounterStatus.fromWire(raw)

    /**
     * Maps canonical status to app-local ConsultStatus for UI state.
     */
    fun toConsultStatus(status: CanonicalEncounterStatus): ConsultStatus = when (status) {
        // With no else branch, a new CanonicalEncounterStatus will not compile until it is mapped
        // here.
        CanonicalEncounterStatus.Submitted -> ConsultStatus.Submitted
        CanonicalEncounterStatus.Accepted -> ConsultStatus.Consulting
        // Signed, FollowUp and Closed all become Completed, so the UI cannot tell them apart.
        CanonicalEncounterStatus.Signed,
        CanonicalEncounterStatus.FollowUp,
        CanonicalEncounterStatus.Closed -> ConsultStatus.Completed
        CanonicalEncounterStatus.Cancelled -> ConsultStatus.Cancelled
        CanonicalEncounterStatus.Referred -> ConsultStatus.Referred
        // Unrecognized server statuses are shown as awaiting consultation rather than failing.
        CanonicalEncounterStatus.Unknown -> ConsultStatus.Submitted
    }

    /**
     * Checks if a status is eligible for recording clinical records.
     */
    fun isEligible(status: CanonicalEncounterStatus): Boolean = when (status) {
        // Submitted, Cancelled, Referred and Unknown are not eligible.
        CanonicalEncounterStatus.Accepted,
        CanonicalEncounterStatus.Signed,
        CanonicalEncounterStatus.FollowUp,
        CanonicalEncounterStatus.Closed -> true
        else -> false
    }

    /**
     * Gets the patient-facing label for a server status.
     */
    fun patientLabel(raw: String?): String = fromServer(raw).patientLabel

    /**
     * Gets the patient-facing label for a ConsultStatus.
     */
    fun patientLabelOf(status: ConsultStatus): String = when (status) {
        // A new ConsultStatus needs a label here before this compiles.
        ConsultStatus.Submitted -> "待接诊"
        ConsultStatus.Consulting -> "医师已接诊"
        ConsultStatus.Completed -> "已完成"
        ConsultStatus.Referred -> "已转诊"
        ConsultStatus.Cancelled -> "已取消"
    }
}
