/*
 * Builds checkout drafts from package fixtures, and per-pathway task templates, display names and
 * dashboard metrics. `draftOfPackageId` looks an id up in the sleep tiers, then the chronic
 * packages, then the catalog tiers, and passes the match to the builder for that source. Each
 * builder keeps the required components (plus chosen optional ones for sleep tiers), turns them
 * into `CheckoutLine`s with a selected SKU, and in two of the builders synthesizes a default SKU
 * when none exists. The pathway functions branch on fixed ids, and ids starting with "cond-" are
 * resolved through `DiseasePlanRegistry` or `TcmCatalog` instead.
 */
package com.vellenex.app.data.journey

import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.SkuOption
import com.vellenex.app.data.model.TimeWindow
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.tcm.DiseasePlanRegistry
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * Keeps required components plus those whose id is in `optionalIds`; `skuIds` maps a component id
 * to the SKU id to select. Each line is built, then given a synthesized SKU if it has none, then
 * has `selected` set to `!required`, so optional lines come out selected and required ones do not.
 * `tierName` drops a leading "睡眠", for example "睡眠进阶" becomes "进阶", and a name without that prefix
 * is kept whole.
 */
fun draftOfSleepTier(
    tier: PackageTier,
    optionalIds: Set<String> = emptySet(),
    skuIds: Map<String, String> = emptyMap()
): CheckoutDraft = CheckoutDraft(
    packageId = tier.id,
    packageName = tier.name,
    pathwayId = "sleep",
    pathwayName = "睡眠路径",
    tierName = tier.name.removePrefix("睡眠"),
    tagline = tier.tagline,
    supportLevel = tier.supportLevel,
    reviewCadence = tier.reviewCadence,
    lines = tier.components
        .filter { it.required || optionalIds.contains(it.id) }
        .map { it.toCheckoutLine(skuId = skuIds[it.id]).withSynthesizedSku().copy(selected = !it.required) }
)

/**
 * Only required components become lines, and neither optional ids nor SKU choices are accepted.
 * `supportLevel` is the name of the first "服务" component other than "svc-sleep-foundation", or an
 * empty string when there is none.
 */
fun draftOfChronicPackage(pkg: MockFixtures.ChronicPackage): CheckoutDraft = CheckoutDraft(
    packageId = pkg.id,
    packageName = pkg.name,
    pathwayId = pkg.pathwayId,
    pathwayName = pkg.pathwayName,
    tierName = pkg.tier,
    tagline = pkg.subtitle,
    supportLevel = pkg.components.firstOrNull { it.kind == "服务" && it.refId != "svc-sleep-foundation" }?.name ?: "",
    reviewCadence = pkg.reviewCadence,
    lines = pkg.components.filter { it.required }.map { c ->
        val sku = c.skus.firstOrNull { it.recommended == true } ?: c.skus.firstOrNull()
        // The SKU is the recommended one, else the first one, else null. A blank `refId` falls
        // back to the name for the line id, any kind not listed maps to "service", and a null SKU
        // takes its price from `priceNote`. Status is always Ready, and `substituteOf` is carried
        // into `fitReason`.
        CheckoutLine(
            id = c.refId.ifBlank { c.name },
            name = c.name,
            kind = when (c.kind) { "数据" -> "data"; "实物" -> "product"; "药品引用" -> "clinical"; else -> "service" },
            seller = c.seller,
            priceFen = sku?.priceFen ?: priceFromNote(c.priceNote),
            required = true,
            status = ItemStatus.Ready,
            waitReason = null,
            fitReason = c.substituteOf,
            skus = c.skus,
            selectedSkuId = sku?.id.orEmpty(),
            selectedSkuName = sku?.name.orEmpty(),
            items = sku?.items ?: emptyList()
        ).withSynthesizedSku()
    }
)

