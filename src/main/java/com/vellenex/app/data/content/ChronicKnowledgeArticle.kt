/*
 * Holds one knowledge article for a pathway as immutable data: its body sections and references,
 * its review details, and three separate tag lists.
 */
package com.vellenex.app.data.content

/**
 * The last three fields have defaults, so callers may leave out related tasks, the next action and
 * the review note.
 */
data class ChronicKnowledgeArticle(
    val id: String,
    val pathwayId: String,
    val title: String,
    val subtitle: String,
    val category: String,
    val sections: List<KnowledgeSection>,
    val evidenceLevel: String,
    val references: List<KnowledgeReference>,
    val reviewer: String,
    val reviewedAt: String,
    val version: String,
    val status: String,
    val layerTags: List<String>,
    val domainTags: List<String>,
    val methodTags: List<String>,
    val relatedTaskIds: List<String> = emptyList(),
    val nextAction: String = "",
    val reviewNote: String = "依据公开指南整理，非个体化诊疗建议；涉及诊断与用药请进入专业流程。",
)
