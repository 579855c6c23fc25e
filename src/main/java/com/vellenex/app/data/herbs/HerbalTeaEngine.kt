/*
 * Scores catalog tea SKUs against a TeaCustomizeState, then builds safety notices, a price in fen,
 * a herb list and a one-line summary for the chosen SKU from that same state. defaultState gives a
 * seasonal starting state and applySlangQuery rewrites a state from free text, both returning new
 * states through copy rather than mutating. scoreSku feeds recommend, and resolveSku falls back to
 * recommend when the state names no known skuId. The remaining functions take the resolved SKU
 * plus the state and read lookup lists from HerbalTeaCatalog, while the two weight tables below
 * are read only by scoreSku.
 */
package com.vellenex.app.data.herbs

import java.util.Calendar

/**
 * Holds no mutable state, only the two constant weight tables, so its functions can be called in
 * any order.
 */
object HerbalTeaEngine {

    // Symptom -> pattern weights added to a SKU's score for each matching pattern
    private val symptomWeight: Map<String, Map<String, Int>> = mapOf(
        "咽痛" to mapOf("wind_heat" to 2, "fire_up" to 1, "throat_voice" to 2, "phlegm_heat" to 1),
        "咽痒声哑" to mapOf("throat_voice" to 3, "dryness" to 1),
        "鼻塞流涕" to mapOf("wind_cold" to 1, "wind_heat" to 1),
        "头痛" to mapOf("wind_heat" to 1, "wind_cold" to 1, "summer_damp" to 1),
        "恶寒" to mapOf("wind_cold" to 3),
        "发热感" to mapOf("wind_heat" to 2, "summer_damp" to 1),
        "无汗" to mapOf("wind_cold" to 2),
        "有汗不畅" to mapOf("summer_damp" to 2, "damp_heat" to 1),
        "咳嗽" to mapOf("phlegm_heat" to 1, "phlegm_cold" to 1, "dryness" to 1),
        "痰黄稠" to mapOf("phlegm_heat" to 3, "wind_heat" to 1),
        "痰白稀" to mapOf("phlegm_cold" to 3, "wind_cold" to 1),
        "干咳少痰" to mapOf("dryness" to 3, "throat_voice" to 1),
        "口干口苦" to mapOf("fire_up" to 2, "liver_fire" to 2, "damp_heat" to 1),
        "口黏腻" to mapOf("damp_heat" to 3, "summer_damp" to 2),
        "口淡欲呕" to mapOf("food_stagnation" to 2, "phlegm_cold" to 1, "qi_deficiency" to 1),
        "目赤干涩" to mapOf("liver_fire" to 2, "eye_strain" to 3, "dryness" to 1),
        "视疲劳" to mapOf("eye_strain" to 3, "liver_fire" to 1),
        "牙龈肿" to mapOf("fire_up" to 3),
        "口疮" to mapOf("fire_up" to 3),
        "腹胀" to mapOf("food_stagnation" to 3, "damp_heat" to 1),
        "纳差" to mapOf("food_stagnation" to 2, "qi_deficiency" to 1),
        "便秘倾向" to mapOf("fire_up" to 2, "dryness" to 2),
        "便溏" to mapOf("qi_deficiency" to 1, "phlegm_cold" to 1, "damp_heat" to 1),
        "身重困倦" to mapOf("damp_heat" to 2, "summer_damp" to 2, "qi_deficiency" to 1),
        "皮肤油腻闷痒" to mapOf("skin_damp" to 3, "damp_heat" to 2),
        "失眠多梦" to mapOf("liver_fire" to 1, "fire_up" to 1, "qi_stagnation" to 1),
        "胸胁闷" to mapOf("qi_stagnation" to 3, "liver_fire" to 1),
        "情绪紧" to mapOf("qi_stagnation" to 3, "period_ease" to 1),
        "经期腹痛" to mapOf("period_ease" to 3, "wind_cold" to 1, "blood_deficiency" to 1),
        "酒后不适" to mapOf("hangover" to 3, "damp_heat" to 1),
        "颈肩紧（冷气后）" to mapOf("wind_cold" to 2, "qi_deficiency" to 1),
    )