/**
 * Blank `pathKey` and `shortLabel` fall back to fixed labels or the tier name. Lines are not
 * passed through `withSynthesizedSku`, so a component without SKUs yields a line with an empty
 * `skus` list here.
 */
fun draftOfCatalogTier(tier: PackageTier): CheckoutDraft = CheckoutDraft(
    packageId = tier.id,
    packageName = tier.name,
    pathwayId = tier.pathKey.ifBlank { "catalog" },
    pathwayName = tier.shortLabel.ifBlank { "目录套餐" },
    tierName = tier.shortLabel.ifBlank { tier.name },
    tagline = tier.tagline,
    supportLevel = tier.supportLevel,
    reviewCadence = tier.reviewCadence,
    lines = tier.components
        .filter { it.required }
        .map { it.toCheckoutLine() }
)

/**
 * 按 tier ID 依次在睡眠套餐、慢病套餐、目录套餐中查找并生成 [CheckoutDraft]；
 * 空 ID 或找不到时返回 null。
 */
fun draftOfPackageId(
    tierId: String?,
    optionalIds: Set<String> = emptySet(),
    skuIds: Map<String, String> = emptyMap()
): CheckoutDraft? {
    // Null or blank ids return null before any fixture list is scanned.
    if (tierId.isNullOrBlank()) return null
    // Lookup order decides the winner if an id occurs in several lists: sleep tiers first. Only
    // this branch uses `optionalIds` and `skuIds`; the other two ignore them.
    MockFixtures.sleepTiers.firstOrNull { it.id == tierId }?.let { return draftOfSleepTier(it, optionalIds, skuIds) }
    MockFixtures.chronicPackages.firstOrNull { it.id == tierId }?.let { return draftOfChronicPackage(it) }
    MockFixtures.catalogTiers.firstOrNull { it.id == tierId }?.let { return draftOfCatalogTier(it) }
    return null
}

/**
 * 把套餐组件转成结算条目。line.id 沿用组件 id。
 *
 * SKU 依次取显式 [skuId]、推荐项、首项；组件没有 skus 时
 * skuId / skuName 为空串、skus 为空，价格取组件估价。
 */
private fun PackageComponent.toCheckoutLine(skuId: String? = null): CheckoutLine {
    // An `skuId` that matches no option falls through to the recommended SKU, then to the first
    // one. When `skus` is null, every step yields null and the price comes from
    // `MockFixtures.priceOfComponent`.
    val sku = skus?.firstOrNull { it.id == skuId }
        ?: skus?.firstOrNull { it.recommended == true }
        ?: skus?.firstOrNull()
    return CheckoutLine(
        id = id,
        name = name,
        kind = when (kind) {
            // This `when` is an expression with no else branch, so adding a `ComponentKind`
            // constant stops compilation until it is mapped here.
            ComponentKind.Task -> "task"
            ComponentKind.Product -> "product"
            ComponentKind.Service -> "service"
            ComponentKind.ClinicalRef -> "clinical"
        },
        seller = seller,
        priceFen = sku?.priceFen ?: MockFixtures.priceOfComponent(this),
        required = required,
        status = status,
        waitReason = waitReason,
        fitReason = fitReason,
        skus = skus ?: emptyList(),
        selectedSkuId = sku?.id.orEmpty(),
        selectedSkuName = sku?.name.orEmpty(),
        items = sku?.items ?: emptyList()
    )
}

/**
 * 行上没有 [CheckoutLine.skus] 时，按行类型合成单一默认规格（推荐、价格沿用行价）。
 */
