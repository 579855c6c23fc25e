package com.vellenex.app.data.model

/**
 * A plan task.
 *
 * The common fields every task has are non-null; the optional extras are nullable with defaults
 * so they don't break construction.
 */
data class Task(
    val id: String = "",
    val subjectId: String? = null,
    val title: String = "",
    val method: WuMethod = WuMethod.An,
    val timeWindow: TimeWindow = TimeWindow.Any,
    val required: Boolean = false,
    val durationMin: Int = 0,
    val basis: String = "",
    val status: TaskStatus = TaskStatus.Todo,
    val statusRaw: String = "",
    val source: TaskSource? = null,
    val origin: String = "",
    val evidenceNote: String? = null,
    val dependsOnSubOrderId: String? = null,
    val clinicalRef: ClinicalTaskRef? = null,

    // optional extras
    val layer: Layer? = null,
    val domain: Domain? = null,
    val supportingMethods: List<WuMethod>? = null,
    val frequency: String? = null,
    val responsibleRole: String? = null,
    val eligibility: String? = null,
    val outcomeMetrics: String? = null,
    val completionSchema: String? = null,
    val stopConditions: String? = null,
    val gapKind: GapKind? = null,
    val packageInstanceId: String? = null,

    // links (nullable)
    val orderId: String? = null,
    val scheduledDate: String? = null,
    val executedAtMillis: Long? = null,
    val requiresDevice: Boolean = false,
    val rxItemId: String? = null,
    val readonly: Boolean = false,
    val statusNote: String? = null,
    val readonlyReason: String? = null,
    val migrationNote: String? = null,
    val acceptanceId: String? = null,
    val planVersion: String? = null,
    val templateId: String? = null,
)
