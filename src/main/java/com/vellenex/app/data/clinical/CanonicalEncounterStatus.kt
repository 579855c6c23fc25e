package com.vellenex.app.data.clinical

/**
 * Translator for the platform core's EncounterStatus wire vocabulary: given the
 * server-provided `status` string, produce Vellenex's patient- and doctor-facing labels.
 */
enum class CanonicalEncounterStatus(
    /** The core platform's own status string, exactly as it appears on the wire. */
    val wire: String,
    /** Vellenex patient-facing equivalent. */
    val patientLabel: String,
    /** Vellenex doctor-facing equivalent. */
    val doctorLabel: String,
) {
    Submitted("submitted", "待接诊", "待接诊"),
    Accepted("accepted", "医师已接诊", "接诊中"),
    Signed("signed", "医案已签署", "已完成"),
    FollowUp("follow_up", "随访中", "随访中"),
    Closed("closed", "已完成", "已关闭"),
    Cancelled("cancelled", "已取消", "已取消"),
    Referred("referred", "已转诊", "已转诊"),
    /**
     * The blank wire value is skipped during matching, so Unknown is reached only as the fallback.
     */
    Unknown("", "处理中", "处理中");

    /**
     * Matching trims the input and ignores case, so " Signed " and "SIGNED" both give Signed.
     */
    companion object {
        /** Null, blank, or any value not mapped here falls back to [Unknown]. */
        fun fromWire(raw: String?): CanonicalEncounterStatus =
            entries.firstOrNull { it.wire.isNotBlank() && it.wire.equals(raw?.trim(), ignoreCase = true) }
                ?: Unknown
    }
}