private fun CheckoutLine.withSynthesizedSku(): CheckoutLine {
    // Lines that already carry SKUs are returned unchanged, so real options are never replaced.
    if (skus.isNotEmpty()) return this
    // For example, id "svc-x" gives "sku-svc-x-default". A blank id uses the name's hash code in
    // its place, so two blank-id lines with the same name get the same SKU id.
    val synthesizedId = "sku-${id.ifBlank { name.hashCode().toString() }}-default"
    // "product" and "service" lines share the else label.
    val label = when (kind) {
        "clinical" -> "凭处方 / 审方后计价"
        "data" -> "已有设备接入规格"
        "task" -> "标准任务包规格"
        else -> "标准服务规格"
    }
    // The selected id and name are set to the new option, so the line points at the only SKU it
    // holds.
    return copy(
        skus = listOf(SkuOption(synthesizedId, label, null, priceFen, true)),
        selectedSkuId = synthesizedId,
        selectedSkuName = label
    )
}

/** 把"¥39.9 / ¥199 起 / ¥29.9 / 不计价"这类价格描述转成分。 */
fun priceFromNote(note: String): Int {
    // This check runs before parsing, so a note containing "不计价" returns 0 even if it also
    // contains a ¥ amount.
    if ("不计价" in note) return 0
    // Only the first "¥" amount is read, with commas allowed and up to two decimals. "¥199 起"
    // gives 199, "¥1,299.5" gives "1,299.5", and a note with no match gives 0.
    val match = Regex("¥\\s*([0-9][0-9,]*(?:\\.[0-9]{1,2})?)").find(note) ?: return 0
    val yuan = match.groupValues[1].replace(",", "")
        .toDoubleOrNull() ?: return 0
    // Rounding, not truncation, handles binary floating error: 39.9 × 100 is about 3989.9999,
    // which rounds to 3990 fen.
    return Math.round(yuan * 100).toInt()
}

