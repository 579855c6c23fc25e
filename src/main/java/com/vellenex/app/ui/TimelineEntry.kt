package com.vellenex.app.ui

import com.vellenex.app.data.model.TaskSource
import com.vellenex.app.data.model.WuMethod

/**
 * UI 呈现模型。
 * * [planDose]    —— 计划剂量，缺省为 “—”。
 * * [actualDose]  —— 实测剂量，缺省为 “—”。
 * * [evidenceQuality] —— 证据质量，缺省为 “证据不足”。
 * * [deviation]   —— 偏差，可为空。
 * * [rxRef]       —— 处方引用，可为空。
 */
data class TimelineEntry(
    val id: String,
    val title: String,
    val method: WuMethod,
    val source: TaskSource,
    val at: String,
    val retro: Boolean,
    val note: String?,
    val planDose: String = "—",
    val actualDose: String = "—",
    val evidenceQuality: String = "证据不足",
    val deviation: String? = null,
    val rxRef: String? = null,
)
