/*
 * Shared helpers for the booking screens turn server status codes into Chinese labels and tones
 * and map foundation status to a label. They also complete month-day strings into full server
 * dates, read string fields from Gson objects and hold a fixed table placing each booking category
 * in the foundation health path. Only serverDate reads the clock; the rest are plain lookups.
 */
package com.vellenex.app.ui.service

import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.Locale

/**
 * 把 `MM-dd` 补全为服务端日期 `yyyy-MM-dd`（取今年，早于昨天则顺延到明年）；无法解析时原样返回。
 */
fun serverDate(md: String): String {
    // Input like "03-15" splits into two parts; a string with a year or any extra dash gives
    // another count and comes back unchanged.
    val parts = md.split("-")
    if (parts.size != 2) return md
    // A non-numeric month or day also returns the input as given.
    val month = parts[0].toIntOrNull() ?: return md
    val day = parts[1].toIntOrNull() ?: return md
    val today = LocalDate.now()
    // LocalDate.of throws on impossible dates such as 02-30 (or 02-29 in a non-leap year);
    // runCatching turns that into returning the input.
    var date = runCatching { LocalDate.of(today.year, month, day) }.getOrNull() ?: return md
    // Dates up to one day back stay in this year: if today is March 10, "03-09" keeps this year
    // but "03-08" moves to next year.
    if (date.isBefore(today.minusDays(1))) {
        date = date.plusYears(1)
    }
    // Locale.US keeps ASCII digits, and the fields are zero-padded, so month 3, day 5 end in
    // "-03-05".
    return String.format(Locale.US, "%04d-%02d-%02d", date.year, date.monthValue, date.dayOfMonth)
}

/**
 * 平台预约 status 英文枚举 → 中文（`completed|booked|cancelled`），其余原样返回。
 */
internal fun platformStatusLabel(status: String): String =
    when (status) {
        "completed" -> "已完成"
        "booked" -> "已预约"
        "cancelled" -> "已取消"
        else -> status
    }

/**
 * Takes the Chinese label, such as platformStatusLabel's output, not the English code; unmatched
 * labels get Neutral.
 */
internal fun bookingTone(status: String): FsTone =
    when (status) {
        "已预约" -> FsTone.Jade
        "候补中" -> FsTone.Gold
        else -> FsTone.Neutral
    }

/** 诊所预约 status 英文枚举 → 中文（`booked|checked_in|completed|cancelled|no_show`）。 */
internal fun clinicStatusLabel(status: String): String =
    when (status) {
        "completed" -> "已完成"
        "booked" -> "已预约"
        "checked_in" -> "已签到"
        "cancelled" -> "已取消"
        "no_show" -> "未到诊"
        else -> status
    }

/**
 * Unlike bookingTone, this takes the raw English code; "cancelled" and unknown codes fall to
 * Neutral.
 */
internal fun clinicStatusTone(status: String): FsTone =
    when (status) {
        "completed" -> FsTone.Success
        "booked" -> FsTone.Jade
        "checked_in" -> FsTone.Info
        "no_show" -> FsTone.Risk
        else -> FsTone.Neutral
    }

/**
 * 预约分类 id → 该服务在基础健康路径中的定位说明。
 */
internal val SERVICE_FOUNDATION_META: Map<String, ServiceFoundationMeta> =
    mapOf(
        "bk-opc" to
            ServiceFoundationMeta(
                role = ServiceFoundationRole.Foundation,
                label = "基础支持",
                suggestion = "优先预约：固定起床、咖啡因截止、睡眠环境与 2 周基础复盘都在此服务内执行。",
            ),
        "bk-device" to
            ServiceFoundationMeta(
                role = ServiceFoundationRole.Support,
                label = "基础评估支持",
                suggestion = "补齐睡眠时长、连续性与节律资料，供基础评估与复盘引用，不产生疾病处方。",
            ),
        "bk-followup" to
            ServiceFoundationMeta(
                role = ServiceFoundationRole.Disease,
                label = "疾病特异服务",
                suggestion = "疾病特异服务：不替代基础任务；基础健康未稳定时先咨询专业，可预约但不等于疾病处方启动或加量。",
            ),
        "bk-men-consult" to
            ServiceFoundationMeta(
                role = ServiceFoundationRole.Support,
                label = "专项方案确认",
                suggestion = "独立专项：先 1 对 1 确认目标、限制、预算与安全筛查；确认后再下单开通，不进入疾病路径加量。",
            ),
    )

/**
 * 读取 JSON 对象的字符串字段；非对象、缺 key 或值为 null 时返回空串。
 */
internal fun JsonElement.str(key: String): String = if (this is JsonObject && has(key) && !get(key).isJsonNull) get(key).asString else ""

/**
 * The when has no else branch, so any new FoundationStatus value stops this from compiling until
 * it is handled.
 */
internal fun diseaseFoundationLabel(status: SleepFoundationRegistry.FoundationStatus): String =
    when (status) {
        SleepFoundationRegistry.FoundationStatus.Green -> "基础稳定 · 可并行"
        SleepFoundationRegistry.FoundationStatus.Yellow -> "基础健康未稳定 · 先咨询专业"
        SleepFoundationRegistry.FoundationStatus.Red -> "先处理基础并转专业评估"
        SleepFoundationRegistry.FoundationStatus.Unknown -> "待评估 · 先补资料"
    }
