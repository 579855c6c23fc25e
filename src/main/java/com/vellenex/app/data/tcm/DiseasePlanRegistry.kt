package com.vellenex.app.data.tcm

/**
 * Registry of per-disease [DiseasePlan] blueprints.
 *
 * Deterministic and table-driven ([SEEDS]), not LLM-generated.
 * Defaults are [TEMPLATES] keyed by the catalog's category names
 * (`TcmCatalog` is the canonical source); [SEEDS] carries each disease's
 * disease-specific fields. [build] combines the seed, the disease's theory
 * spec (if any) and the category template.
 */
object DiseasePlanRegistry {

    /**
     * The 4 diseases with legacy five-pathway plans. [build] gives them no
     * category fallback name, even when they have no theory spec.
     */
    private val LEGACY_PATHWAY_DISEASES = setOf("cond-501", "cond-502", "cond-503", "cond-504")

    /**
     * Built eagerly when the object is first used, so every seed is built once here.
     * LEGACY_PATHWAY_DISEASES must stay declared above this line, or it would still be null when
     * build runs. Duplicate seed ids keep the last seed.
     */
    private val byId: Map<String, DiseasePlan> =
        SEEDS.associate { it.id to build(it) }

    fun of(diseaseId: String): DiseasePlan? = byId[diseaseId]

    val count: Int get() = byId.size