/** 按 pathwayId 分流的建议行动清单。 */
fun taskTemplatesFor(pathwayId: String): List<TaskTemplate> = when (pathwayId) {
    "hypertension" -> listOf(
        TaskTemplate("早间静息血压测量并记录", WuMethod.Ding, TimeWindow.Morning, true, 5, "早晚测量 + 复测引导（血压管理路径）", layer = Layer.Cangshen, domain = Domain.B),
        TaskTemplate("晚间静息血压测量并记录", WuMethod.Ding, TimeWindow.Evening, true, 5, "晚间测量形成 7 日趋势，复测异常读数", layer = Layer.Cangshen, domain = Domain.B),
        TaskTemplate("每日盐摄入控制（<5g 食盐当量）", WuMethod.Yang, TimeWindow.Day, true, 0, "饮食摄入：钠摄入支持，DASH 原则；不替代降压药", layer = Layer.Zhoushen, domain = Domain.D),
        TaskTemplate("晚餐后 10 分钟放松呼吸", WuMethod.Jie, TimeWindow.Evening, false, 10, "人文神识：压力与执行负担支持", layer = Layer.Zhoushen, domain = Domain.H),
        TaskTemplate("记录晨起头晕 / 心悸等不适", WuMethod.Kai, TimeWindow.Morning, false, 2, "安全观察：连续异常读数或不适转专业处理入口", layer = Layer.Cangshen, domain = Domain.B)
    )
    "glucose" -> listOf(
        TaskTemplate("空腹血糖测量并记录", WuMethod.Ding, TimeWindow.Morning, true, 5, "记录期空腹 + 餐后血糖（mmol/L 原值保留）", layer = Layer.Cangshen, domain = Domain.B),
        TaskTemplate("餐后 30 分钟步行 15 分钟", WuMethod.Yang, TimeWindow.Day, true, 15, "餐后活动支持；强度以个人耐受为准，不替代降糖药", layer = Layer.Zhoushen, domain = Domain.B),
        TaskTemplate("三餐碳水份量与进食时间记录", WuMethod.Ding, TimeWindow.Day, true, 5, "饮食摄入：碳水节律记录，供 OPC 复盘", layer = Layer.Zhoushen, domain = Domain.D),
        TaskTemplate("23:30 前入睡", WuMethod.An, TimeWindow.Evening, true, 0, "睡眠节律与糖代谢相互影响；设备夜间摘要交叉核对", layer = Layer.Zongshen, domain = Domain.E),
        TaskTemplate("记录低血糖 / 明显乏力等不适", WuMethod.Kai, TimeWindow.Any, false, 2, "安全观察：出现低血糖信号立即按医嘱处理并转专业入口", layer = Layer.Cangshen, domain = Domain.B)
    )
    "uric_acid" -> listOf(
        TaskTemplate("分次饮水 ≥ 2000ml 并记录", WuMethod.Ding, TimeWindow.Day, true, 0, "饮水与饮食记录（尿酸·痛风路径）", layer = Layer.Zhoushen, domain = Domain.D),
        TaskTemplate("低嘌呤饮食：避免内脏 / 浓汤 / 贝类", WuMethod.Yang, TimeWindow.Day, true, 0, "饮食摄入：嘌呤控制；不替代降尿酸药", layer = Layer.Zhoushen, domain = Domain.D),
        TaskTemplate("不饮酒（含啤酒）", WuMethod.Yang, TimeWindow.Evening, true, 0, "饮酒是痛风发作的重要诱因；聚餐场景由 OPC 协助", layer = Layer.Zhoushen, domain = Domain.D),
        TaskTemplate("晨起关节症状自查（红肿热痛）", WuMethod.Kai, TimeWindow.Morning, true, 2, "急性发作识别规则 v1.0：出现发作信号提示就医，不输出管理建议", layer = Layer.Cangshen, domain = Domain.B),
        TaskTemplate("补传最近一次尿酸检查记录", WuMethod.Ding, TimeWindow.Any, false, 3, "尿酸检查记录为必备最小集；缺失时只限制效果评价", layer = Layer.Cangshen, domain = Domain.B)
    )
    "rhinitis" -> listOf(
        TaskTemplate("记录今日鼻炎症状评分（鼻塞/流涕/喷嚏/鼻痒）", WuMethod.Kai, TimeWindow.Day, true, 2, "鼻炎管理 · 症状与诱因记录（自报）；不诊断、不检测过敏原", layer = Layer.Cangshen, domain = Domain.H, gapKind = GapKind.EvidenceGap),
        TaskTemplate("记录今日诱因与环境（过敏原/湿度/通风）", WuMethod.Yang, TimeWindow.Day, true, 2, "鼻炎管理 · 诱因与环境记录（自报）", layer = Layer.Cangshen, domain = Domain.E, gapKind = GapKind.EnvironmentGap),
        TaskTemplate("鼻腔冲洗（按专业指导的方法与器具）", WuMethod.Yang, TimeWindow.Evening, true, 10, "鼻腔护理任务 · 仅护理支持，不替代药物或耳鼻喉科诊疗", layer = Layer.Zhoushen, domain = Domain.D, gapKind = GapKind.BehaviorGap),
        TaskTemplate("卧室环境控制（防螨/湿度/通风）", WuMethod.Yang, TimeWindow.Evening, false, 5, "环境控制任务 · 减少可改变诱因", layer = Layer.Cangshen, domain = Domain.E, gapKind = GapKind.EnvironmentGap),
        TaskTemplate("记录本周症状变化，准备复盘", WuMethod.Ding, TimeWindow.Any, false, 5, "鼻炎管理 · 每周复盘准备；数据不足时不判定改善", layer = Layer.Zongshen, domain = Domain.H, gapKind = GapKind.EvidenceGap)
    )
    else -> if (pathwayId.startsWith("cond-")) {
        // 病种路径：由该病种的方案生成行动模板
        diseaseTaskTemplatesOf(pathwayId)
    } else {
        // This sleep list is returned for "sleep" and for any other id that matches no branch and
        // lacks the "cond-" prefix. Its last template needs delivery and is linked to an rx item
        // id.
        listOf(
        TaskTemplate("晚间 20:00 后不饮浓茶 / 咖啡", WuMethod.An, TimeWindow.Evening, true, 0, "晚间咖啡因与入睡推迟相关（轴神假设 A）", layer = Layer.Zhoushen, domain = Domain.D),
        TaskTemplate("睡前调暗卧室灯光，拉遮光帘", WuMethod.An, TimeWindow.Evening, true, 10, "改善执行条件（环境域待补项）", layer = Layer.Zhoushen, domain = Domain.E),
        TaskTemplate("23:00 前上床，目标 23:30 入睡", WuMethod.Ding, TimeWindow.Evening, true, 0, "节律锚定（总神层目标）；设备夜间摘要与自报并列", layer = Layer.Zongshen, domain = Domain.E),
        TaskTemplate("记录今日精力自评（1–5 分）", WuMethod.Kai, TimeWindow.Day, true, 2, "建立白天状态观察（藏神层）", layer = Layer.Cangshen, domain = Domain.H),
        TaskTemplate("晚间 10 分钟放松呼吸练习", WuMethod.Jie, TimeWindow.Evening, false, 10, "降低入睡前的紧张感（人文神识域）", layer = Layer.Zhoushen, domain = Domain.H),
        TaskTemplate("睡前 30 分钟冲调晚间营养支持包（1 袋）", WuMethod.Yang, TimeWindow.Evening, false, 3, "养正法 · 饮食域支持；商品签收后开始，未到货不计入不完成情况", requiresDelivery = true, layer = Layer.Zhoushen, domain = Domain.D, rxItemId = "rxi-slp-diet-03")
    )
    }
}

