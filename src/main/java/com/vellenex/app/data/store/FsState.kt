/*
 * Holds one immutable snapshot of app data in a single value: most collections stay as raw Gson
 * JsonElement trees, while sub-orders, tasks, cart items and case progress use typed models.
 * Changes are made by building a new instance, for example with the generated copy, rather than by
 * changing fields in place.
 */
package com.vellenex.app.data.store

import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task
import com.google.gson.JsonElement

/**
 * Every property has a default, so FsState() gives an empty state: lists start empty, and the
 * sleep trend, heart-rate trend, hardware evaluation and disclosure values start null, so readers
 * must handle null for those.
 */
data class FsState(
    val workOrders: List<JsonElement> = emptyList(),
    val orders: List<JsonElement> = emptyList(),
    val subOrders: List<SubOrder> = emptyList(),
    val bookings: List<JsonElement> = emptyList(),
    val consults: List<JsonElement> = emptyList(),
    val prescriptions: List<JsonElement> = emptyList(),
    val tasks: List<Task> = emptyList(),
    val cart: List<CartItem> = emptyList(),
    val caseProgress: List<CaseProgress> = emptyList(),
    val sleepWeekTrend: JsonElement? = null,
    val hrTrendData: JsonElement? = null,
    val conditionPathways: List<JsonElement> = emptyList(),
    val theoryModelVersions: List<JsonElement> = emptyList(),
    val mappingRuleList: List<JsonElement> = emptyList(),
    val algorithmAssetList: List<JsonElement> = emptyList(),
    val algorithmRunList: List<JsonElement> = emptyList(),
    val dataSourceList: List<JsonElement> = emptyList(),
    val dataQualityEventList: List<JsonElement> = emptyList(),
    val aiJudgementRunList: List<JsonElement> = emptyList(),
    val hardwareEvaluationData: JsonElement? = null,
    val recommendationList: List<JsonElement> = emptyList(),
    val reverseMetricList: List<JsonElement> = emptyList(),
    val journeyState: List<JsonElement> = emptyList(),
    val caseChainList: List<JsonElement> = emptyList(),
    val disclosure: JsonElement? = null,
)
