/*
 * Builds the mall's today-fit result. A candidate pool of offers is built from the city's
 * capabilities, the product list and the pathway and commerce flags, then scored and cut to at
 * most FIT_OFFER_CAP entries. buildTodayFit is the entry point: it turns last night's sleep
 * minutes into evidence readiness, lists missing-profile gaps per domain and picks city-specific
 * header texts. Every city choice checks herbal_tea first, then clinic_fulfill, then falls back to
 * a preview. The label functions use exhaustive whens, so a new enum entry won't compile until it
 * has a label.
 */
package com.vellenex.app.ui.mall

import com.vellenex.app.core.nav.R
import com.vellenex.app.data.city.OpenCity
import com.vellenex.app.data.herbs.HerbalTeaCatalog
import com.vellenex.app.data.mock.FitVerdict
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MockProductTheory
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod

/**
 * Checked before each addition in rankAndCap, so the result holds zero to three offers; offers
 * that are skipped never count toward it.
 */
const val FIT_OFFER_CAP = 3

private fun cityHas(city: OpenCity, capability: String): Boolean = city.capabilities.contains(capability)

fun fitVerdictLabel(v: FitVerdict): String = when (v) {
    FitVerdict.Eligible -> "可适配"
    FitVerdict.NeedsReview -> "待复核"
    FitVerdict.Blocked -> "暂不可"
    FitVerdict.Unknown -> "资料不足"
}

fun fitLayerLabel(layer: Layer): String = when (layer) {
    Layer.Cangshen -> "具体缺口"
    Layer.Zhoushen -> "关联校验"
    Layer.Zongshen -> "目标负担"
}

fun fitDomainLabel(domain: Domain): String = when (domain) {
    Domain.D -> "饮食与习惯"
    Domain.E -> "环境与作息"
    Domain.H -> "心神与情绪"
    Domain.B -> "身体与体征"
}

/**
 * This only ever downgrades a verdict. Eligible becomes Blocked when commerce is off; everything
 * else passes through unchanged. For example, (Eligible, false) gives Blocked, and (NeedsReview,
 * false) gives NeedsReview.
 */
private fun mapVerdict(raw: FitVerdict, commerceAllowed: Boolean): FitVerdict {
    if (commerceAllowed || raw != FitVerdict.Eligible) return raw
    return FitVerdict.Blocked
}

// Preview-only and blocked offers get a softer call to action.
private fun safeNext(o: FitOffer): FitOffer {
    // previewOnly is checked first, so a preview offer that is also Blocked keeps the preview
    // label.
    if (o.previewOnly) return o.copy(nextLabel = "先体验")
    if (o.fit == FitVerdict.Blocked) return o.copy(nextLabel = "看说明")
    return o
}

private fun productOffer(products: List<MallProduct>, commerceAllowed: Boolean, domain: Domain, id: String, subtitle: String): FitOffer? {
    // Only the first product whose theory domain matches is used; later products in the same
    // domain are never offered. No match returns null, so the caller adds nothing for that slot.
    val m = products.firstOrNull { p -> MockProductTheory.theoryOf(p.id)?.theory?.domain == domain } ?: return null
    val t = MockProductTheory.theoryOf(m.id) ?: return null
    val verdict = mapVerdict(t.fit, commerceAllowed)
    // Keeps at most two reasons, and uses a fixed fallback reason when the theory lists none.
    val reasons = t.fitReasons.take(2).ifEmpty { listOf("按稳态匹配，不按病名推销") }
    return FitOffer(
        id = id, kind = FitKind.Product, title = m.name, subtitle = subtitle,
        fit = verdict, reasons = reasons, layer = t.theory.layer, domain = domain,
        methods = t.theory.methods, gapKind = t.theory.gapKind,
        nextLabel = if (verdict == FitVerdict.Blocked) "看说明" else "看商品",
        nextRoute = R.productRoute(m.id), priceFen = m.priceFen, track = "商城"
    )
}

