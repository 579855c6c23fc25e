package com.vellenex.app.data.model

/** Evidence summary item. */
data class EvidenceItem(
    val id: String = "",
    val subjectId: String? = null,
    val domain: Domain = Domain.H,
    val label: String = "",
    val value: String? = null,
    val unit: String? = null,
    val status: EvidenceStatus = EvidenceStatus.Unknown,
    val source: EvidenceSource = EvidenceSource.SelfReported,
    val confidence: EvidenceConfidence = EvidenceConfidence.SelfReported,
    val updatedAt: String = "",
    val note: String? = null,
    /** When the underlying event occurred. */
    val eventTime: String? = null,
    val confirmedBy: String? = null,
    val evidenceVersion: String? = null,
)
