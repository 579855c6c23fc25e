/*
 * Builds a fixed, table-driven care plan for each condition id and serves it by id. When the
 * DiseasePlanRegistry object is first accessed, it turns every entry of SEEDS into a DiseasePlan
 * through build. That step merges the seed's strings with the condition's name, tier and category
 * from TcmCatalog, an optional spec from DiseaseTheoryRegistry, and the matching CategoryTemplate
 * in TEMPLATES. Tier sets the plan length (12, 8 or 4 weeks), which in turn picks the stage week
 * labels and package durations, and tier C replaces the two priced packages with a single
 * follow-up package. METHODS, TEMPLATES and SEEDS are read-only shared tables whose method-name
 * strings must match exactly for template and spec lookups to hit. Nothing changes after
 * construction, so of and count need no call order.
 */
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
     * Built eagerly while the object initializes, so the first call to of or count runs build for
     * every seed at once. LEGACY_PATHWAY_DISEASES sits above this line because object properties
     * initialize in textual order; declared below it, build would read that set before it was
     * assigned. associate keeps the last pair for a repeated key, so a duplicated seed id would
     * silently replace the earlier plan.
     */
    private val byId: Map<String, DiseasePlan> =
        SEEDS.associate { it.id to build(it) }

    /**
     * Plain map lookup with no fallback: any id without a seed, including a catalog id that SEEDS
     * lacks, gives null rather than a generic plan. Plans are built once, so repeated calls for
     * the same id return the same instance.
     */
    fun of(diseaseId: String): DiseasePlan? = byId[diseaseId]

    /**
     * Counts distinct seed ids held in byId, not entries in SEEDS; the two agree only while no id
     * repeats.
     */
    val count: Int get() = byId.size

    /**
     * Merges one seed with catalog data, an optional theory spec and a category template into a
     * finished plan. The shared tables it reads are never modified, so its result depends only on
     * the seed and those lookups.
     */
    private fun build(s: Seed): DiseasePlan {
        // A seed id missing from the catalog still builds: the display name falls back to the raw
        // id, so a string such as "cond-601" then appears verbatim in stage and package titles.
        val name = TcmCatalog.diseasesById[s.id]?.name ?: s.id
        // Null when the catalog lacks the id; that null is handled like any tier other than A or B
        // in the steps below.
        val tier = TcmCatalog.diseasesById[s.id]?.tier
        // Tier sets the plan length: A gives 12 weeks, B gives 8, and C, null or any other value
        // gives 4. This number feeds stageWeeksOf and the duration of both non-C packages.
        val weeks = when (tier) { "A" -> 12; "B" -> 8; else -> 4 }

        // Entries are split on the full-width '；' only, so an ASCII ';' stays inside a single
        // entry. Trimming and then dropping empties means "空腹血糖；餐后 2h 血糖；腰围" yields three metrics,
        // while an empty string yields an empty list.
        val metrics = s.metrics.split("；").map { it.trim() }.filter { it.isNotEmpty() }
        // Parsed the same way as metrics; these entries become the leading hypotheses of the plan,
        // ahead of the fixed reminder appended at the end.
        val patterns = s.patterns.split("；").map { it.trim() }.filter { it.isNotEmpty() }
        // Each '；' chunk must hold name|usage. A chunk without '|' is dropped rather than failing,
        // and any text after a second '|' is ignored. "铁棍山药|替代部分主食；枸杞子|代茶饮少量" gives two products,
        // priced 2900 and 4900 by productPriceOf.
        val products = s.products.split("；").mapNotNull { chunk ->
            val parts = chunk.split("|")
            if (parts.size < 2) null
            else {
                val n = parts[0].trim()
                // The price is looked up from the trimmed name alone, so the usage text never
                // affects it.
                PlanProduct(n, parts[1].trim(), productPriceOf(parts[0].trim()))
            }
        }

        // Null when the disease has no theory spec. That null drives several fallbacks below: the
        // method actions, the heading, the diet and environment texts, and whether
        // categoryTemplate is set.
        val spec = DiseaseTheoryRegistry.of(s.id)
        // A disease missing from the catalog is treated as belonging to the 神经精神睡眠 category, so it
        // still gets a template instead of failing.
        val category = TcmCatalog.diseasesById[s.id]?.category ?: "神经精神睡眠"
        // A category name that the catalog returns but TEMPLATES lacks also falls back to the
        // 神经精神睡眠 template. getValue would throw only if that key were removed from TEMPLATES.
        val template = TEMPLATES[category]
            ?: TEMPLATES.getValue("神经精神睡眠")

        // A disease with its own theory spec never borrows the category
        // template's text for its other methods; those are marked「未建立」.
        val methods = METHODS.map { m ->
            val tuned = spec?.methodActions?.get(m)
            // Maps over METHODS, so every plan lists exactly five methods in that fixed sequence.
            // Branch order matters: the primary check runs first, so if a seed named the same
            // method as both primary and secondary, only 主法 would be assigned.
            when (m) {
                // The primary method never takes template text. Without a tuned spec action it
                // shows the seed's focus, so cond-502's 养正 would read "三餐定时与餐后步行".
                s.primary -> PlanMethod(m, "主法", tuned ?: s.focus)
                // The secondary method tries the spec, then the template, then the focus. For a
                // spec-less seed in 代谢内分泌, a 解郁 secondary reads "识别应酬与情绪性进食，支持替代方案". A 安神
                // secondary in any template other than 神经精神睡眠 finds no key and falls back to the
                // focus.
                s.secondary ->
                    PlanMethod(m, "辅法", tuned ?: (template.methodActions[m] ?: s.focus))
                else -> when {
                    // For the three remaining methods, a tuned spec action always wins and is
                    // labelled as a supporting method.
                    tuned != null -> PlanMethod(m, "协同", tuned)
                    // Having a spec at all blocks the template fallback: untuned methods of such a
                    // disease stay unestablished, even when the template holds text for them.
                    spec != null -> PlanMethod(
                        m,
                        "未建立",
                        "未建立——按真实需求稀疏建立，不为填满而设",
                    )
                    else -> {
                        // Reached only when there is no spec; the template supplies the text if it
                        // has a key for this method.
                        val tplAction = template.methodActions[m]
                        // With the shown TEMPLATES this is null only for 安神 under any category
                        // other than 神经精神睡眠, because only that template defines it. Such methods
                        // are marked unestablished rather than borrowing text from elsewhere.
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

        // The spec's heading replaces the template's only when a spec exists; otherwise the
        // template value is used.
        val heading = spec?.h ?: template.h
        // The elvis applies to the whole let, so the template's d text is used both when there is
        // no spec and when a spec exists but dietOf returns null for this id.
        val daily = (spec?.let { DiseaseTheoryRegistry.dietOf(s.id) } ?: template.d)
        // With no spec, or a spec whose e is null, this uses a fixed generic text rather than a
        // template field, so every such disease shares the same environment line.
        val environmentSleep = spec?.e ?: "作息、睡眠与居住环境（光照、屏幕、通勤）"

        // Always four entries, in the order H, D, E, B. The B entry joins the metrics with '、',
        // giving for example "空腹血糖、餐后 2h 血糖、腰围". With no metrics the join is blank, and ifBlank
        // substitutes the template's d text.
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

        // Week labels for stages 4 to 6 are derived from the plan length, so the last stage ends
        // in the plan's final week.
        val stageWeeks = stageWeeksOf(weeks)

        // Takes the primary method's action up to its first '；', or the whole action when it has
        // none. Every seed's primary is one of METHODS, so a 主法 entry exists; the focus fallback
        // covers a primary outside that list. An action such as "固定起床与睡前减光" has no '；' and is used
        // whole.
        val plan = methods.firstOrNull { it.role == "主法" }?.action?.substringBefore("；") ?: s.focus
        // Six stages: the first three use fixed weeks 0 to 2 and the last three use the derived
        // labels. Stage 2 names the first metric, or 基础指标 when there is none. Stage 4 names at
        // most the first two metrics, joined with '、'.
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

        // Only an exact "C" takes this branch. A null or unknown tier also gets 4 weeks but still
        // receives the two five-method packages below. The hard-coded 4 matches the weeks value
        // that tier C receives.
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
            // Headline prices are literals that equal the sum of their components: basic 29900 is
            // its single task component, and standard 79800 is 59900 + 10000 + 9900. They are not
            // computed, so changing a component price does not update the total. Both packages run
            // for the tier-derived weeks, 12 for A and 8 for B.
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

        // The fixed reminder is appended, so hypotheses is never empty.
        return DiseasePlan(
            diseaseId = s.id,
            overall = s.overall,
            hypotheses = patterns +
                "共病/药物/环境因素需在复诊时核对",
            indicators = metrics,
            hdebs,
            methods = methods,
            stages = stages,
            packages = packages,
            products = products,
            // Only diseases that fall back to the shared category template
            // carry the category name; legacy-pathway diseases and those
            // with their own theory spec get none.
            categoryTemplate = if (s.id in LEGACY_PATHWAY_DISEASES || spec != null) null else category,
        )
    }

    /**
     * Holds the week labels of stages 4, 5 and 6 only; stages 1 to 3 use fixed labels for weeks 0,
     * 1 and 2.
     */
    private data class StageWeeks(val fourth: String, val fifth: String, val sixth: String)

    /**
     * Uses thresholds rather than exact matches: any length of 12 or more takes the 12-week
     * labels, and 8 to 11 take the 8-week ones. build only ever passes 12, 8 or 4.
     */
    private fun stageWeeksOf(weeks: Int): StageWeeks = when {
        /**
         * For 12 weeks, weekly review spans weeks 3 to 8, tapering weeks 9 to 10, and the summary
         * weeks 11 to 12.
         */
        weeks >= 12 -> StageWeeks("第 3–8 周", "第 9–10 周", "第 11–12 周")
        /**
         * For 8 weeks, review spans weeks 3 to 6, tapering is week 7 and the summary week 8. Below
         * 8, the fallback labels put review and tapering both in week 3 and the summary in week 4.
         */
        weeks >= 8 -> StageWeeks("第 3–6 周", "第 7 周", "第 8 周")
        else -> StageWeeks("第 3 周", "第 3 周", "第 4 周")
    }

    /**
     * Prices a product by substring match on its name, checked top to bottom with the first hit
     * winning. "铁棍山药" contains 山药 and costs 2900, while "枸杞子" matches nothing and costs 4900. A
     * name containing both 牛奶 and 山药 would cost 1200, because the 牛奶 check comes first.
     */
    private fun productPriceOf(name: String): Int = when {
        name.contains("牛奶") -> 1200
        // Any one of the three substrings is enough, so a name containing 黑芝麻, 核桃 or 燕麦 gets this
        // price unless it also contains 牛奶.
        name.contains("黑芝麻") || name.contains("核桃") || name.contains("燕麦") -> 3900
        // Reached only when none of the earlier substrings match, so a name containing 山药 and 燕麦
        // is priced by the line above.
        name.contains("山药") || name.contains("小米") -> 2900
        else -> 4900
    }
}

/*
 * Holds fixed, in-memory reference data for condition-based care plans: five method names, a map
 * from twelve category names to CategoryTemplate values, and a list of Seed records built through
 * a private positional helper. The method names link the three pieces, because the same strings
 * key each template's inner map and fill every seed's primary and secondary slots. All three are
 * top-level read-only properties with no mutable state. They are created once when the file's
 * facade class is initialized, so no call order is needed to use them. Renaming a method means
 * editing the same string consistently in all three places.
 */

/**
 * Five method names in a fixed order: listOf keeps that order, so iteration or indexing always
 * sees 安神 first and 养正 last. Every primary and secondary value in SEEDS is one of these strings.
 * Each template's inner map uses them as keys in the same relative order. The match must be exact,
 * character for character. A variant spelling still compiles, because these are plain String
 * values, but equality checks and Map lookups against it then find nothing.
 */
internal val METHODS = listOf("安神", "解郁", "开窍", "定志", "养正")

/**
 * Maps each of twelve category names to a CategoryTemplate built positionally from four arguments:
 * a first text, a second text, a method-to-guidance map, and a closing wearable-context text.
 * mapOf keeps insertion order for iteration. A repeated category key would silently keep only the
 * last value. Only 神经精神睡眠 has a 安神 entry. The other eleven inner maps have exactly four keys (解郁,
 * 开窍, 定志, 养正), so get("安神") on them returns null. For example, on the 心脑血管 inner map, get("开窍")
 * yields the measurement-posture text, while get("安神") yields null.
 */
internal val TEMPLATES: Map<String, CategoryTemplate> = mapOf(
    "代谢内分泌" to CategoryTemplate(
        "饮食与情绪负荷、执行负担",
        "体重/腰围、饮食记录、代谢指标复查",
        mapOf(
            "解郁" to "识别应酬与情绪性进食，支持替代方案",
            "开窍" to "理解血糖/尿酸单位与家庭测量规范",
            "定志" to "三餐定时、记录节律与每周复盘",
            "养正" to "主食替换与药食同源佐餐，按耐受调整"
        ),
        "手链/戒指的血糖趋势与活动背景"
    ),
    "心脑血管" to CategoryTemplate(
        "压力、睡眠与用药完成情况",
        "家庭血压/心率、血脂与用药清单",
        mapOf(
            "解郁" to "识别测量焦虑与情绪波动，必要时转介",
            "开窍" to "规范测量姿势与时间，区分设备推算与诊断",
            "定志" to "早晚测量节律与每周复盘",
            "养正" to "限盐、晚餐时间与温和运动"
        ),
        "手链/戒指的血压趋势与夜间观察"
    ),
    "呼吸耳鼻喉" to CategoryTemplate(
        "过敏诱因、睡眠与焦虑",
        "诱因暴露、肺功能/过敏原与发作记录",
        mapOf(
            "解郁" to "识别对发作的担忧与回避行为",
            "开窍" to "理解诱因与用药时机，不自行停药",
            "定志" to "防护、清洗与呼吸训练的日常节律",
            "养正" to "环境控制与饮食支持，按耐受调整"
        ),
        "手链的血氧/睡眠背景（非诊断）"
    ),
    "消化肝胆" to CategoryTemplate(
        "进食情绪、压力与睡眠",
        "饮食日记、幽门螺杆菌/肝功与排便记录",
        mapOf(
            "解郁" to "识别压力性进食与情绪触发",
            "开窍" to "理解检查结果与忌口的边界",
            "定志" to "进食节律、细嚼与排便记录",
            "养正" to "温和饮食与药食同源佐餐"
        ),
        "手链的睡眠与活动背景"
    ),
    "妇科生殖" to CategoryTemplate(
        "情绪、睡眠与周期感受",
        "周期记录、激素/贫血检查与症状评分",
        mapOf(
            "解郁" to "识别周期相关情绪波动与支持需求",
            "开窍" to "理解周期记录方法与检查意义",
            "定志" to "周期记录、作息与保暖节律",
            "养正" to "铁与蛋白摄入、温和运动"
        ),
        "手链的睡眠与静息心率背景"
    ),
    "骨关节运动" to CategoryTemplate(
        "疼痛恐惧、活动信心与睡眠",
        "影像/功能评分、步态与活动量",
        mapOf(
            "解郁" to "识别疼痛灾难化与回避，分级恢复活动",
            "开窍" to "理解影像与症状不总一致，避免过度静养",
            "定志" to "训练频次、姿势与负荷记录",
            "养正" to "蛋白与钙摄入、温和抗阻"
        ),
        "手链的步数与活动强度背景"
    ),
    "皮肤" to CategoryTemplate(
        "压力、睡眠与瘙痒困扰",
        "皮损照片、诱因/过敏原与用药记录",
        mapOf(
            "解郁" to "识别压力与瘙痒-抓挠循环",
            "开窍" to "理解外用药规范与诱因排查",
            "定志" to "护肤、忌口与作息记录",
            "养正" to "清淡饮食与睡眠支持"
        ),
        "手链的睡眠与压力趋势（非诊断）"
    ),
    "神经精神睡眠" to CategoryTemplate(
        "情绪、睡眠与压力负荷",
        "睡眠日记、量表评分与诱因",
        mapOf(
            "安神" to "固定起床时间、睡前呼吸练习与光照管理",
            "解郁" to "识别情绪负荷与执行障碍，必要时转介",
            "开窍" to "理解量表与睡眠数据的边界",
            "定志" to "作息节律、放松训练与每周复盘",
            "养正" to "咖啡因/酒精管理与温和运动"
        ),
        "手链/戒指的睡眠分期与 HRV 趋势"
    ),
    "泌尿男科" to CategoryTemplate(
        "夜间睡眠、焦虑与排尿困扰",
        "排尿日记、尿检/残余尿与饮水记录",
        mapOf(
            "解郁" to "识别夜尿带来的焦虑与睡眠碎片化",
            "开窍" to "理解饮水 timing 与检查意义",
            "定志" to "饮水、排尿与盆底训练节律",
            "养正" to "晚餐汤水控制与温和运动"
        ),
        "手链的夜间觉醒与活动背景"
    ),
    "眼耳口" to CategoryTemplate(
        "用眼/用嗓负荷、睡眠与焦虑",
        "视功能/眼表、口腔检查与症状评分",
        mapOf(
            "解郁" to "识别症状带来的焦虑与回避",
            "开窍" to "理解用眼休息与检查边界",
            "定志" to "用眼/口腔护理的日常节律",
            "养正" to "饮水、环境湿度与饮食支持"
        ),
        "手链的睡眠与活动背景"
    ),
    "免疫血液" to CategoryTemplate(
        "疲劳、情绪与复发担忧",
        "炎症/血常规指标、用药与复发记录",
        mapOf(
            "解郁" to "识别复发担忧与活动回避",
            "开窍" to "理解指标波动与复诊节点",
            "定志" to "用药完成情况、休息与活动节律",
            "养正" to "蛋白/铁摄入与温和运动"
        ),
        "手链的静息心率与活动背景"
    ),
    "老年康复" to CategoryTemplate(
        "认知/情绪、跌倒恐惧与家庭支持",
        "步态/肌力、用药清单与居家风险",
        mapOf(
            "解郁" to "识别退缩与家庭支持待补项",
            "开窍" to "理解训练目标与防跌倒要点",
            "定志" to "训练频次、服药与作息节律",
            "养正" to "蛋白摄入、日照与温和抗阻"
        ),
        "手链的步数、心率与睡眠背景"
    )
)

/**
 * One Seed per condition id of the form cond-NNN. No id repeats, but the list is not sorted by id:
 * cond-504 follows cond-612, and cond-501 sits near the end. Finding a seed therefore needs a
 * search by id, not a position. The patterns and metrics strings separate entries with the
 * full-width semicolon '；', not ASCII ';'. The products string pairs a food with its usage as
 * name|usage, and pairs are again separated by '；'. Splitting "铁棍山药|替代部分主食；枸杞子|代茶饮少量" that way
 * gives two pairs. In every entry, primary and secondary are two different METHODS names.
 */
internal val SEEDS: List<Seed> = listOf(
    seed(
        "cond-502",
        "血糖波动与体重、饮食节律相互影响",
        "脾虚湿阻；肝郁气滞",
        "空腹血糖；餐后 2h 血糖；腰围",
        "养正",
        "解郁",
        "铁棍山药|替代部分主食；枸杞子|代茶饮少量",
        "三餐定时与餐后步行"
    ),
    seed(
        "cond-503",
        "尿酸波动与饮食、饮酒和饮水不足相关",
        "湿热蕴结；脾虚湿浊",
        "血尿酸；饮水记录；关节症状",
        "养正",
        "开窍",
        "玉米须|代茶饮；冬瓜皮|煮水佐餐",
        "限高嘌呤与足量饮水"
    ),
    seed(
        "cond-601",
        "体重受饮食结构、活动量与睡眠共同影响",
        "脾虚湿盛；胃热湿阻",
        "体重；腰围；每日步数",
        "养正",
        "定志",
        "燕麦|替代精制主食；荷叶|代茶饮",
        "晚餐减量与每日步行"
    ),
    seed(
        "cond-602",
        "腹型肥胖与代谢风险叠加，需长期节律管理",
        "痰湿内阻；肝郁脾虚",
        "腰围；血压；空腹血糖",
        "养正",
        "解郁",
        "苦荞|部分主食替代；陈皮|佐餐",
        "久坐打断与晚餐时间前移"
    ),
    seed(
        "cond-603",
        "确诊糖尿病早期以稳定血糖与延缓进展为主",
        "气阴两虚；痰湿内阻",
        "空腹血糖；餐后血糖；糖化血红蛋白",
        "养正",
        "定志",
        "苦荞|低升糖主食；山药|主食替换",
        "按医嘱监测与餐后活动"
    ),
    seed(
        "cond-604",
        "血脂异常与饮食脂肪结构、运动和遗传相关",
        "痰浊内阻；脾虚湿盛",
        "低密度脂蛋白；甘油三酯；腰围",
        "养正",
        "定志",
        "燕麦|可溶性纤维；亚麻籽|佐餐少量",
        "减少反式脂肪与规律运动"
    ),
    seed(
        "cond-605",
        "痛风间歇期重点是尿酸控制与诱因回避",
        "湿热内蕴；脾虚湿浊",
        "血尿酸；饮酒频次；发作记录",
        "养正",
        "开窍",
        "玉米须|代茶饮；薏苡仁|煮粥",
        "戒酒与足量饮水"
    ),
    seed(
        "cond-606",
        "脂肪肝与体重、饮食结构和久坐相关",
        "痰湿内阻；肝郁脾虚",
        "肝功；肝脏超声；腰围",
        "养正",
        "解郁",
        "燕麦|主食替代；山楂|佐餐少量",
        "减重 5% 与久坐打断"
    ),
    seed(
        "cond-607",
        "甲状腺结节以随访与情绪睡眠管理为主",
        "气滞痰凝；肝郁脾虚",
        "结节超声；甲功；颈围",
        "解郁",
        "定志",
        "玫瑰花|代茶饮；陈皮|佐餐",
        "复查节律与情绪记录"
    ),
    seed(
        "cond-608",
        "桥本甲减期以用药完成情况与疲劳管理为主",
        "脾肾阳虚；气血两虚",
        "TSH；乏力评分；体重",
        "养正",
        "定志",
        "山药|主食替换；大枣|少量佐餐",
        "按医嘱服药与保暖"
    ),
    seed(
        "cond-609",
        "单纯性甲状腺肿以随访和碘摄入管理为主",
        "气滞痰凝；脾虚湿盛",
        "甲状腺体积；尿碘；压迫症状",
        "解郁",
        "养正",
        "海带|遵医嘱少量；陈皮|佐餐",
        "碘摄入记录与复查"
    ),
    seed(
        "cond-610",
        "PCOS 与体重、胰岛素抵抗和周期紊乱相关",
        "痰湿内阻；肾虚肝郁",
        "月经周期；腰围；空腹血糖",
        "养正",
        "解郁",
        "黑豆|佐餐；山药|主食替换",
        "减重与周期记录"
    ),
    seed(
        "cond-611",
        "围绝经期以睡眠、情绪与潮热管理为主",
        "肾阴虚；肝郁气滞",
        "潮热频次；睡眠时长；情绪评分",
        "安神",
        "解郁",
        "百合|煮粥；黑芝麻|佐餐",
        "睡眠节律与温和运动"
    ),
    seed(
        "cond-612",
        "骨质疏松以负重运动、蛋白钙摄入和防跌倒为主",
        "肾虚骨痿；脾虚",
        "骨密度；握力；跌倒史",
        "养正",
        "定志",
        "黑芝麻|佐餐；牛奶|蛋白钙来源",
        "负重训练与防跌倒"
    ),
    seed(
        "cond-504",
        "血压受盐摄入、压力、睡眠与测量规范共同影响",
        "肝阳上亢；痰湿内阻",
        "家庭血压；静息心率；睡眠时长",
        "定志",
        "养正",
        "芹菜籽|代茶饮；山楂|佐餐少量",
        "早晚测压与限盐"
    ),
    seed(
        "cond-613",
        "血压波动与体位、情绪和用药时间相关",
        "气血两虚；肝阳上亢",
        "卧位/立位血压；头晕记录；用药时间",
        "定志",
        "养正",
        "大枣|少量佐餐；陈皮|佐餐",
        "起身缓慢与测量记录"
    ),
    seed(
        "cond-614",
        "功能性心悸需先排除器质，再管理压力与睡眠",
        "心神不宁；气阴两虚",
        "静息心率；心悸频次；睡眠",
        "安神",
        "解郁",
        "酸枣仁|煮水少量；百合|煮粥",
        "咖啡因控制与呼吸放松"
    ),
    seed(
        "cond-615",
        "静脉功能不全与久站久坐、活动不足相关",
        "气虚血瘀；湿热下注",
        "下肢围度；久站时长；步数",
        "定志",
        "养正",
        "赤小豆|煮粥；山楂|佐餐少量",
        "抬高下肢与步行"
    ),
    seed(
        "cond-616",
        "动脉粥样硬化早期以危险因素控制和随访为主",
        "痰瘀互结；气虚血瘀",
        "血脂；血压；颈动脉超声",
        "养正",
        "定志",
        "燕麦|主食替代；黑木耳|佐餐",
        "戒烟与规律有氧"
    ),
    seed(
        "cond-617",
        "卒中恢复期以康复训练、吞咽安全与二级预防为主",
        "气虚血瘀；肝阳上亢",
        "肢体功能评分；血压；步态",
        "定志",
        "养正",
        "山药|主食替换；黑芝麻|佐餐",
        "分级康复与防跌倒"
    ),
    seed(
        "cond-618",
        "眩晕与前庭功能紊乱需先排除中枢征象",
        "痰湿上蒙；肝阳上亢",
        "眩晕发作；血压；睡眠",
        "定志",
        "开窍",
        "陈皮|佐餐；生姜|少量",
        "前庭训练与体位记录"
    ),
    seed(
        "cond-619",
        "偏头痛与诱因、睡眠和压力相关",
        "肝阳上亢；瘀血阻络",
        "头痛频次；诱因；睡眠",
        "安神",
        "解郁",
        "菊花|代茶饮；薄荷|少量",
        "诱因日记与规律作息"
    ),
    seed(
        "cond-620",
        "雷诺现象与寒冷、情绪和结缔组织病相关",
        "阳虚寒凝；气滞血瘀",
        "发作频次；指端温度；诱因",
        "养正",
        "定志",
        "生姜|少量佐餐；桂圆|少量",
        "保暖与情绪管理"
    ),
    seed(
        "cond-621",
        "过敏性鼻炎与过敏原暴露和体质相关",
        "肺脾气虚；风寒犯肺",
        "发作频次；过敏原；睡眠",
        "养正",
        "开窍",
        "紫苏|佐餐；白芷|遵医嘱少量",
        "鼻腔清洗与过敏原回避"
    ),
    seed(
        "cond-622",
        "慢性鼻窦炎与鼻腔通气、感染和过敏相关",
        "肺经风热；胆腑郁热",
        "鼻塞评分；脓涕；头痛",
        "开窍",
        "养正",
        "辛夷|遵医嘱；薄荷|少量",
        "鼻腔冲洗与复查"
    ),
    seed(
        "cond-623",
        "慢性咽炎与用嗓、反流和环境刺激相关",
        "阴虚火旺；痰气互结",
        "咽部症状；用嗓时长；反流",
        "养正",
        "开窍",
        "罗汉果|代茶饮；麦冬|遵医嘱少量",
        "用嗓休息与饮水"
    ),
    seed(
        "cond-624",
        "慢性咳嗽需先排除器质与感染因素",
        "肺气不足；痰湿蕴肺",
        "咳嗽频次；夜间症状；诱因",
        "养正",
        "解郁",
        "陈皮|佐餐；梨|蒸食",
        "环境控制与咳嗽日记"
    ),
    seed(
        "cond-625",
        "咳嗽变异性哮喘稳定期以诱因回避和规范用药为主",
        "风邪犯肺；肺脾气虚",
        "夜间咳嗽；峰流速；诱因",
        "养正",
        "定志",
        "紫苏|佐餐；百合|煮粥",
        "按医嘱用药与诱因记录"
    ),
    seed(
        "cond-626",
        "哮喘稳定期以控制诱因、规范吸入和监测为主",
        "肺脾气虚；痰饮伏肺",
        "发作频次；峰流速；急救用药",
        "定志",
        "养正",
        "山药|主食替换；梨|蒸食",
        "吸入技术与行动计划"
    ),
    seed(
        "cond-627",
        "COPD 稳定期以呼吸训练、戒烟和防加重为主",
        "肺气虚；痰瘀阻肺",
        "血氧；呼吸困难评分；急性加重",
        "养正",
        "定志",
        "百合|煮粥；银耳|佐餐",
        "缩唇呼吸与戒烟"
    ),
    seed(
        "cond-628",
        "肺结节以规范随访和戒烟为主，不凭症状判断性质",
        "痰瘀互结；肺气不足",
        "结节大小；CT 复查；吸烟",
        "开窍",
        "定志",
        "梨|蒸食；百合|煮粥",
        "随访节律与戒烟"
    ),
    seed(
        "cond-629",
        "反复呼吸道感染与免疫、睡眠和营养相关",
        "肺脾气虚；卫外不固",
        "感染频次；睡眠；蛋白摄入",
        "养正",
        "定志",
        "山药|主食替换；大枣|少量",
        "睡眠与手卫生"
    ),
    seed(
        "cond-630",
        "OSAHS 以体重、睡姿和睡眠监测为主",
        "痰湿内阻；肺脾气虚",
        "夜间血氧；鼾声；日间嗜睡",
        "定志",
        "养正",
        "燕麦|主食替代；白萝卜|佐餐",
        "侧卧睡眠与减重"
    ),
    seed(
        "cond-631",
        "功能性消化不良与进食节律、情绪相关",
        "脾虚气滞；肝胃不和",
        "餐后饱胀；进食节律；情绪",
        "定志",
        "解郁",
        "山楂|佐餐少量；陈皮|佐餐",
        "细嚼慢咽与三餐定时"
    ),
    seed(
        "cond-632",
        "GERD 与晚餐时间、体重和睡姿相关",
        "肝胃郁热；痰气互结",
        "反酸频次；夜间症状；体重",
        "定志",
        "养正",
        "山药|主食替换；白萝卜|佐餐",
        "晚餐前移与抬高床头"
    ),
    seed(
        "cond-633",
        "慢性胃炎以规律进食、忌口和复查为主",
        "脾胃虚弱；肝胃不和",
        "上腹症状；幽门螺杆菌；饮食",
        "养正",
        "定志",
        "小米|煮粥；山药|主食替换",
        "规律进食与忌辛辣"
    ),
    seed(
        "cond-634",
        "根除后管理以复查、分餐和症状记录为主",
        "脾胃虚弱；湿热未清",
        "复查结果；上腹症状；分餐",
        "养正",
        "定志",
        "山药|主食替换；酸奶|佐餐",
        "分餐与复查"
    ),
    seed(
        "cond-635",
        "IBS 与情绪、饮食触发和排便节律相关",
        "肝郁脾虚；脾肾阳虚",
        "排便频次；腹痛评分；诱因",
        "解郁",
        "定志",
        "山药|主食替换；薏苡仁|煮粥",
        "低 FODMAP 试探与情绪记录"
    ),
    seed(
        "cond-636",
        "慢性便秘与饮水、纤维和活动不足相关",
        "气虚秘；阴虚肠燥",
        "排便频次；饮水量；步数",
        "定志",
        "养正",
        "火龙果|佐餐；黑芝麻|佐餐",
        "足量饮水与定时排便"
    ),
    seed(
        "cond-637",
        "功能性腹泻与情绪、饮食和肠道敏感相关",
        "脾虚湿盛；肝郁脾虚",
        "排便频次；诱因；体重",
        "养正",
        "解郁",
        "山药|主食替换；莲子|煮粥",
        "忌生冷与情绪记录"
    ),
    seed(
        "cond-638",
        "胆囊息肉以随访和饮食节律为主",
        "肝胆湿热；气滞血瘀",
        "息肉大小；超声复查；油腻饮食",
        "定志",
        "养正",
        "山楂|佐餐少量；玉米须|代茶饮",
        "规律早餐与低脂"
    ),
    seed(
        "cond-639",
        "胆石症无症状/术后以饮食节律和复查为主",
        "肝胆气滞；湿热内蕴",
        "右上腹症状；超声；油腻耐受",
        "定志",
        "养正",
        "白萝卜|佐餐；山楂|少量",
        "低脂饮食与规律早餐"
    ),
    seed(
        "cond-640",
        "慢性胰腺炎稳定期以低脂、戒酒和随访为主",
        "脾胃虚弱；湿热瘀阻",
        "腹痛；脂肪泻；体重",
        "养正",
        "定志",
        "山药|主食替换；小米|煮粥",
        "戒酒与低脂少量多餐"
    ),
    seed(
        "cond-641",
        "痔病与排便习惯、久坐和纤维摄入相关",
        "湿热下注；气虚下陷",
        "出血；排便；久坐时长",
        "养正",
        "定志",
        "火龙果|佐餐；燕麦|主食替代",
        "避免久坐与足量饮水"
    ),
    seed(
        "cond-642",
        "痛经与寒凝、气滞和周期节律相关",
        "寒凝血瘀；气滞血瘀",
        "疼痛评分；周期；保暖",
        "定志",
        "解郁",
        "生姜|煮水；桂圆|少量",
        "经前保暖与记录"
    ),
    seed(
        "cond-643",
        "月经不调与周期记录、情绪和体重相关",
        "肝郁气滞；气血两虚",
        "周期长度；经量；情绪",
        "解郁",
        "养正",
        "大枣|少量；黑豆|佐餐",
        "周期记录与作息"
    ),
    seed(
        "cond-644",
        "子宫内膜异位症协同管理以疼痛与周期记录为主",
        "气滞血瘀；寒凝血瘀",
        "疼痛评分；周期；影像",
        "定志",
        "解郁",
        "生姜|煮水；山楂|少量",
        "疼痛日记与复诊"
    ),
    seed(
        "cond-645",
        "子宫肌瘤随访期以周期、经量和复查为主",
        "气滞血瘀；痰湿互结",
        "经量；肌瘤大小；贫血",
        "定志",
        "养正",
        "黑木耳|佐餐；大枣|少量",
        "经量记录与复查"
    ),
    seed(
        "cond-646",
        "乳腺增生/结节以随访、情绪和内衣习惯为主",
        "肝郁气滞；痰凝",
        "结节大小；疼痛；情绪",
        "解郁",
        "定志",
        "玫瑰花|代茶饮；陈皮|佐餐",
        "复查节律与情绪记录"
    ),
    seed(
        "cond-647",
        "PMS 与周期相关情绪、睡眠和压力相关",
        "肝郁气滞；心脾两虚",
        "情绪评分；睡眠；周期",
        "解郁",
        "安神",
        "玫瑰花|代茶饮；百合|煮粥",
        "经前作息与情绪记录"
    ),
    seed(
        "cond-648",
        "产后恢复以睡眠、营养和盆底康复为主",
        "气血两虚；肝郁",
        "睡眠；盆底功能；情绪",
        "养正",
        "安神",
        "小米|煮粥；黑芝麻|佐餐",
        "分段休息与盆底训练"
    ),
    seed(
        "cond-649",
        "慢性盆腔炎稳定期以症状记录、保暖和复查为主",
        "湿热瘀阻；气滞血瘀",
        "疼痛评分；分泌物；复查",
        "定志",
        "养正",
        "薏苡仁|煮粥；赤小豆|煮粥",
        "保暖与避免久坐"
    ),
    seed(
        "cond-650",
        "颈型颈椎病与姿势、久坐和睡眠相关",
        "风寒湿痹；气血瘀滞",
        "颈痛评分；久坐时长；活动度",
        "定志",
        "养正",
        "葛根|遵医嘱少量；黑芝麻|佐餐",
        "每小时活动与姿势调整"
    ),
    seed(
        "cond-651",
        "神经根型颈椎病以康复训练和就医提醒监测为主",
        "气滞血瘀；风寒湿痹",
        "放射痛；肌力；活动度",
        "定志",
        "开窍",
        "葛根|遵医嘱少量；山药|主食替换",
        "分级训练与就医提醒识别"
    ),
    seed(
        "cond-652",
        "非特异性腰痛与久坐、核心力量和睡眠相关",
        "寒湿腰痛；肾虚腰痛",
        "疼痛评分；步数；久坐",
        "定志",
        "养正",
        "黑豆|佐餐；核桃|少量",
        "核心训练与久坐打断"
    ),
    seed(
        "cond-653",
        "腰椎间盘突出保守期以分级活动和就医提醒监测为主",
        "气滞血瘀；肝肾亏虚",
        "放射痛；直腿抬高；步态",
        "定志",
        "养正",
        "黑豆|佐餐；山药|主食替换",
        "避免久坐与分级步行"
    ),
    seed(
        "cond-654",
        "膝骨关节炎以减重、股四头肌训练和负荷管理为主",
        "肝肾亏虚；寒湿痹阻",
        "疼痛评分；步数；上下楼",
        "定志",
        "养正",
        "黑芝麻|佐餐；牛奶|蛋白钙",
        "股四头肌训练与减重"
    ),
    seed(
        "cond-655",
        "肩周炎以分期活动和疼痛管理为主",
        "风寒湿痹；气血瘀滞",
        "活动度；夜间痛；梳头动作",
        "定志",
        "解郁",
        "生姜|少量佐餐；黑芝麻|佐餐",
        "爬墙训练与保暖"
    ),
    seed(
        "cond-656",
        "网球肘与重复负荷、握力和恢复相关",
        "气滞血瘀；寒湿痹阻",
        "疼痛评分；握力；负荷",
        "定志",
        "养正",
        "黑豆|佐餐；核桃|少量",
        "负荷调整与离心训练"
    ),
    seed(
        "cond-657",
        "足底筋膜炎与久站、足弓和负荷相关",
        "寒湿痹阻；肝肾亏虚",
        "晨起痛；步数；足弓",
        "定志",
        "养正",
        "黑芝麻|佐餐；牛奶|蛋白钙",
        "足底筋膜拉伸与鞋垫"
    ),
    seed(
        "cond-658",
        "肌少症以蛋白摄入、抗阻训练和日照为主",
        "脾肾亏虚；气血不足",
        "握力；步速；小腿围",
        "养正",
        "定志",
        "牛奶|蛋白来源；黑芝麻|佐餐",
        "抗阻训练与蛋白分配"
    ),
    seed(
        "cond-659",
        "痤疮与皮脂、饮食、睡眠和压力相关",
        "肺经风热；湿热蕴结",
        "皮损照片；饮食；睡眠",
        "养正",
        "解郁",
        "绿豆|煮汤；薏苡仁|煮粥",
        "低糖饮食与规律作息"
    ),
    seed(
        "cond-660",
        "湿疹稳定期以保湿、诱因回避和瘙痒管理为主",
        "湿热蕴肤；血虚风燥",
        "皮损照片；瘙痒评分；诱因",
        "养正",
        "解郁",
        "薏苡仁|煮粥；山药|主食替换",
        "保湿与诱因日记"
    ),
    seed(
        "cond-661",
        "慢性荨麻疹与诱因、压力和用药完成情况相关",
        "风热犯表；气血两虚",
        "风团频次；诱因；用药",
        "解郁",
        "养正",
        "薄荷|少量；大枣|少量",
        "诱因记录与按医嘱用药"
    ),
    seed(
        "cond-662",
        "银屑病稳定期以规范外用药、保湿和诱因管理为主",
        "血热内蕴；血虚风燥",
        "皮损面积；瘙痒；诱因",
        "养正",
        "解郁",
        "薏苡仁|煮粥；百合|煮粥",
        "保湿与感染预防"
    ),
    seed(
        "cond-663",
        "脂溢性皮炎与皮脂、睡眠和压力相关",
        "湿热蕴结；风燥",
        "皮损照片；睡眠；洗护",
        "养正",
        "定志",
        "绿豆|煮汤；薏苡仁|煮粥",
        "温和洗护与作息"
    ),
    seed(
        "cond-664",
        "雄激素性脱发以长期管理、睡眠和营养为主",
        "肝肾不足；血热",
        "脱发量；头皮照片；睡眠",
        "养正",
        "安神",
        "黑芝麻|佐餐；核桃|少量",
        "睡眠与温和洗护"
    ),
    seed(
        "cond-665",
        "斑秃与压力、睡眠和免疫相关",
        "气血两虚；肝郁",
        "脱发面积；睡眠；压力",
        "安神",
        "解郁",
        "黑芝麻|佐餐；大枣|少量",
        "睡眠与压力管理"
    ),
    seed(
        "cond-666",
        "黄褐斑与紫外线、激素和睡眠相关",
        "肝郁血瘀；脾虚湿盛",
        "皮损照片；防晒；睡眠",
        "解郁",
        "养正",
        "玫瑰花|代茶饮；薏苡仁|煮粥",
        "防晒与作息"
    ),
    seed(
        "cond-501",
        "睡眠困扰与节律、压力和睡前行为相关",
        "心脾两虚；肝郁化火",
        "睡眠时长；入睡潜伏期；夜醒次数",
        "安神",
        "定志",
        "酸枣仁|煮水少量；百合|煮粥",
        "固定起床与睡前减光"
    ),
    seed(
        "cond-667",
        "焦虑状态与压力、睡眠和回避行为相关",
        "肝郁气滞；心胆气虚",
        "焦虑评分；睡眠；回避行为",
        "解郁",
        "安神",
        "玫瑰花|代茶饮；百合|煮粥",
        "呼吸放松与暴露练习"
    ),
    seed(
        "cond-668",
        "抑郁状态稳定期以规律活动、睡眠和社会支持为主",
        "肝郁脾虚；心脾两虚",
        "情绪评分；活动量；睡眠",
        "解郁",
        "养正",
        "小米|煮粥；大枣|少量",
        "行为激活与日照"
    ),
    seed(
        "cond-669",
        "慢性疲劳与睡眠、压力和活动节律相关",
        "气血两虚；肝郁脾虚",
        "疲劳评分；睡眠；步数",
        "养正",
        "定志",
        "山药|主食替换；大枣|少量",
        "能量分配与温和活动"
    ),
    seed(
        "cond-670",
        "紧张性头痛与压力、姿势和睡眠相关",
        "肝阳上亢；气血瘀滞",
        "头痛频次；压力；睡眠",
        "安神",
        "解郁",
        "菊花|代茶饮；薄荷|少量",
        "颈肩放松与作息"
    ),
    seed(
        "cond-671",
        "面瘫恢复期以康复训练、保暖和情绪支持为主",
        "风痰阻络；气血两虚",
        "面肌功能；流泪；进食",
        "定志",
        "养正",
        "山药|主食替换；大枣|少量",
        "面肌训练与保暖"
    ),
    seed(
        "cond-672",
        "带状疱疹后神经痛以疼痛管理、睡眠和复诊为主",
        "气滞血瘀；阴虚",
        "疼痛评分；睡眠；用药",
        "安神",
        "定志",
        "百合|煮粥；黑芝麻|佐餐",
        "疼痛日记与睡眠"
    ),
    seed(
        "cond-673",
        "耳鸣与听力、睡眠和情绪相关",
        "肝阳上亢；肾虚",
        "耳鸣评分；睡眠；听力",
        "安神",
        "解郁",
        "黑芝麻|佐餐；菊花|代茶饮",
        "声音掩蔽与睡眠"
    ),
    seed(
        "cond-674",
        "睡眠-觉醒节律紊乱与光照、作息和社会时差相关",
        "心肾不交；肝郁",
        "入睡时间；起床时间；光照",
        "定志",
        "安神",
        "酸枣仁|煮水少量；百合|煮粥",
        "固定起床与晨间光照"
    ),
    seed(
        "cond-675",
        "慢性前列腺炎/盆腔疼痛与久坐、压力和排尿相关",
        "湿热下注；气滞血瘀",
        "疼痛评分；排尿；久坐",
        "定志",
        "解郁",
        "赤小豆|煮粥；冬瓜皮|煮水",
        "久坐打断与温水坐浴"
    ),
    seed(
        "cond-676",
        "良性前列腺增生以排尿记录、饮水和复查为主",
        "肾虚；湿热瘀阻",
        "夜尿次数；尿流率；残余尿",
        "定志",
        "养正",
        "南瓜子|少量；冬瓜皮|煮水",
        "晚餐后限水与复查"
    ),
    seed(
        "cond-677",
        "夜尿症与饮水 timing、睡眠和膀胱功能相关",
        "肾气不足；脾虚",
        "夜尿次数；饮水时间；睡眠",
        "定志",
        "养正",
        "山药|主食替换；莲子|煮粥",
        "睡前限水与盆底训练"
    ),
    seed(
        "cond-678",
        "复发性尿路感染以饮水、卫生和诱因管理为主",
        "湿热下注；脾肾两虚",
        "发作频次；饮水；尿检",
        "养正",
        "定志",
        "赤小豆|煮粥；冬瓜皮|煮水",
        "足量饮水与卫生"
    ),
    seed(
        "cond-679",
        "膀胱过度活动症以排尿日记、盆底训练和咖啡因管理为主",
        "肾气不固；湿热",
        "排尿频次；急迫感；咖啡因",
        "定志",
        "养正",
        "莲子|煮粥；山药|主食替换",
        "膀胱训练与咖啡因控制"
    ),
    seed(
        "cond-680",
        "肾结石排石后以饮水、饮食和复查为主",
        "湿热蕴结；肾虚",
        "饮水量；结石复发；尿检",
        "养正",
        "定志",
        "玉米须|代茶饮；冬瓜皮|煮水",
        "每日 2L 饮水与低盐"
    ),
    seed(
        "cond-681",
        "男性性功能障碍协同管理以血管、情绪和睡眠为主",
        "肾虚；肝郁",
        "症状评分；睡眠；运动",
        "养正",
        "解郁",
        "黑芝麻|佐餐；核桃|少量",
        "有氧运动与睡眠"
    ),
    seed(
        "cond-682",
        "干眼症与用眼时长、环境湿度和睡眠相关",
        "肝肾阴虚；燥热",
        "眼表评分；用眼时长；湿度",
        "养正",
        "定志",
        "枸杞子|代茶饮；菊花|代茶饮",
        "20-20-20 用眼休息"
    ),
    seed(
        "cond-683",
        "视疲劳与连续用眼、屈光矫正和睡眠相关",
        "肝肾不足；气血两虚",
        "用眼时长；视疲劳评分；睡眠",
        "定志",
        "养正",
        "枸杞子|代茶饮；蓝莓|佐餐",
        "用眼间歇与远眺"
    ),
    seed(
        "cond-684",
        "睑板腺功能障碍以热敷、清洁和用眼习惯为主",
        "脾胃湿热；阴虚",
        "睑缘评分；热敷；用眼",
        "定志",
        "养正",
        "菊花|代茶饮；枸杞子|代茶饮",
        "每日热敷与睑缘清洁"
    ),
    seed(
        "cond-685",
        "复发性口腔溃疡与压力、睡眠和饮食相关",
        "心脾积热；阴虚火旺",
        "溃疡频次；疼痛；睡眠",
        "养正",
        "安神",
        "绿豆|煮汤；梨|蒸食",
        "避免辛辣与睡眠"
    ),
    seed(
        "cond-686",
        "牙周炎协同管理以口腔清洁、复查和吸烟管理为主",
        "胃火；肾虚",
        "出血；牙周袋；吸烟",
        "定志",
        "养正",
        "绿茶|漱口；山药|主食替换",
        "巴氏刷牙与牙线"
    ),
    seed(
        "cond-687",
        "过敏性结膜炎与过敏原、季节和揉眼行为相关",
        "风热犯目；肺脾气虚",
        "痒感评分；过敏原；揉眼",
        "开窍",
        "养正",
        "菊花|代茶饮；枸杞子|代茶饮",
        "避免揉眼与过敏原回避"
    ),
    seed(
        "cond-688",
        "类风湿关节炎稳定期以规范用药、关节保护和康复为主",
        "风寒湿痹；肝肾亏虚",
        "关节肿痛；晨僵；炎症指标",
        "定志",
        "养正",
        "薏苡仁|煮粥；黑豆|佐餐",
        "关节保护与温和活动"
    ),
    seed(
        "cond-689",
        "干燥综合征以保湿、口腔护理和疲劳管理为主",
        "阴虚燥热；气血两虚",
        "口干评分；眼干；疲劳",
        "养正",
        "定志",
        "银耳|煮汤；梨|蒸食",
        "少量多次饮水与口腔护理"
    ),
    seed(
        "cond-690",
        "强直性脊柱炎稳定期以伸展训练、姿势和用药完成情况为主",
        "肾虚督寒；湿热瘀阻",
        "晨僵；活动度；炎症指标",
        "定志",
        "养正",
        "黑豆|佐餐；山药|主食替换",
        "每日伸展与姿势训练"
    ),
    seed(
        "cond-691",
        "过敏性紫癜稳定期以诱因回避、复查和休息为主",
        "血热妄行；脾虚",
        "皮疹；尿检；诱因",
        "养正",
        "定志",
        "大枣|少量；山药|主食替换",
        "休息与复查"
    ),
    seed(
        "cond-692",
        "缺铁性贫血以铁摄入、病因复查和疲劳管理为主",
        "气血两虚；脾胃虚弱",
        "血红蛋白；铁蛋白；疲劳",
        "养正",
        "定志",
        "黑芝麻|佐餐；大枣|少量",
        "铁摄入与病因复查"
    ),
    seed(
        "cond-693",
        "衰弱综合征以蛋白、抗阻训练和多重用药梳理为主",
        "脾肾亏虚；气血不足",
        "握力；步速；体重",
        "养正",
        "定志",
        "牛奶|蛋白来源；黑芝麻|佐餐",
        "抗阻训练与用药梳理"
    ),
    seed(
        "cond-694",
        "跌倒高风险以肌力、平衡、视力和居家环境为主",
        "肝肾亏虚；气血不足",
        "步态；平衡；跌倒史",
        "定志",
        "养正",
        "牛奶|蛋白钙；黑芝麻|佐餐",
        "平衡训练与居家改造"
    ),
    seed(
        "cond-695",
        "术后恢复以渐进活动、蛋白摄入和睡眠为主",
        "气血两虚；脾胃虚弱",
        "活动量；疼痛；睡眠",
        "养正",
        "定志",
        "山药|主食替换；牛奶|蛋白来源",
        "渐进活动与蛋白分配"
    ),
    seed(
        "cond-696",
        "轻度认知下降以认知训练、运动和社会参与为主",
        "肾精不足；痰浊蒙窍",
        "认知评分；步数；社交",
        "定志",
        "养正",
        "核桃|少量；黑芝麻|佐餐",
        "认知训练与规律运动"
    )
)

/**
 * Passes its eight arguments unchanged to the Seed constructor, positionally and in the order
 * received. Being private, it is usable only in this file, and its value is in naming each
 * position at the call sites above. All eight parameters are String, so swapping two arguments in
 * a call still compiles but puts data in the wrong fields. Each call in SEEDS must therefore
 * follow the order id, overall, patterns, metrics, primary, secondary, products, focus. The
 * expression body returns the new Seed directly. Nothing here validates, trims or deduplicates, so
 * empty or malformed strings pass straight through.
 */
private fun seed(
    id: String,
    overall: String,
    patterns: String,
    metrics: String,
    primary: String,
    secondary: String,
    products: String,
    focus: String,
) = Seed(id, overall, patterns, metrics, primary, secondary, products, focus)
