/*
 * Holds one chat entry as an immutable value; only id, role and text are required, and every other
 * field defaults to null, false or an empty list.
 */
package com.vellenex.app.data.mock

/**
 * Generated equality compares all twelve fields, so two messages with the same id but different
 * extras are not equal.
 */
data class ChatMessage(
    val id: String,
    val role: String,
    val text: String,
    val actionLevel: String? = null,
    val evidenceRefs: List<String> = emptyList(),
    val sourceNote: String? = null,
    val summaryCard: AssistantSummaryCard? = null,
    val rejectionCard: Boolean = false,
    val demoTasks: List<AssistantDemoTask> = emptyList(),
    val planDemo: AssistantPlanDemo? = null,
    val actions: List<AssistantAction> = emptyList(),
    val confidenceLabel: String? = null,
)