    // Tongue appearance -> pattern weights
    private val tongueWeight: Map<String, Map<String, Int>> = mapOf(
        "thin_white" to mapOf("wind_cold" to 1, "daily_clear" to 1),
        "white_greasy" to mapOf("phlegm_cold" to 2, "damp_heat" to 1, "food_stagnation" to 1),
        "yellow_greasy" to mapOf("damp_heat" to 3, "phlegm_heat" to 1, "summer_damp" to 1),
        "yellow_dry" to mapOf("fire_up" to 2, "dryness" to 2, "wind_heat" to 1),
        "little_coating" to mapOf("dryness" to 2, "blood_deficiency" to 1, "qi_deficiency" to 1),
        "red_tip" to mapOf("fire_up" to 2, "liver_fire" to 1),
        "pale" to mapOf("qi_deficiency" to 2, "blood_deficiency" to 2, "wind_cold" to 1),
    )

    fun defaultState(now: Calendar = Calendar.getInstance()): TeaCustomizeState {
        // Calendar.MONTH is zero-based, so adding one gives 1 to 12; December, January and
        // February all map to "冬".
        val month = now.get(Calendar.MONTH) + 1
        val season = when {
            month <= 2 || month == 12 -> "冬"
            month <= 5 -> "春"
            month <= 8 -> "夏"
            else -> "秋"
        }
        // A season key missing from the catalog gives an empty term list, which the index clamp
        // and fallback below turn into an empty solar term.
        val terms = HerbalTeaCatalog.solarTerms[season] ?: emptyList()
        val pattern = when (season) {
            "冬" -> "wind_cold"
            "夏" -> "damp_heat"
            "秋" -> "dryness"
            else -> "wind_heat"
        }
        // Spread the season's solar terms evenly over the days of the month
        val day = now.get(Calendar.DAY_OF_MONTH)
        // The day is scaled to a term index, e.g. day 16 with three terms gives (15 / 31 × 3) =
        // 1.45, truncated to 1; the clamp keeps day 31 and shorter lists within bounds.
        val segIndex = ((day - 1) / 31f * terms.size).toInt().coerceAtMost(terms.size - 1)
        val solarTerm = terms.getOrNull(segIndex) ?: terms.firstOrNull() ?: ""
        // Summer gets its own constitution and drink temperature; every other season shares the
        // other pair.
        return TeaCustomizeState(
            pattern = pattern,
            season = season,
            solarTerm = solarTerm,
            constitution = if (season == "夏") "湿热质" else "平和",
            temp = if (season == "夏") "温饮" else "热饮",
        )
    }