    private fun build(s: Seed): DiseasePlan {
        val name = TcmCatalog.diseasesById[s.id]?.name ?: s.id
        val tier = TcmCatalog.diseasesById[s.id]?.tier
        // A null or unknown tier, including "C", gives 4 weeks.
        val weeks = when (tier) { "A" -> 12; "B" -> 8; else -> 4 }

        // Splits on the full-width semicolon only. Blank pieces are dropped, so an empty field
        // gives an empty list.
        val metrics = s.metrics.split("；").map { it.trim() }.filter { it.isNotEmpty() }
        val patterns = s.patterns.split("；").map { it.trim() }.filter { it.isNotEmpty() }
        // A chunk without "|" is dropped, and fields after the second are ignored. The price is
        // looked up from the name part alone.
        val products = s.products.split("；").mapNotNull { chunk ->
            val parts = chunk.split("|")
            if (parts.size < 2) null
            else {
                val n = parts[0].trim()
                PlanProduct(n, parts[1].trim(), productPriceOf(parts[0].trim()))
            }
        }

        val spec = DiseaseTheoryRegistry.of(s.id)
        // A disease missing from the catalog, or with a category that has no template, uses the
        // "神经精神睡眠" template.
        val category = TcmCatalog.diseasesById[s.id]?.category ?: "神经精神睡眠"
        val template = TEMPLATES[category]
            ?: TEMPLATES.getValue("神经精神睡眠")

        // A disease with its own theory spec never borrows the category
        // template's text for its other methods; those are marked「未建立」.
        val methods = METHODS.map { m ->
            val tuned = spec?.methodActions?.get(m)
            // The branches are checked in order, so if primary and secondary name the same method,
            // it is treated as primary.
            when (m) {
                s.primary -> PlanMethod(m, "主法", tuned ?: s.focus)
                s.secondary ->
                    PlanMethod(m, "辅法", tuned ?: (template.methodActions[m] ?: s.focus))
                else -> when {
                    tuned != null -> PlanMethod(m, "协同", tuned)
                    spec != null -> PlanMethod(
                        m,
                        "未建立",
                        "未建立——按真实需求稀疏建立，不为填满而设",
                    )
                    else -> {
                        val tplAction = template.methodActions[m]
                        if (tplAction == null)
                            PlanMethod(
                                m,
                                "未建立",
                                "未建立——按真实需求稀疏建立，不为填满而设",
                            )
                        else
                            PlanMethod(m, "协同", tplAction)
                    }
                }
            }
        }

        val heading = spec?.h ?: template.h
        // dietOf is only consulted when a theory spec exists. If it returns null, the template
        // diet is used.
        val daily = (spec?.let { DiseaseTheoryRegistry.dietOf(s.id) } ?: template.d)
        val environmentSleep = spec?.e ?: "作息、睡眠与居住环境（光照、屏幕、通勤）"

        val hdebs = listOf(
            PlanHdeb(
                "H",
                heading,
                "记录情绪/睡眠/执行负担，异常时转介",
            ),
            PlanHdeb("D", daily, "记录饮食结构与时间，按周复盘"),
            PlanHdeb(
                "E",
                environmentSleep,
                "缺项标注待补项，由用户确认可执行窗口",
            ),
            PlanHdeb(
                "B",
                metrics.joinToString("、").ifBlank { template.d },
                "缺少时标注待补项，不推断为正常",
            ),
        )

        val stageWeeks = stageWeeksOf(weeks)

        // Takes the first clause of the primary action, so "A；B" gives "A". If no method is
        // primary, s.focus is used.
        val plan = methods.firstOrNull { it.role == "主法" }?.action?.substringBefore("；") ?: s.focus
        val stages = listOf(
            PlanStage("1 选目标", "第 0 周", "确认${name} 管理目标与就医提醒边界；核对资料最小集",
                "OPC 首次沟通 30 分钟"),
            PlanStage("2 建基线", "第 1 周", "完成${metrics.firstOrNull() ?: "基础指标"}等基线记录；${template.device}",
                "数据不足标注 insufficient_data"),
            PlanStage("3 首版方案", "第 2 周", "启动五法任务：$plan；药品仅按在嘱处方",
                "首次周复盘：负担与可执行性"),
            PlanStage("4 按周复盘", stageWeeks.fourth, "每周解读 ${metrics.take(2).joinToString("、")} 与症状记录",
                "异常读数转专业队列"),
            PlanStage("5 稳住降负担", stageWeeks.fifth, "按完成度减量，保留可持续动作",
                "减量前复核有效观察覆盖"),
            PlanStage("6 阶段总结", stageWeeks.sixth, "出具复盘报告；选择续费/升档/退出", "阶段条件评审"),
        )

        val packages = if (tier == "C") {
            // C-tier has no treatment plan: only a single 4-week
            // reminder/follow-up package plus a drug reference, no
            // five-method packages.
            listOf(
                PlanPackage(
                    "随访协同包",
                    "$name · 随访组合",
                    4,
                    19900,
                    listOf(
                        PlanComponent("随访提醒与症状记录（4 周）", 19900, "服务本体：提醒、记录与转诊协同", "任务"),
                        PlanComponent("复查节点管理（影像/实验室）", 0, "按专科复查计划提醒，不替代复查", "服务"),
                        PlanComponent("OPC 基础支持", 0, "套餐内置，不另计价", "服务"),
                        PlanComponent("药品引用（按医嘱）", 0, "不计价，须处方/审方", "药品引用", false),
                    ),
                ),
            )
        } else {
            // Package price equals the sum of its components: basic 29900 = 29900; standard 79800
            // = 59900 + 10000 + 9900.
            listOf(
                PlanPackage(
                    "基础组合",
                    "$name · 基础组合",
                    weeks,
                    29900,
                    listOf(
                        PlanComponent("五法生活任务包（$weeks 周）· ${s.focus}", 29900, "服务本体，按周复盘", "任务"),
                        PlanComponent(template.device, 0, "已绑定设备数据服务；设备本体另售", "数据"),
                        PlanComponent("资料建档与基线解读（首次）", 0, "套餐内置，不另计价", "服务"),
                        PlanComponent("OPC 基础支持 + 阶段复盘", 0, "套餐内置，不另计价", "服务"),
                    ),
                ),
                PlanPackage(
                    "标准组合",
                    "$name · 标准组合",
                    weeks,
                    79800,
                    listOf(
                        PlanComponent("五法生活任务包（$weeks 周）· ${s.focus}", 59900, "加密复盘与个性化调整", "任务"),
                        PlanComponent(template.device, 0, "已绑定设备数据服务；设备本体另售", "数据"),
                        PlanComponent("资料建档与基线解读（首次）", 0, "套餐内置，不另计价", "服务"),
                        PlanComponent("OPC 高频随访（每周数据解读）", 10000, "服务 SKU·价格以最终方案确认为准", "服务"),
                        PlanComponent("阶段条件评审", 9900, "有效观察覆盖达标后预约", "服务"),
                        PlanComponent("药品引用（按医嘱）", 0, "不计价，须处方/审方", "药品引用", false),
                    ),
                ),
            )
        }

        // The fixed reminder is appended, so patternReference is never empty.
        return DiseasePlan(
            diseaseId = s.id,
            overallPlan = s.overall,
            patternReference = patterns +
                "共病/药物/环境因素需在复诊时核对",
            metricPlan = metrics,
            hdebs,
            fiveMethods = methods,
            stages = stages,
            packages = packages,
            slotProducts = products,
            // Only diseases that fall back to the shared category template
            // carry the category name; legacy-pathway diseases and those
            // with their own theory spec get none.
            plan = if (s.id in LEGACY_PATHWAY_DISEASES || spec != null) null else category,
        )
    }

    private data class StageWeeks(val fourth: String, val fifth: String, val sixth: String)

    /**
     * Week labels per course length, e.g. 12 weeks gives 3–8, 9–10, 11–12. At 4 weeks, stages 4
     * and 5 share week 3.
     */
    private fun stageWeeksOf(weeks: Int): StageWeeks = when {
        weeks >= 12 -> StageWeeks("第 3–8 周", "第 9–10 周", "第 11–12 周")
        weeks >= 8 -> StageWeeks("第 3–6 周", "第 7 周", "第 8 周")
        else -> StageWeeks("第 3 周", "第 3 周", "第 4 周")
    }

    /**
     * The first match wins, so a name containing both 牛奶 and 燕麦 gets 1200.
     */
    private fun productPriceOf(name: String): Int = when {
        name.contains("牛奶") -> 1200
        name.contains("黑芝麻") || name.contains("核桃") || name.contains("燕麦") -> 3900
        name.contains("山药") || name.contains("小米") -> 2900
        else -> 4900
    }
}
