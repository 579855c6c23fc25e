/*
 * Supplies the mall screens with filter tab lists, product classification, price formatting, fit
 * and foundation labels, tone mappings, and cart and buy-now helpers. Most classifiers build on
 * typeOf: domainOfProduct, legalClassOf and productVisual all call it. Theory-based lookups go to
 * MockProductTheory first and fall back to id prefixes or tags. Cart and order writes are
 * delegated to FsStore and JourneyStore. foundationChipOf reads SleepFoundationRegistry.status on
 * every call, so the same product's chip follows the current foundation status.
 */
package com.vellenex.app.ui.mall

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Spa
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.FitVerdict
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MockProductTheory
import com.vellenex.app.data.mock.ProductTheoryProfile
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus

/**
 * Apart from "all", each key is one of the exact strings typeOf returns, so a category filter can
 * compare typeOf(p) against the key directly.
 */
val CATEGORIES = listOf(
    "all" to "全部",
    "药食同源" to "药食同源",
    "营养素" to "营养素",
    "食品饮品" to "食品饮品",
    "环境用品" to "环境用品",
    "监测器械" to "监测器械",
)

/**
 * Apart from "all", the keys spell the WuMethod constant names An, Jie, Kai, Ding and Yang.
 */
val WUFA_TABS = listOf(
    "all" to "全部动作",
    "An" to "安神",
    "Jie" to "解郁",
    "Kai" to "开窍",
    "Ding" to "定志",
    "Yang" to "养正",
)

/**
 * Apart from "all", the keys spell the Domain constant names H, D, E and B.
 */
val HDEB_TABS = listOf(
    "all" to "全部资料",
    "H" to "神·情绪",
    "D" to "食·饮食",
    "E" to "境·环境",
    "B" to "体·体征",
)

/**
 * These keys are the band strings inPriceBand checks; "all" and any unknown key reach its else
 * branch and match every product.
 */
val PRICE_BANDS = listOf(
    "all" to "不限价格",
    "lt100" to "¥100 以下",
    "100to200" to "¥100-200",
    "gt200" to "¥200 以上",
)

/**
 * Keyed by the condition ids that conditionIdOf produces from pathway ids.
 */
val PATHWAY_LABEL = mapOf(
    "cond-501" to "睡眠路径",
    "cond-504" to "血压路径",
    "cond-502" to "糖代谢路径",
    "cond-503" to "尿酸·痛风路径",
)

/** 排序只区分 基础支持 / 中性 / 疾病特异。 */
val FOUNDATION_ROLE_RANK = mapOf(
    FoundationProductRole.Foundation to 0,
    FoundationProductRole.Neutral to 1,
    FoundationProductRole.Disease to 2,
)

/* Foundation 状态 × 商城/推荐位策略。 */
val FOUNDATION_MALL_RULES = listOf(
    MallFoundationRule(
        status = FoundationStatus.Yellow,
        label = "待稳定",
        text = "优先展示基础支持类单品（睡眠环境 / 放松 / 记录类）；疾病特异加量类标「基础健康未稳定，暂缓加量」。",
    ),
    MallFoundationRule(
        status = FoundationStatus.Red,
        label = "待改善",
        text = "疾病特异加量类不进入推荐位，只展示基础支持与记录类；目录内其他单品单独列出。",
    ),
    MallFoundationRule(
        status = FoundationStatus.Green,
        label = "已稳定",
        text = "正常展示；疾病特异单品仍按六步适配与安全筛查，不跳过条件。",
    ),
)

/**
 * Each triple holds a key, a display name and a status line.
 */
val HARDWARE = listOf(
    Triple("ring", "心电戒指 V80", "量产主终端 · 心电与慢病证据入口"),
    Triple("mask", "脑电眼罩", "研发预留 · 暂无采集"),
)

/**
 * Each triple holds a step number, a title and a description, and the steps are listed in order
 * from 1 to 6.
 */