    /**
     * Adds integer points for each property of the SKU that matches the state; the total can go
     * negative and is only meaningful relative to other SKUs.
     */
    fun scoreSku(tea: HerbalTeaSku, state: TeaCustomizeState): Int {
        var score = 0
        // A pattern match is worth 6, the largest single bonus, so it usually dominates the
        // ranking.
        if (tea.patterns.contains(state.pattern)) score += 6
        if (tea.crowds.contains(state.crowd)) score += 2
        // A SKU tagged "四季" earns the season bonus in every season.
        if (tea.seasons.contains(state.season) || tea.seasons.contains("四季")) score += 2
        if (tea.tasteBias.contains(state.taste)) score += 1

        if (state.coldHeat == "怕冷" && (tea.nature == "温" || tea.nature == "微温")) score += 2
        if (state.coldHeat == "怕热" && tea.nature == "寒凉") score += 2

        // Each known symptom adds its weight for every pattern the tea lists, e.g. "咽痛" on a tea
        // with wind_heat and throat_voice adds 2 + 2 = 4; unknown symptoms add nothing.
        for (s in state.symptoms) {
            val sw = symptomWeight[s] ?: continue
            for (p in tea.patterns) score += sw[p] ?: 0
        }
        // Tongue ids missing from the table, such as "unknown", add no points.
        val tw = tongueWeight[state.tongue]
        if (tw != null) {
            for (p in tea.patterns) score += tw[p] ?: 0
        }

        // Constitutions not listed here leave the score unchanged.
        when (state.constitution) {
            "气虚质" -> if (tea.patterns.contains("qi_deficiency")) score += 2
            "气郁质" -> if (tea.patterns.contains("qi_stagnation")) score += 2
            "湿热质" -> if (tea.patterns.any { it == "damp_heat" || it == "summer_damp" }) score += 2
            "痰湿质" -> if (tea.patterns.any { it == "damp_heat" || it == "phlegm_cold" }) score += 2
            "血瘀质" -> if (tea.patterns.contains("period_ease")) score += 1
            "阳虚质" -> if (tea.patterns.any { it == "wind_cold" || it == "phlegm_cold" || it == "qi_deficiency" }) score += 2
            "阴虚质" -> if (tea.patterns.any { it == "dryness" || it == "fire_up" || it == "blood_deficiency" }) score += 2
        }

        // Each course adds at most 2, and only when the tea has one of its listed patterns.
        when (state.course) {
            "acute_1_3" -> if (tea.patterns.any { it == "wind_heat" || it == "wind_cold" || it == "food_stagnation" }) score += 2
            "recover" -> if (tea.patterns.any { it == "daily_clear" || it == "qi_deficiency" }) score += 2
            "prevent" -> if (tea.patterns.contains("daily_clear")) score += 2
        }

        // Each blocking flag present costs 12, e.g. two matching flags cost 24, which outweighs a
        // pattern match plus all the small bonuses.
        for (flag in tea.blockFlags) if (state.flags.contains(flag)) score -= 12
        // A child-tagged SKU for a child crowd gets this 4 on top of the 2 from the crowd match, 6
        // in all.
        if (state.crowd == "child" && tea.crowds.contains("child")) score += 4
        if (state.gender == "女" && tea.patterns.any { it == "period_ease" || it == "postpartum_ease" }) score += 1
        return score
    }

    /**
     * Ties are broken by name ascending, so the order is stable; fewer than top items come back
     * when the catalog is smaller. scoreSku runs inside the comparator, so it is evaluated on each
     * comparison.
     */
    fun recommend(state: TeaCustomizeState, top: Int = 4): List<HerbalTeaSku> =
        HerbalTeaCatalog.skus
            .sortedWith(compareByDescending<HerbalTeaSku> { scoreSku(it, state) }.thenBy { it.name })
            .take(top)

    /**
     * An explicit skuId found in the catalog wins even when its score is low or it carries a
     * blocking flag; evaluateSafety is where such cases surface.
     */
    fun resolveSku(state: TeaCustomizeState): HerbalTeaSku {
        val id = state.skuId.takeIf { it.isNotBlank() }
        if (id != null) {
            val hit = HerbalTeaCatalog.byId(id)
            if (hit != null) return hit
        }
        // recommend with top 1 returns empty only when the catalog is empty.
        return recommend(state, 1).firstOrNull() ?: HerbalTeaCatalog.skus.last()
    }

    fun search(query: String): List<HerbalTeaSku> {
        // A blank or whitespace-only query returns no results instead of matching every SKU.
        val q = query.trim().lowercase()
        if (q.isEmpty()) return emptyList()
        return HerbalTeaCatalog.skus.filter { e ->
            val hay = listOf(e.name, e.aka, e.vernacular)
                .plus(e.slang)
                .plus(e.herbsHint)
                .plus(e.patterns)
                .joinToString(" ")
                .lowercase()
            // The haystack joins name, aliases, slang, herb hints and pattern ids and is
            // lowercased; slang is also checked against the trimmed query without lowercasing.
            hay.contains(q) || e.slang.any { it.contains(query.trim()) }
        }
    }

