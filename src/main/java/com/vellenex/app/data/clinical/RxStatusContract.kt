package com.vellenex.app.data.clinical

import com.vellenex.app.data.mock.PharmacyReviewStatus

/**
 * Maps the server's prescription review status to [CanonicalRxReviewStatus] and to the
 * mock [PharmacyReviewStatus], and provides the labels shown for them.
 */
object RxStatusContract {
    fun fromServer(raw: String?): CanonicalRxReviewStatus = CanonicalRxReviewStatus.fromWire(raw)

    /**
     * This when is exhaustive, so adding a CanonicalRxReviewStatus value fails compilation until
     * it is mapped here.
     */
    fun toPharmacyReviewStatus(status: CanonicalRxReviewStatus): PharmacyReviewStatus = when (status) {
        CanonicalRxReviewStatus.Approved -> PharmacyReviewStatus.Approved
        CanonicalRxReviewStatus.Returned -> PharmacyReviewStatus.Returned
        CanonicalRxReviewStatus.Rejected -> PharmacyReviewStatus.Rejected
        CanonicalRxReviewStatus.Pending -> PharmacyReviewStatus.Pending
        // Unrecognised server values are treated as still pending.
        CanonicalRxReviewStatus.Unknown -> PharmacyReviewStatus.Pending
    }

    /** Patient-facing label for a raw server status. */
    fun patientLabel(raw: String?): String = fromServer(raw).patientLabel

    /** Chip label for a mock review status. */
    fun chipLabelOf(status: PharmacyReviewStatus): String = when (status) {
        // Adding a PharmacyReviewStatus value requires a new label here and in patientLabelOf.
        PharmacyReviewStatus.Pending -> "审方：待审方"
        PharmacyReviewStatus.Approved -> "审方：通过"
        PharmacyReviewStatus.Returned -> "审方：退回"
        PharmacyReviewStatus.Rejected -> "审方：拒绝"
    }

    /** Patient-facing label for a mock review status, taken from [CanonicalRxReviewStatus]. */
    fun patientLabelOf(status: PharmacyReviewStatus): String = when (status) {
        // Unknown's label is never produced here, because a mock status only exists for the four
        // known states.
        PharmacyReviewStatus.Pending -> CanonicalRxReviewStatus.Pending.patientLabel
        PharmacyReviewStatus.Approved -> CanonicalRxReviewStatus.Approved.patientLabel
        PharmacyReviewStatus.Returned -> CanonicalRxReviewStatus.Returned.patientLabel
        PharmacyReviewStatus.Rejected -> CanonicalRxReviewStatus.Rejected.patientLabel
    }
}