val SIX_STEPS = listOf(
    Triple(1, "真实需求", "从用户明确目标出发，不为凑单创造需求"),
    Triple(2, "必需资料 / 安全筛查", "核对过敏、用药、既往诊断等关键限制，缺证先补资料"),
    Triple(3, "适用证据", "查看成分、用途与资料版本；证据不足标记待复核"),
    Triple(4, "执行与预算", "确认使用方式、持续时间与费用是否在预算内"),
    Triple(5, "组合冲突", "与在用物品、营养总量、既往药物检查冲突"),
    Triple(6, "合格候选商业排序", "仅对合格候选做商业排序；不建议项给理由与无购买替代"),
)

/* addToCart 不收药品/饮片时返回 false。 */
fun tryAddMallCart(p: MallProduct, toast: (String) -> Unit, recId: String? = null, scene: String? = null) {
    // A null recId or scene is stored as an empty string, so CartItem always receives non-null
    // recommendation fields.
    val ok = FsStore.addToCart(
        CartItem(p.id, p.name, p.priceFen, p.seller, aiRecId = recId ?: "", aiScene = scene ?: ""),
    )
    // Exactly one toast is shown either way, and the message depends on whether the store accepted
    // the item.
    if (ok) toast("已将「${p.name}」加入购物袋")
    else toast("「${p.name}」属药品/饮片，不进单品购物袋；请走医药专区")
}

/** 立即购买：直接生成订单，不经购物袋。 */
fun createMallBuyNowOrder(
    currentId: String,
    product: MallProduct,
    qty: Int,
    planPathwayId: String = "",
    planName: String = "",
): JourneyOrder? {
    // qty>1 时名字带 " × N"，priceFen 为单价×数量
    val line = CheckoutLine(
        id = product.id,
        name = if (qty > 1) "${product.name} × $qty" else product.name,
        kind = "product",
        seller = product.seller,
        priceFen = product.priceFen * qty,
        selected = true,
    )
    // The order always holds a single selected line, and qty is not checked here. For example,
    // priceFen 3990 with qty 3 gives 11970 and the name "X × 3", while qty 0 gives priceFen 0 and
    // the plain name.
    return JourneyStore.createMerchOrder(currentId, listOf(line), planPathwayId, planName)
}

/**
 * The branches are tested in order and the first match wins. So "p-06" is always 监测器械, and a
 * product whose tag has both 保健食品 and 用品 becomes 营养素. Anything unmatched falls to 食品饮品.
 */
fun typeOf(p: MallProduct): String {
    val id = p.id
    return when {
        id.startsWith("x-dev") || id == "p-06" -> "监测器械"
        // A note containing 药食同源 classifies the product this way whatever its id prefix.
        id.startsWith("x-hb") || id == "p-10" || p.note.contains("药食同源") -> "药食同源"
        id.startsWith("x-nu") || p.tag.contains("保健食品") -> "营养素"
        p.tag.contains("用品") -> "环境用品"
        else -> "食品饮品"
    }
}

/**
 * The when is exhaustive over WuMethod, so adding a new constant stops compilation until a label
 * is added here.
 */
fun wufaPlainOf(method: WuMethod): String = when (method) {
    WuMethod.An -> "安神（睡眠情绪）"
    WuMethod.Jie -> "解郁（压力）"
    WuMethod.Kai -> "开窍（呼吸缺氧）"
    WuMethod.Ding -> "定志（作息执行）"
    WuMethod.Yang -> "养正（饮食活动）"
}

/**
 * Matching is by prefix only, and any other tag, including an empty one, maps to Yang.
 */
fun wufaOfTag(tag: String): WuMethod = when {
    tag.startsWith("安神") -> WuMethod.An
    tag.startsWith("解郁") -> WuMethod.Jie
    tag.startsWith("开窍") -> WuMethod.Kai
    tag.startsWith("定志") -> WuMethod.Ding
    else -> WuMethod.Yang
}