    /**
     * Tries three sources in a fixed order and stops at the first that matches: a catalog scene,
     * then a search hit, then keyword regexes.
     */
    fun applySlangQuery(state: TeaCustomizeState, query: String): TeaCustomizeState {
        val q = query.trim()
        if (q.isEmpty()) return state
        // The first scene in catalog order wins; it matches on equal slang, a label containing the
        // query, or a query containing the scene slang.
        val scene = HerbalTeaCatalog.scenes.firstOrNull { it.slang == q || it.label.contains(q) || q.contains(it.slang) }
        if (scene != null) {
            // Scene fields left null, and an empty symptom list, keep the current values.
            return state.copy(
                pattern = scene.pattern ?: state.pattern,
                symptoms = scene.symptoms.ifEmpty { state.symptoms },
                constitution = scene.constitution ?: state.constitution,
                crowd = scene.crowd ?: state.crowd,
                season = scene.season ?: state.season,
            )
        }
        val hit = search(q).firstOrNull()
        if (hit != null) {
            val p = hit.patterns.firstOrNull()
            // Setting skuId makes resolveSku return this exact SKU; the pattern comes from its
            // first listed pattern.
            return state.copy(pattern = p ?: state.pattern, skuId = hit.id)
        }
        // The regexes are tried top to bottom, so a query containing both "风热" and "湿气" sets
        // wind_heat.
        return when {
            Regex("风热|喉咙痛|黄涕").containsMatchIn(q) -> state.copy(pattern = "wind_heat")
            Regex("风寒|着凉|清涕|恶寒").containsMatchIn(q) -> state.copy(pattern = "wind_cold")
            Regex("湿气|湿热|身重").containsMatchIn(q) -> state.copy(pattern = "damp_heat")
            Regex("下火|上火|口疮").containsMatchIn(q) -> state.copy(pattern = "fire_up")
            Regex("秋燥|干咳|润燥").containsMatchIn(q) -> state.copy(pattern = "dryness")
            else -> state
        }
    }

    /**
     * Returns issues in a fixed order, each either "block" or "warn"; an empty list means no
     * notices.
     */
    fun evaluateSafety(state: TeaCustomizeState, tea: HerbalTeaSku, fulfill: TeaFulfill): List<TeaSafetyIssue> {
        val issues = ArrayList<TeaSafetyIssue>()
        for (flag in tea.blockFlags) {
            if (state.flags.contains(flag)) {
                // Falls back to the raw flag id when the catalog has no label for it.
                val label = HerbalTeaCatalog.riskFlags.firstOrNull { it.id == flag }?.label ?: flag
                issues.add(TeaSafetyIssue("block", "当前标注「$label」，不建议选用「${tea.name}」"))
            }
        }
        if (state.flags.contains("infant") && state.sweeten == "蜂蜜") {
            issues.add(TeaSafetyIssue("block", "一岁以下禁用蜂蜜"))
        }
        // Any sweetener outside the three listed values triggers the warning, including values not
        // defined anywhere here.
        if (state.flags.contains("diabetes") && state.sweeten !in listOf("无糖", "代糖", "无蜂蜜")) {
            issues.add(TeaSafetyIssue("warn", "控糖中建议改「无糖」或「代糖」"))
        }
        if (state.flags.contains("on_meds") && state.timing != "away_meds") {
            issues.add(TeaSafetyIssue("warn", "正在服药：建议选择「与西药隔 1–2h」"))
        }
        if (state.coldHeat == "怕冷" && tea.nature == "寒凉" && state.potency != "轻养") {
            issues.add(TeaSafetyIssue("warn", "自述怕冷却选寒凉配方：建议改「轻养」或温性方向"))
        }
        if (state.coldHeat == "怕热" && tea.nature == "温" && state.pattern != "wind_cold") {
            issues.add(TeaSafetyIssue("warn", "自述怕热却偏温性：请确认非风寒证"))
        }
        if (state.temp == "加冰（仅夏）" && state.season != "夏") {
            issues.add(TeaSafetyIssue("warn", "非夏季一般不建议加冰"))
        }
        // This block applies to one SKU id only.
        if (state.course == "acute_1_3" && tea.id == "tea-shengmai") {
            issues.add(TeaSafetyIssue("block", "外感初起不宜滋补类清润"))
        }
        if (state.gender == "男" && (state.pattern == "period_ease" || state.pattern == "postpartum_ease")) {
            issues.add(TeaSafetyIssue("warn", "当前证候偏女性调养方向，请确认选择"))
        }
        if (state.crowd == "child" && state.dose == "strong") {
            issues.add(TeaSafetyIssue("warn", "儿童不建议「偏浓」剂量"))
        }
        // The granule option always yields a warning, whatever the rest of the state.
        if (fulfill == TeaFulfill.Granule) {
            issues.add(TeaSafetyIssue("warn", "配方颗粒正式下单须处方与药师审方；本页为参数体验"))
        }
        if (tea.needsRxPreview) {
            issues.add(TeaSafetyIssue("warn", "「${tea.name}」偏专业调养，建议药事复核后再长期饮用"))
        }
        return issues
    }