private fun candidatePool(city: OpenCity, pathwayActive: Boolean, commerceAllowed: Boolean, evidenceReady: Boolean, products: List<MallProduct>): List<FitOffer> {
    val pool = mutableListOf<FitOffer>()
    // Exactly one herbal tea offer always enters the pool. It is the full offer when the city has
    // herbal_tea, otherwise a previewOnly offer with an Unknown verdict.
    if (cityHas(city, "herbal_tea")) {
        pool += FitOffer(
            "fit-tea-damp", FitKind.HerbalTea, "湿热清润 · 凉茶定制", "岭南湿热倾向 · 按参数匹配配方",
            mapVerdict(if (commerceAllowed) FitVerdict.Eligible else FitVerdict.NeedsReview, true),
            listOf("当前城市已开通凉茶定制", "饮食域常见暑湿/湿热场景", "主法养正，辅安神清润（食养，非处方）"),
            Layer.Cangshen, Domain.D, listOf(WuMethod.Yang, WuMethod.An), GapKind.ProductGap,
            "去定制", "app/herbal-tea", priceFen = 12800, track = "定制服务"
        )
    } else pool += FitOffer(
        "fit-tea-preview", FitKind.HerbalTea, "凉茶定制 · 可先体验", "可走完证候参数与配方匹配；暂不可代煎下单",
        FitVerdict.Unknown, listOf("当前城市暂未开通凉茶代煎/颗粒", "可先体验参数与配方匹配"),
        Layer.Cangshen, Domain.D, listOf(WuMethod.Yang), GapKind.ProductGap, "先体验", "app/herbal-tea", track = "定制服务", previewOnly = true
    )
    if (cityHas(city, "clinic_fulfill")) {
        pool += FitOffer(
            "fit-clinic-sleep", FitKind.ClinicBooking, "失眠路径 · 院所预约", "专业评估与到店预约", FitVerdict.NeedsReview,
            listOf("当前城市已开通院所预约", "需专业确认后再深化干预", "平台不替代诊疗，仅衔接预约"),
            Layer.Zhoushen, Domain.B, listOf(WuMethod.Kai), GapKind.EvidenceGap, "去预约", "app/booking", track = "院所"
        )
    }
    // Product offers are tried for domains E, B and D in this order, which is also the tie order
    // after sorting. Only B's subtitle depends on evidenceReady.
    productOffer(products, commerceAllowed, Domain.E, "fit-env", "环境域缺口：睡眠环境干扰 · 按适配结论核对")?.let { pool += it }
    productOffer(products, commerceAllowed, Domain.B, "fit-monitor", if (evidenceReady) "已有夜间读数 · 连续偏低时再补实测" else "夜间读数待补 · 先补可核查证据，再谈深化")?.let { pool += it }
    productOffer(products, commerceAllowed, Domain.D, "fit-food", "按稳态匹配食材，不按病名推销")?.let { pool += it }
    if (pathwayActive) pool += FitOffer(
        "fit-pkg", FitKind.Package, "稳态套餐 · 标准组合", "多缺口打包：任务 + 环境 + 营养支持 · 非七天见效",
        FitVerdict.NeedsReview,
        listOf("路径已激活：套餐可作为目标负担内的打包方案", "组件仍逐项过适配，不因套餐跳过安全筛查"),
        Layer.Zongshen, Domain.E, listOf(WuMethod.An, WuMethod.Yang, WuMethod.Ding),
        GapKind.BehaviorGap, "看套餐", "app/packages", track = "商城"
    )
    // safeNext runs on every candidate before scoring, so call-to-action labels are final before
    // ranking.
    return pool.map(::safeNext)
}

/**
 * The score is additive. In a herbal_tea city, an Eligible full tea offer scores 100+50=150.
 * Elsewhere the preview tea offer scores -40+10=-30. A NeedsReview package scores 30+45=75. A
 * NeedsReview clinic booking with no evidence in a clinic_fulfill city scores 22+100+30=152.
 */
private fun scoreOffer(o: FitOffer, city: OpenCity, evidenceReady: Boolean): Int {
    var s = 0
    if (!evidenceReady && o.gapKind == GapKind.EvidenceGap) s += 22
    if (cityHas(city, "herbal_tea") && o.kind == FitKind.HerbalTea && !o.previewOnly) s += 100
    if (cityHas(city, "clinic_fulfill") && o.kind == FitKind.ClinicBooking) s += 100
    if (o.previewOnly) s -= 40
    s += when (o.fit) {
        FitVerdict.Eligible -> 50; FitVerdict.NeedsReview -> 30; FitVerdict.Blocked -> -20; FitVerdict.Unknown -> 10
    }
    if (o.kind == FitKind.Package) s += 45
    return s
}

// Highest score first; at most one package and one product per domain/gap pair.
private fun rankAndCap(pool: List<FitOffer>, city: OpenCity, evidenceReady: Boolean): List<FitOffer> {
    // sortedByDescending is stable, so equal scores keep pool order: tea, clinic, E, B and D
    // products, then package.
    val sorted = pool.sortedByDescending { scoreOffer(it, city, evidenceReady) }
    val out = mutableListOf<FitOffer>()
    val seenGap = mutableSetOf<String>()
    var pkgDone = false
    for (o in sorted) {
        if (out.size >= FIT_OFFER_CAP) break
        // In herbal_tea cities, clinic bookings are dropped whatever their score.
        if (cityHas(city, "herbal_tea") && o.kind == FitKind.ClinicBooking) continue
        if (o.kind == FitKind.Package) { if (pkgDone) continue; pkgDone = true }
        if (o.kind == FitKind.Product) {
            // The key looks like "E:ProductGap". A null gapKind gives "E:", so products without a
            // gap kind still dedupe per domain.
            val key = "${o.domain}:${o.gapKind ?: ""}"
            if (!seenGap.add(key)) continue
        }
        out += o
    }
    return out
}