/**
 * Only the first listed method counts. A theory with an empty methods list gives null and also
 * falls back to the tag.
 */
fun wufaOfProduct(p: MallProduct): WuMethod =
    // 优先用真理论注册表（theory），命不中才退回品类标签兜底
    MockProductTheory.theoryOf(p.id)?.theory?.methods?.firstOrNull() ?: wufaOfTag(p.tag)

/**
 * The fallback never yields H: 营养素, 药食同源 and 食品饮品 all map to D.
 */
fun domainOfProduct(p: MallProduct): Domain =
    MockProductTheory.theoryOf(p.id)?.theory?.domain ?: when (typeOf(p)) {
        "环境用品" -> Domain.E
        "监测器械" -> Domain.B
        else -> Domain.D
    }

fun domainPlain(domain: Domain): String = when (domain) {
    Domain.H -> "神 · 心神与情绪"
    Domain.D -> "食 · 饮食与习惯"
    Domain.E -> "境 · 环境与作息"
    Domain.B -> "体 · 身体与体征"
}

/* "证据缺口"对用户显示为"还需要的数据"，其余名称原样。 */
fun gapPlain(name: String): String = if (name == "证据缺口") "还需要的数据" else name

/**
 * Both ends are inclusive in the middle band, so 10000 and 20000 fen fall in 100to200. 9999 falls
 * in lt100 and 20001 in gt200.
 */
fun inPriceBand(p: MallProduct, band: String): Boolean = when (band) {
    "gt200" -> p.priceFen > 20000
    "lt100" -> p.priceFen < 10000
    "100to200" -> p.priceFen in 10000..20000
    else -> true
}

/**
 * The order differs from typeOf. A 药食同源 product whose tag contains 保健食品 is reported as 保健食品. A
 * product typed 营养素 only through the x-nu prefix, with no matching tag, ends as 普通食品.
 */
fun legalClassOf(p: MallProduct): String = when {
    typeOf(p) == "监测器械" -> "器械"
    p.tag.contains("保健食品") -> "保健食品"
    p.tag.contains("用品") -> "用品"
    typeOf(p) == "药食同源" -> "药食同源食材"
    else -> "普通食品"
}

/**
 * Only the long 药食同源食材 label is shortened, and every other class passes through unchanged.
 */
fun legalShortOf(p: MallProduct): String = legalClassOf(p).replace("药食同源食材", "药食同源")

@Composable
fun productVisual(p: MallProduct): ProductVisual {
    // This reads the theme colors, which is why the function must run inside composition.
    val c = FsTheme.colors
    return when (typeOf(p)) {
        "营养素" -> ProductVisual(c.goldSoft, Icons.Default.Science, c.goldDeep)
        "环境用品" -> ProductVisual(c.infoSoft, Icons.Default.Lightbulb, c.info)
        "监测器械" -> ProductVisual(c.brandTint, Icons.Default.HealthAndSafety, c.brandDark)
        "药食同源" -> ProductVisual(c.brandSoft, Icons.Default.Spa, c.brandDark)
        else -> ProductVisual(c.brandSoft, Icons.Default.Restaurant, c.brand)
    }
}

/* pathwayId → Mock 条件 id（cond-50x）；非上述 → null。 */
fun conditionIdOf(pathwayId: String?): String? = when (pathwayId) {
    "hypertension" -> "cond-504"
    "sleep" -> "cond-501"
    "glucose" -> "cond-502"
    "uric_acid" -> "cond-503"
    else -> null
}

/**
 * 用户×商品适配 UI 展示。
 * 无 profile 时：demo=true → NeedsReview，否则 → Unknown。
 */
