/*
 * Maps a prescription review status string from the server to display labels, the same way
 * CanonicalEncounterStatus does for encounters.
 */
package com.vellenex.app.data.clinical

/**
 * Translator for the platform core's PrescriptionReviewStatus wire vocabulary.
 * Same role as [CanonicalEncounterStatus].
 */
enum class CanonicalRxReviewStatus(
    val wire: String,
    val patientLabel: String,
    val doctorLabel: String,
) {
    Pending("pending", "待审方", "待审方"),
    Approved("approved", "审方通过", "审方通过"),
    Returned("returned", "审方退回", "审方退回"),
    Rejected("rejected", "审方拒绝", "审方拒绝"),
    Unknown("", "审方处理中", "审方处理中");

    companion object {
        /**
         * Input is trimmed and matched ignoring case, so " Approved " gives Approved. The
         * isNotBlank check stops Unknown's empty wire from matching, so null, blank or unmatched
         * input falls back to Unknown.
         */
        fun fromWire(raw: String?): CanonicalRxReviewStatus =
            entries.firstOrNull { it.wire.isNotBlank() && it.wire.equals(raw?.trim(), ignoreCase = true) }
                ?: Unknown
    }
}
