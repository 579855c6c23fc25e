/*
 * Package cards get their labels, tones, burden texts and yuan price strings from these helpers,
 * keyed by component kind, domain code or method name. A component's checkout price is the price
 * of its default SKU, which is the first recommended one or else the first one. Without SKUs it
 * falls back to the component's own priceFen. Tier totals and tier spread flags consider required
 * components only. Unknown domain codes and method names are returned unchanged.
 */
package com.vellenex.app.ui

import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.SkuOption
import com.vellenex.app.data.model.WuMethod

// 套餐卡片共用常量 / 小工具
internal val kindMeta = mapOf(
    ComponentKind.Task to ("任务包" to FsTone.Jade),
    ComponentKind.Service to ("服务" to FsTone.Info),
    ComponentKind.Product to ("商品" to FsTone.Neutral),
    ComponentKind.ClinicalRef to ("医疗引用" to FsTone.Gold)
)

/**
 * Service and ClinicalRef share one condition text, and looking up a kind missing from this map
 * yields null.
 */
internal val launchCondition = mapOf(
    ComponentKind.Task to "用户准备完成后启动",
    ComponentKind.Product to "付款后可启动",
    ComponentKind.Service to "预约机构条件满足后启动",
    ComponentKind.ClinicalRef to "预约机构条件满足后启动"
)

/**
 * The regex drops a template prefix such as "任务模板 T-01：", accepting either colon width, before the
 * two domain labels are renamed and the result is trimmed.
 */
internal fun userBasis(text: String): String = text
    .replace(Regex("""任务模板\s*[A-Za-z0-9-]+[：:]\s*"""), "")
    .replace("饮食域（D）", "饮食摄入")
    .replace("人文神识域（H）", "人文神识")
    .trim()

/**
 * The when is exhaustive over WuMethod, so adding an enum entry requires choosing a tone here.
 */
internal fun wufaTone(method: WuMethod): FsTone = when (method) {
    WuMethod.Yang -> FsTone.Warn
    WuMethod.Kai -> FsTone.Info
    WuMethod.Ding -> FsTone.Neutral
    WuMethod.An -> FsTone.Jade
    WuMethod.Jie -> FsTone.Gold
}

/**
 * Every kind other than Task, Product and Service falls into the else branch and gets the
 * clinic-arranged text.
 */
internal fun burdenOf(c: PackageComponent): String = when (c.kind) {
    ComponentKind.Task -> "每日约 20 分钟（示例取值）"
    ComponentKind.Product -> "一次性投入，无需每日耗时"
    ComponentKind.Service -> "按预约时段，每次约 30–50 分钟（示例取值）"
    else -> "按接诊机构安排"
}

/**
 * The value 20 matches the Task text in burdenOf, so the two should change together.
 */
internal fun dailyMinOf(c: PackageComponent): Int = if (c.kind == ComponentKind.Task) 20 else 0

internal fun substituteOf(c: PackageComponent): String = when {
    c.kind != ComponentKind.Product -> "不涉及（非实物用品）"
    // A Product counts as substitutable when its name contains the marker phrase or its id is
    // exactly "c-p1".
    c.name.contains("已有可替代") || c.id == "c-p1" -> "已具备可替代：家中同类用品可继续用，此项可不购买"
    else -> "已具备可替代：无，需新购"
}

/** 分→元字符串 */
internal fun pkgFen2yuan(fen: Int): String = fen2yuan0(fen)

/** 组件默认 SKU：优先 recommended；无 SKU 返回 null */
internal fun defaultSku(c: PackageComponent): SkuOption? =
    c.skus?.firstOrNull { it.recommended == true } ?: c.skus?.firstOrNull()

/** 组件结账金额：有 SKU 则取默认 SKU 价，否则用 priceFen */
internal fun priceOfComponent(c: PackageComponent): Int =
    defaultSku(c)?.priceFen ?: c.priceFen

/** 组件挡位跨度：SKU 最低价 != 最高价时为 true */
internal fun skuPriceSpread(c: PackageComponent): Boolean {
    // A null or empty list means no spread.
    val skus = c.skus?.takeIf { it.isNotEmpty() } ?: return false
    // SKUs priced 9900 and 12900 give true, while a single SKU always gives false.
    val min = skus.minOf { it.priceFen }
    val max = skus.maxOf { it.priceFen }
    return min != max
}

/** 一档合计分 = 该档下 required = true 组件结账金额之和 */
fun tierPriceFen(tier: PackageTier): Int =
    tier.components.filter { it.required }.sumOf { priceOfComponent(it) }

/** 档内是否有 required 组件存在挡位跨度 */
fun tierPriceSpread(tier: PackageTier): Boolean =
    tier.components.any { it.required && skuPriceSpread(it) }

/**
 * For 1205 this gives y=12 and cents=5, formatted as "¥12.05", while 1200 gives "¥12" with no
 * decimals.
 */
internal fun fen2yuan0(fen: Int): String {
    val y = fen / 100
    val cents = fen % 100
    return if (cents == 0) "¥$y" else "¥$y.${cents.toString().padStart(2, '0')}"
}

/** 域代码 → 单字简称；未知代码原样返回 */
fun domainShort(d: String): String = when (d) {
    "B" -> "体"
    "H" -> "神"
    "D" -> "食"
    "E" -> "境"
    else -> d
}

/** 域代码 → 全称；未知代码原样返回 */
fun domainName(d: String): String = when (d) {
    "B" -> "身体与体征"
    "H" -> "心神与情绪"
    "D" -> "饮食与习惯"
    "E" -> "环境与作息"
    else -> d
}

/**
 * Each replace turns a code-prefixed heading into the form "short label · full name", matching the
 * outputs of domainShort and domainName.
 */
fun plainHdebFocus(text: String): String = text
    .replace("H 人文神识：", "神 · 心神与情绪：")
    .replace("D 饮食摄入：", "食 · 饮食与习惯：")
    .replace("E 环境设置：", "境 · 环境与作息：")
    .replace("B 生理生化：", "体 · 身体与体征：")

/**
 * The kinds "医疗" and "药品引用" both map to Gold, and unrecognized kinds fall back to Neutral.
 */
fun chronicKindTone(kind: String): FsTone = when (kind) {
    "医疗" -> FsTone.Gold
    "数据" -> FsTone.Jade
    "服务" -> FsTone.Info
    "药品引用" -> FsTone.Gold
    else -> FsTone.Neutral
}

/** 按显示名查找五法色调；找不到时为 Neutral */
fun wufaToneOf(method: String): FsTone =
    WuMethod.entries.firstOrNull { it.displayName == method }?.let { wufaTone(it) } ?: FsTone.Neutral

/**
 * Matching is on exact display names, and any other string passes through as is.
 */
fun wufaPlainOf(method: String): String = when (method) {
    "养正" -> "养正（饮食活动）"
    "定志" -> "定志（作息执行）"
    "安神" -> "安神（睡眠情绪）"
    "开窍" -> "开窍（呼吸缺氧）"
    "解郁" -> "解郁（压力）"
    else -> method
}

// 分 → 元（¥x.yy）
fun fen2yuan(fen: Int): String = "¥${fen / 100}.${(fen % 100).toString().padStart(2, '0')}"
