package com.vellenex.app.data.journey

/** 方案接受记录。 */
data class PlanAcceptance(
    val acceptanceId: String = "",
    val instanceId: String = "",
    val orderId: String = "",
    val subjectId: String = "",
    val version: String = "v1",
    val packageId: String = "",
    val packageName: String = "",
    val tierName: String = "",
    val pathwayId: String = "",
    val pathwayName: String = "",
    val totalFen: Int = 0,
    val components: List<AcceptedComponent> = emptyList(),
    val acceptedAtMillis: Long = 0L,
    val acceptedBy: String = "本人",
)
