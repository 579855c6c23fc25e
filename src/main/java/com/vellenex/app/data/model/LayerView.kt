package com.vellenex.app.data.model

/**
 * Display snapshot of a body layer, with optional provenance and review metadata.
 */
data class LayerView(
    val layer: Layer = Layer.Zongshen,
    val userText: String = "",
    val proLabel: String? = null,
    val items: List<String> = emptyList(),
    val id: String? = null,
    val subjectId: String? = null,
    val episodeId: String? = null,
    val assessmentVersion: String? = null,
    val evidenceRefs: List<String>? = null,
    val sourceKind: LayerSourceKind? = null,
    val reviewStatus: ReviewStatus? = null,
    val validFrom: String? = null,
    val validTo: String? = null,
    val axisStatus: HypothesisStatus? = null,
    val counterRefs: List<String>? = null,
    val confounderRefs: List<String>? = null,
)
