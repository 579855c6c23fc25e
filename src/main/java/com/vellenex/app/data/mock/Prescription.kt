/*
 * Holds one prescription as an immutable value: its source, patient, signing doctor, validity and
 * review states, allocation, item list and an integer amount.
 */
package com.vellenex.app.data.mock

/**
 * The encounter and the three timestamps may be null, and the timestamps are kept as plain strings
 * rather than parsed dates.
 */
data class Prescription(
    val id: String,
    val source: RxSource,
    val patientId: String,
    val encounterId: String?,
    val doctorName: String,
    val signedAt: String?,
    val issuedAt: String?,
    val validUntil: String?,
    val clinicalValidity: ClinicalValidity,
    val verificationStatus: VerificationStatus,
    val pharmacyReviewStatus: PharmacyReviewStatus,
    val reviewNote: String?,
    val allocation: RxAllocation,
    val tcmItems: List<TcmItem>,
    val amountFen: Int,
)
