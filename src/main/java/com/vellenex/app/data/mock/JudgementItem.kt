/*
 * Immutable judgement record holding text, a layer, a confidence, evidence and counter reference
 * ids, and a nullable promotedTo.
 */
package com.vellenex.app.data.mock

data class JudgementItem(
    val id: String,
    val layer: JudgementLayer,
    val text: String,
    val confidence: JudgementConfidence,
    val evidenceRefs: List<String>,
    val counterRefs: List<String>,
    val needProfessional: Boolean,
    val promotedTo: String?,
)
