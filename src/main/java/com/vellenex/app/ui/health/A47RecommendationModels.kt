/*
 * Holds the recommendation discipline text, the rule and effect texts for each sleep-foundation
 * status, and stateless helpers. The helpers turn fit, gap-type and instance-status codes into
 * labels, tones and sort ranks, and format prices. Each helper is a plain when or regex over its
 * input, so unlisted codes fall to a default instead of failing.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/** Shared recommendation disciplines, surfaced verbatim. */
const val RECOMMENDATION_DISCIPLINE =
    "推荐的依据是已批准的方案适配规则（六步匹配），不是成交目标；「还需要补的数据」不是销售需求——" +
    "环境类资料不足时优先给「已有用品可替代」方案；随访协同类不推套餐，只保留随访协同与就医准备；" +
    "可选包含项不默认强制选中；无合格数据的项标「未知」，不编造推荐理由。"

// Recommendation rule per sleep-foundation status.
val FOUNDATION_REC_RULES = listOf(
    SleepFoundationRegistry.FoundationStatus.Yellow to
        "优先推荐基础 / 睡眠支持模板与服务；疾病特异套餐 / 服务标记「基础健康未稳定，暂缓加量」，不作为默认推荐。",
    SleepFoundationRegistry.FoundationStatus.Red to "只推荐基础支持、监测与转介，不推荐疾病特异套餐。",
    SleepFoundationRegistry.FoundationStatus.Green to "可按管理方向并行推荐；仍只推荐已批准模板 / 套餐 / 服务。",
    SleepFoundationRegistry.FoundationStatus.Unknown to "只推荐补资料 / 监测，不推荐加量。",
)
/**
 * Keyed by the same statuses as FOUNDATION_REC_RULES, but as a map, so a lookup returns null for
 * any status not listed.
 */
val FOUNDATION_REC_EFFECT = mapOf(
    SleepFoundationRegistry.FoundationStatus.Yellow to "当前：基础与睡眠支持排前；疾病特异套餐 / 服务排后并标注暂缓加量。",
    SleepFoundationRegistry.FoundationStatus.Red to "当前：仅展示基础支持与监测 / 转介，疾病特异套餐不展示。",
    SleepFoundationRegistry.FoundationStatus.Green to "当前：可按批准方案并行推荐，适配与证据要求不变。",
    SleepFoundationRegistry.FoundationStatus.Unknown to "当前：仅展示补资料 / 监测相关，不展示加量推荐。",
)

/**
 * A substring test on either field, so any item whose name or refPath mentions sleep counts.
 */
internal fun isFoundationRelated(item: RecItem): Boolean =
    item.name.contains("睡眠") || item.refPath.contains("睡眠")

// ── helpers ─────────────────────────────────────────────────────────────────────

fun fitRank(fit: String): Int = when (fit) {
    "eligible" -> 0; "needs_review" -> 1; "unknown" -> 2;  else -> 3
}
/**
 * Both "unknown" and unlisted codes show the insufficient-data label, while only "blocked" gets
 * its own.
 */
fun fitLabel(fit: String): String = when (fit) {
    "eligible" -> "适配"; "needs_review" -> "待复核"; "unknown" -> "数据不足"; "blocked" -> "暂不适配";  else -> "数据不足"
}
fun a47FitTone(fit: String): FsTone = when (fit) {
    "eligible" -> FsTone.Jade; "needs_review" -> FsTone.Gold; "unknown" -> FsTone.Neutral
    "blocked" -> FsTone.Risk;  else -> FsTone.Neutral
}
/** "还需要补的数据" chip text by gap type — never a sale CTA (discipline). */
fun gapName(gapType: String): String = when (gapType) {
    "EvidenceGap" -> "还需要补的数据"
    "EnvironmentGap" -> "待补环境信息"
    "ServiceGap" -> "待补服务"
    "BehaviorGap" -> "待补行为记录"
    else -> "待补用品"
}
/**
 * Integer division drops the fen remainder: 12999 becomes "¥129", and 1234500 becomes "¥12,345".
 */
fun fmtPrice(fen: Int): String =
    if (fen <= 0) "¥0" else String.format(java.util.Locale.CHINA, "¥%,d", fen / 100)
fun priceChipFromNote(note: String): String {
    val amt = Regex("""¥[0-9][0-9,]*(?:\.[0-9]{2})?""").find(note)?.value
    // No match or a zero amount yields the bundled label; otherwise the cents are cut, so
    // "¥1,280.50" gives "¥1,280".
    return if (amt == null || amt == "¥0" || amt == "¥0.00") "含于套餐" else amt.substringBefore(".")
}
/**
 * Unlisted statuses are shown as the raw code.
 */
fun instanceStatusLabel(status: String): String = when (status) {
    "active" -> "生效中"; "paused" -> "已暂停"; "proposed" -> "待确认"; "awaiting_accept" -> "待接受"; else -> status
}
