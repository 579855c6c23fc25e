/*
 * Immutable record of one judgement run tying a subject and case to an algorithm, its versions,
 * inputs and items; the reviewer fields may be null.
 */
package com.vellenex.app.data.mock

data class AiJudgementRun(
    val id: String,
    val subjectId: String,
    val caseId: String,
    val algorithmId: String,
    val algorithmName: String,
    val modelVersion: String,
    val mappingRuleVersion: String,
    val channel: JudgementChannel,
    val runAt: String,
    val inputs: List<JudgementInput>,
    val items: List<JudgementItem>,
    val status: RunStatus,
    val reviewedBy: String?,
    val reviewedAt: String?,
    val needProfessional: Int
)