    /**
     * Multiplies the base price by servings, potency, dose and add-on factors, then rounds to
     * whole fen.
     */
    fun priceFen(tea: HerbalTeaSku, fulfill: TeaFulfill, state: TeaCustomizeState): Int {
        val base = if (fulfill == TeaFulfill.Decoction) tea.priceFenDecoction else tea.priceFenGranule
        // Base price covers 7 servings
        val days = (state.servings.toFloatOrNull() ?: 7f) / 7f
        val potency = when (state.potency) {
            "轻养" -> 0.9f
            "浓煎" -> 1.15f
            else -> 1.0f
        }
        val dose = HerbalTeaCatalog.doses.firstOrNull { it.id == state.dose }?.factor ?: 1f
        // Each add-on herb adds 6%
        val add = 1f + 0.06f * state.addOnPicks.size
        // Worked example: base 10000, servings "14", potency "浓煎", dose factor 1, two add-ons
        // gives 10000 × 2 × 1.15 × 1 × 1.12 = 25760.
        return Math.round(base * days * potency * dose * add)
    }

    /**
     * Drops removed herbs from the SKU list, then appends add-ons not already in it, e.g. herbs
     * [A, B, C], drop [B], add [C, D] gives [A, C, D].
     */
    fun compositionLines(tea: HerbalTeaSku, state: TeaCustomizeState): List<String> {
        val base = tea.herbsHint.filter { it !in state.dropPicks }
        val added = state.addOnPicks.filter { it !in base }
        return base + added
    }

    /**
     * Optional parts evaluate to null and listOfNotNull drops them; fixed parts always appear, and
     * a catalog lookup that finds no id puts the text null into that part.
     */
    fun snapshot(state: TeaCustomizeState, tea: HerbalTeaSku, fulfill: TeaFulfill): String {
        val patternLabel = HerbalTeaCatalog.patterns.firstOrNull { it.id == state.pattern }?.label ?: state.pattern
        val parts = listOfNotNull(
            "配方:${tea.name}",
            "证候:$patternLabel",
            state.symptoms.take(6).takeIf { it.isNotEmpty() }?.joinToString("、")?.let { "伴随:$it" },
            HerbalTeaCatalog.tongues.firstOrNull { it.id == state.tongue }?.let { if (state.tongue != "unknown") "舌象自述:${it.label}" else null },
            "病程:${HerbalTeaCatalog.courses.firstOrNull { it.id == state.course }?.label}",
            "人群:${HerbalTeaCatalog.crowds.firstOrNull { it.id == state.crowd }?.label}",
            "性别:${state.gender}",
            "寒热偏好:${state.coldHeat}",
            "体质:${state.constitution}",
            "时令:${state.season}·${state.solarTerm}",
            "剂量:${HerbalTeaCatalog.doses.firstOrNull { it.id == state.dose }?.label}",
            "时点:${HerbalTeaCatalog.timings.firstOrNull { it.id == state.timing }?.label}",
            "口感:${state.taste}",
            "浓度:${state.potency}",
            "调味:${state.sweeten}",
            "饮用:${state.temp}",
            "包装:${state.brew}",
            "份数:${state.servings}日",
            state.addOnPicks.takeIf { it.isNotEmpty() }?.joinToString("、")?.let { "加味:$it" },
            state.dropPicks.takeIf { it.isNotEmpty() }?.joinToString("、")?.let { "减味:$it" },
            state.dietAvoids.take(4).takeIf { it.isNotEmpty() }?.joinToString("、")?.let { "忌口:$it" },
            "履约:${if (fulfill == TeaFulfill.Decoction) "代煎" else "配方颗粒"}",
            state.flags.takeIf { it.isNotEmpty() }?.joinToString("、") { id ->
                HerbalTeaCatalog.riskFlags.firstOrNull { it.id == id }?.label ?: id
            }?.let { "备注:$it" },
        )
        // Parts keep the order listed above, joined by a middle dot with spaces.
        return parts.joinToString(" · ")
    }
}