/** 病种差异化行动模板（由病种方案的指标与五法生成）。 */
private fun diseaseTaskTemplatesOf(diseaseId: String): List<TaskTemplate> {
    // An unknown disease id yields an empty list, without even the weekly review task.
    val plan = DiseasePlanRegistry.of(diseaseId) ?: return emptyList()
    // 主法优先，其次辅法、协同，其余排最后；最后一条固定为每周复盘。
    val order = mapOf("主法" to 0, "辅法" to 1, "协同" to 2)
    // The result holds, in order: at most one indicator task, up to three method tasks, and the
    // weekly review. That is one to five templates.
    val tasks = mutableListOf<TaskTemplate>()
    // 指标记录：取前两项指标
    if (plan.indicators.isNotEmpty()) {
        // The title joins the first two indicators with "与", for example ["血压", "心率"] gives
        // "记录血压与心率". A single indicator gives just "记录血压".
        tasks += TaskTemplate(
            title = "记录${plan.indicators.take(2).joinToString("与")}",
            method = WuMethod.Ding, window = TimeWindow.Morning, required = true, durationMin = 5,
            basis = "基础观察项：缺失标注待补项，不推断为正常",
            layer = Layer.Cangshen, domain = Domain.B
        )
    }
    // 五法：按 主→辅→协 取前 3
    val methods = plan.methods.filter { it.role != "未建立" }
        .sortedWith(compareBy({ order[it.role] ?: 3 }))
        .take(3)
    // The sort is stable, so methods with the same role keep their plan order, and roles outside
    // the map rank last. Only the top-ranked method is required.
    methods.forEachIndexed { i, m ->
        // 任务短句取 action 的首段
        val text = m.action.substringBefore("；")
        // A method name with no matching `WuMethod.displayName` falls back to Ding.
        val wu = WuMethod.entries.firstOrNull { it.displayName == m.method } ?: WuMethod.Ding
        // "安神" is the only method scheduled in the evening and placed on the Zongshen layer; every
        // other method gets Day and Zhoushen.
        val window = if (m.method == "安神") TimeWindow.Evening else TimeWindow.Day
        tasks += TaskTemplate(
            title = text,
            method = wu,
            window = window,
            required = i == 0,
            durationMin = 10,
            basis = "五法协同 · ${m.method}（${m.role}）",
            layer = if (m.method == "安神") Layer.Zongshen else Layer.Zhoushen,
            domain = when (m.method) {
                "解郁" -> Domain.H
                "开窍" -> Domain.B
                "定志" -> Domain.E
                "安神" -> Domain.H
                else -> Domain.D
            }
        )
    }
    // 每周复盘固定收尾
    tasks += TaskTemplate(
        title = "记录本周症状变化，准备周复盘",
        method = WuMethod.Ding, window = TimeWindow.Any, required = false, durationMin = 5,
        basis = "按周复盘：数据不足时报告标注 insufficient_data",
        layer = Layer.Cangshen, domain = Domain.H, gapKind = GapKind.EvidenceGap
    )
    // The weekly review is added whenever a plan exists, even if the plan has no indicators or
    // methods.
    return tasks
}