fun buildTodayFit(
    city: OpenCity, pathwayActive: Boolean, commerceAllowed: Boolean,
    lastNightSleepMin: Int?, domainReady: Map<Domain, Int>, products: List<MallProduct>
): TodayFitResult {
    // A null value and zero or negative minutes all count as missing evidence.
    val hasSleep = (lastNightSleepMin ?: 0) > 0
    val sleepLabel = if (hasSleep) {
        // Minutes are split into hours and zero-padded minutes; for example, 425 becomes "7h05".
        val m = lastNightSleepMin!!; "昨夜睡眠 ${m/60}h${(m%60).toString().padStart(2,'0')} · 用作适配证据，不作诊断"
    } else "昨夜睡眠数据待补充 · 仍可浏览匹配，正式适配需有效观察"
    val gaps = mutableListOf<FitGap>()
    // The missing-sleep gap is added before the profile gaps, so it survives the later take(3).
    if (!hasSleep) gaps.add(FitGap("gap-b-monitor", Domain.B, "B 监测待补", "昨夜睡眠读数缺失 · 先补可核查证据", "app/device-hub"))
    // Each domain whose readiness is missing or zero adds a profile gap, in enum declaration
    // order.
    Domain.entries.forEach { d ->
        if ((domainReady[d] ?: 0) == 0) gaps.add(FitGap("gap-${d.name.lowercase()}-profile", d, "${fitDomainLabel(d)}资料待补", "补充后再匹配更准", "app/steady/hdeb"))
    }
    val pool = candidatePool(city, pathwayActive, commerceAllowed, hasSleep, products)
    val offers = rankAndCap(pool, city, hasSleep)
    val pkgInactiveTip = if (!pathwayActive) "套餐档位在路径激活后进入匹配；可先浏览套餐说明，或试用激活睡眠路径。" else null
    val pkgActiveTip = if (pathwayActive && offers.any { it.kind == FitKind.Package }) "睡眠路径已激活 · 套餐可出现在建议列表（组件仍逐项过安全筛）。" else null
    // With an active pathway but no package among the final offers, the note is null.
    val commerceNote = when {
        pathwayActive -> pkgActiveTip
        else -> pkgInactiveTip
    }
    // This uses the same capability order as the pool. Only the fallback carries a note, which is
    // later appended to the capability subtitle.
    val cap = when {
        cityHas(city, "herbal_tea") -> CityCap("大湾区凉茶 · 智能定制", "${HerbalTeaCatalog.skus.size} 个可选配方 · 风寒/风热参数 · 代煎或颗粒", "可定制", "app/herbal-tea", null)
        cityHas(city, "clinic_fulfill") -> CityCap("平度院所 · 预约服务", "失眠/糖尿病路径可约国泰院所与入网药店", "可预约", "app/booking", null)
        else -> CityCap("凉茶定制 · 可先体验", "可先走完参数与配方匹配；当前城市暂不支持代煎/颗粒下单", "体验", "app/herbal-tea", "切换至粤港澳大湾区后可下单")
    }
    val (capTitle, capSubtitle, capBadge, capRoute, capNote) = cap
    val (stripTitle, stripHeadline, stripBody) = when {
        cityHas(city, "herbal_tea") -> Triple("商城 · 大湾区", "按体质与指标定制凉茶", "戒指提供观察依据，再辨寒热湿燥，匹配配方与代煎或颗粒。匹配不是疗效承诺。")
        cityHas(city, "clinic_fulfill") -> Triple("商城 · 平度", "从院所预约开始匹配", "先看是否适合路径与到店评估，再配置套餐。诊疗由合作机构依法提供。")
        else -> Triple("商城 · 其他城市", "先看匹配与说明", "可先体验凉茶定制流程与套餐说明；戒指数据与理论科普各地均可查看。服务开通后即可下单或预约。")
    }
    // Evidence readiness also picks the evidence route, so missing sleep data leads to the
    // measuring route instead of the health view.
    return TodayFitResult(
        evidenceText = sleepLabel,
        evidenceRoute = if (hasSleep) "app/health" else "app/measure",
        evidenceReady = hasSleep,
        gaps = gaps.take(3),
        offers = offers,
        pathwayNote = commerceNote,
        cityBadgeLabel = when {
            cityHas(city, "herbal_tea") -> "可下单：凉茶定制"
            cityHas(city, "clinic_fulfill") -> "可预约：院所服务"
            else -> "可先体验（暂不可下单）"
        },
        cityBadgeRoute = capRoute,
        capabilityTitle = capTitle,
        capabilitySubtitle = if (capNote != null) "$capSubtitle · $capNote" else capSubtitle,
        capabilityBadge = capBadge,
        capabilityRoute = capRoute,
        shellEyebrow = stripTitle,
        shellTitle = stripHeadline,
        shellSummary = stripBody
    )
}
