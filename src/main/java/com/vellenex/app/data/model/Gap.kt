/*
 * Holds one gap record: its kind and description, plus optional classification, evidence,
 * follow-up, budget, status and creation details that may each stay unset.
 */
package com.vellenex.app.data.model

/**
 * Every parameter has a default, so Gap() is an EvidenceGap with empty id and description and
 * every other field null.
 */
data class Gap(
    val id: String = "",
    val kind: GapKind = GapKind.EvidenceGap,
    val description: String = "",
    val domain: Domain? = null,
    val layer: Layer? = null,
    val evidenceRefs: List<String>? = null,
    val nextAction: String? = null,
    val noPurchaseAlternative: Boolean? = null,
    val existingItems: List<String>? = null,
    val professionalSuitability: String? = null,
    val budgetFen: Int? = null,
    val status: GapStatus? = null,
    val createdAt: String? = null
)