/**
 * Branches are checked in order. An unknown "cond-" id gives "病种路径", and every other unmatched id,
 * including "sleep", gives the sleep pathway name, which matches the fallback in
 * `taskTemplatesFor`.
 */
fun pathwayNameOf(pathwayId: String): String = when {
    pathwayId == "hypertension" -> "血压管理路径"
    pathwayId == "glucose" -> "糖代谢管理路径"
    pathwayId == "uric_acid" -> "尿酸·痛风管理路径"
    pathwayId == "rhinitis" -> "鼻炎管理"
    pathwayId.startsWith("cond-") -> TcmCatalog.diseasesById[pathwayId]?.name ?: "病种路径"
    else -> "睡眠路径"
}

/** 按 pathwayId 返回仪表区指标（指标代码 to 标签）。 */
fun pathwayMetrics(pathwayId: String): List<Pair<String, String>> = when (pathwayId) {
    "hypertension" -> listOf("bp_sys" to "收缩压", "bp_dia" to "舒张压", "hr" to "心率")
    "glucose" -> listOf("bg" to "血糖", "hr" to "心率")
    "uric_acid" -> listOf("ua" to "血尿酸", "hr" to "心率")
    "rhinitis" -> listOf("rh_symptom_score" to "鼻炎症状评分（自报）", "rh_trigger_days" to "诱因与环境记录（自报）")
    else -> if (pathwayId.startsWith("cond-")) {
        // 病种路径：该病指标映射到设备指标代码并按代码去重，无则回退基础三项
        val names = DiseasePlanRegistry.of(pathwayId)?.indicators ?: emptyList()
        // Labels map to codes by substring tests in `metricCodeOf`, where the first matching test
        // wins, so a label like "睡眠呼吸" becomes "sleep", not "breath". Labels with no code are
        // dropped. `distinctBy` keeps the first label for each code, so ["血压", "家庭血压"] yields a
        // single ("bp_sys", "血压").
        val mapped = names.mapNotNull { label -> metricCodeOf(label)?.let { it to label } }
            .distinctBy { it.first }
        // The base three metrics are also returned when no plan is registered, since its
        // indicators then default to an empty list.
        mapped.ifEmpty { listOf("hr" to "夜间心率", "hrv" to "HRV", "spo2" to "血氧") }
    } else listOf("hr" to "夜间心率", "hrv" to "HRV", "spo2" to "血氧")
}

/** 病种指标标签 → 设备指标代码（无对应指标 → null）。 */
private fun metricCodeOf(label: String): String? = when {
    "血压" in label -> "bp_sys"
    "血糖" in label -> "bg"
    "尿酸" in label -> "ua"
    "心率" in label -> "hr"
    "睡眠" in label || "入睡" in label || "夜醒" in label -> "sleep"
    "步数" in label || "活动" in label || "久坐" in label -> "steps"
    "血氧" in label -> "spo2"
    "体温" in label -> "temp"
    "体重" in label || "腰围" in label || "BMI" in label || "体脂" in label -> "body"
    "疲劳" in label || "乏力" in label -> "fatigue"
    "压力" in label || "焦虑" in label || "情绪" in label -> "stress"
    "呼吸" in label -> "breath"
    else -> null
}