fun fitInfoOf(
    profile: ProductTheoryProfile?,
    conditionId: String?,
    demo: Boolean = false,
): FitInfo {
    if (profile == null) {
        return if (demo) {
            FitInfo(FitState.NeedsReview, "示例商品：资质、批次检测与宣称复核中，暂不开放购买")
        } else {
            FitInfo(FitState.Unknown, "适配状态待计算")
        }
    }
    // With a null conditionId or no matching entry, the profile-level verdict is used with its
    // first reason, which is null when the reasons list is empty.
    val hit = conditionId?.let { id -> profile.conditionFits.firstOrNull { it.conditionId == id } }
    return if (hit != null) {
        FitInfo(fitStateOf(hit.fit), hit.note, profile.noPurchaseAlternative)
    } else {
        FitInfo(fitStateOf(profile.fit), profile.fitReasons.firstOrNull(), profile.noPurchaseAlternative)
    }
}

// ── Foundation：商品角色判定与标签 ─────────────────────
fun foundationRoleOf(refs: List<String>): FoundationProductRole = when {
    "cond-501" in refs -> FoundationProductRole.Foundation
    // cond-501 is checked first, so refs ["cond-504", "cond-501"] give Foundation. Only without
    // cond-501 does any of 502, 503 or 504 give Disease, and empty refs give Neutral.
    refs.any { it == "cond-502" || it == "cond-503" || it == "cond-504" } -> FoundationProductRole.Disease
    else -> FoundationProductRole.Neutral
}

/**
 * An unknown product id or a missing theory becomes empty refs, so the role is Neutral.
 */
fun foundationRoleOfProduct(productId: String): FoundationProductRole =
    foundationRoleOf(MockProductTheory.theoryOf(productId)?.theory?.pathwayRefs ?: emptyList())

/** 基础支持角色标签（Neutral 不标）。*/
fun foundationChipOf(role: FoundationProductRole): Pair<String, FsTone>? = when (role) {
    FoundationProductRole.Foundation -> "基础支持" to FsTone.Jade
    // The chip for Disease products is chosen from the registry status at call time. Unknown is
    // handled here even though FOUNDATION_MALL_RULES has no entry for it.
    FoundationProductRole.Disease -> when (SleepFoundationRegistry.status) {
        FoundationStatus.Red -> "基础优先，暂缓" to FsTone.Risk
        FoundationStatus.Yellow -> "基础健康未稳定，暂缓加量" to FsTone.Gold
        FoundationStatus.Green -> "可并行" to FsTone.Jade
        FoundationStatus.Unknown -> "待评估 · 暂缓" to FsTone.Neutral
    }
    FoundationProductRole.Neutral -> null
}

/**
 * Whole yuan drop the decimal and other amounts keep the Double text. For example, 2000 gives
 * "¥20" and 1990 gives "¥19.9".
 */
fun fen2yuan(fen: Int): String = "¥" + (fen / 100.0).let { if (it % 1.0 == 0.0) it.toInt().toString() else it.toString() }

/**
 * Follows the same verdict order as fitStateOf, so a FitInfo state and its tone stay consistent.
 */
fun fitToneOf(v: FitVerdict): FsTone = when (v) {
    FitVerdict.Eligible -> FsTone.Jade
    FitVerdict.NeedsReview -> FsTone.Gold
    FitVerdict.Blocked -> FsTone.Risk
    FitVerdict.Unknown -> FsTone.Neutral
}

fun fitStateOf(v: FitVerdict): FitState = when (v) {
    FitVerdict.Eligible -> FitState.Eligible
    FitVerdict.NeedsReview -> FitState.NeedsReview
    FitVerdict.Blocked -> FitState.Blocked
    FitVerdict.Unknown -> FitState.Unknown
}

/**
 * Exhaustive over WuMethod; each action maps to a single fixed tone.
 */
fun wufaTone(m: WuMethod): FsTone = when (m) {
    WuMethod.An -> FsTone.Jade
    WuMethod.Jie -> FsTone.Warn
    WuMethod.Kai -> FsTone.Info
    WuMethod.Ding -> FsTone.Neutral
    WuMethod.Yang -> FsTone.Gold
}
