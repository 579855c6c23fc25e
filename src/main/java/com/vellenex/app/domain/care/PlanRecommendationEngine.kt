/*
 * Builds a single PlanRecommendation for one subject out of its journey state, evidence list,
 * foundation status and candidate package lists, without keeping any state between calls.
 * recommend first resolves the active package instance, the pathway and the stage, then counts
 * which required evidence items are present. It picks one package in a fixed priority: chronic
 * package, then catalog tier, then sleep tier. Task completion for today and for the last seven
 * days drives the confidence level, the highlight lines, the headline and the next action. Only
 * the clock and the current date are read from outside the arguments.
 */
package com.vellenex.app.domain.care

import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.mock.MockFixtures.ChronicComponent
import com.vellenex.app.data.mock.MockFixtures.ChronicPackage
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import com.vellenex.app.domain.theory.SteadyStages
import com.vellenex.app.domain.theory.TheoryRegistry
import java.time.LocalDate

object PlanRecommendationEngine {

    /**
     * nowMillis is a parameter, so tests can fix the review-due check. The task windows still read
     * the system date through LocalDate.now() and todayIso().
     */
    fun recommend(
        subjectId: String,
        journey: JourneyState,
        evidence: List<EvidenceItem>,
        foundationStatus: FoundationStatus,
        focusIds: List<String>,
        selectedDiseaseId: String? = null,
        sleepTiers: List<PackageTier> = emptyList(),
        chronicPackages: List<ChronicPackage> = emptyList(),
        catalogTiers: List<PackageTier> = emptyList(),
        nowMillis: Long = System.currentTimeMillis()
    ): PlanRecommendation {
        // The resolved instance, or null, controls much of what follows: the pathway choice, the
        // red block, which tiers are picked, the adherence figures and the wording of the
        // headline.
        val activeInstance = activeInstance(journey, subjectId)
        // Uses the subject's most recently selected goal, so an older selection with a different
        // pathway is ignored.
        val selection = journey.goals
            .filter { it.subjectId == subjectId }
            .maxByOrNull { it.selectedAtMillis }
        val focusDiseaseId = selectedDiseaseId ?: focusIds.firstOrNull()
        // The pathway falls back in this order: active instance, latest goal, the focus disease's
        // pathway, then "sleep". Blank ids are skipped, so an instance with an empty pathwayId
        // defers to the goal.
        val pathwayId = activeInstance?.pathwayId?.takeIf { it.isNotBlank() }
            ?: selection?.pathwayId?.takeIf { it.isNotBlank() }
            ?: TcmCatalog.pathwayOfDisease(focusDiseaseId)
            ?: "sleep"
        val pathwayName = pathwayNameOf(pathwayId, focusDiseaseId)
        val jc = journey.cases.firstOrNull { it.subjectId == subjectId }
        // An explicit case stage wins. Otherwise the default stage depends only on whether a plan
        // is active.
        val stage = jc?.stage?.takeIf { it.isNotBlank() }
            ?: if (activeInstance != null) "启动执行" else "资料准备"
        // An unrecognised stage maps to any negative index, which is clamped to 0. It then falls
        // into the first taxonomy band and shows as step 1 of 6.
        val stageIndex = SteadyStages.indexOf(stage).coerceAtLeast(0)
        // Catalog pathways have no theory requirements. For them, missing stays empty,
        // availableCount is 0 and every domain shows 0/0, so confidence can reach at most Medium,
        // and only on a Green foundation.
        val requirements = if (pathwayId in CATALOG_PATHWAYS) {
            emptyList()
        } else {
            TheoryRegistry.theoryFor(pathwayId).requirements.filter { it.required }
        }
        // Evidence with a null subjectId counts as shared and applies to every subject.
        val relevantEvidence = evidence.filter { it.subjectId == null || it.subjectId == subjectId }
        val availableIds = relevantEvidence
            .filter { it.status == EvidenceStatus.Available }
            .map { it.id }
            .toSet()
        val missing = requirements.filter { it.id !in availableIds }
        // Example: 5 required items with 1 missing gives availableCount 4. The clamp only guards
        // against a negative value.
        val availableCount = (requirements.size - missing.size).coerceAtLeast(0)
        // Produces one row per Domain entry, including domains that have no requirements, which
        // show 0/0.
        val coverage = Domain.entries.map { domain ->
            val dreqs = requirements.filter { it.domain == domain }
            PlanDomainCoverage(
                code = domain.name,
                name = domain.displayName,
                available = dreqs.count { it.id in availableIds },
                total = dreqs.size
            )
        }
        // Stage indexes 0–1, 2–3 and 4 or higher each map to a fixed focus label and question
        // pair.
        val taxonomy = when (stageIndex) {
            0, 1 -> "藏神" to "先把具体事实、测量与执行说清"
            2, 3 -> "轴神" to "看因素之间的关联，再调整动作"
            else -> "总神" to "守住目标与阶段优先级"
        }
        val isSleepPathway = pathwayId == "sleep"
        val isRed = foundationStatus == FoundationStatus.Red
        // A Red foundation blocks only when the pathway is not sleep and nothing is already
        // active. An existing plan or the sleep pathway keeps recommendations flowing.
        val redBlocksNonSleep = isRed && !isSleepPathway && activeInstance == null
        val blockMessage = if (redBlocksNonSleep) {
            "基础状态触发就医阈值：先完成专业评估，暂不推荐疾病加量套餐。"
        } else null
        val chronicMatches = chronicPackages.filter { it.pathwayId == pathwayId }
        // A tier with a blank pathKey is matched by its id instead.
        val catalogTierList = catalogTiers.filter { (it.pathKey.ifBlank { it.id }) == pathwayId }
        val chosenChronic = chooseChronic(
            activeInstance, chronicMatches, foundationStatus, availableCount, requirements.size
        )
        // Sleep tiers are considered only on the sleep pathway. Chronic and catalog choices run
        // for any pathway whose lists match.
        val chosenTier = if (isSleepPathway) {
            chooseSleep(activeInstance, sleepTiers, foundationStatus, availableCount, requirements.size)
        } else null
        val chosenCatalogTier = chooseCatalog(
            activeInstance, catalogTierList, foundationStatus, availableCount, requirements.size
        )
        // A local holder that evens out the three package shapes, so the code below reads one set
        // of fields whatever source won.
        data class Selected(
            val packageId: String?,
            val packageName: String,
            val price: Int,
            val weeks: Int,
            val cadence: String,
            val fiveMethods: List<String>,
            val components: List<PlanComponentLine>
        )
        // Priority is chronic, then catalog, then sleep. The package is still chosen when blocked;
        // only the headline, reasons and next action hide it.
        val selected = when {
            chosenChronic != null -> Selected(
                packageId = chosenChronic.id,
                packageName = chosenChronic.name.ifBlank { chosenChronic.tier },
                price = chosenChronic.priceFen,
                weeks = chosenChronic.durationWeeks,
                cadence = chosenChronic.reviewCadence,
                fiveMethods = chosenChronic.fiveMethodCoverage
                    .map { it.method }
                    .filter { it.isNotBlank() }
                    .distinct(),
                components = chosenChronic.components.map {
                    toPlanLine(it, chosenChronic.durationWeeks, chosenChronic.reviewCadence)
                }
            )
            chosenCatalogTier != null -> Selected(
                packageId = chosenCatalogTier.id,
                packageName = chosenCatalogTier.name,
                price = chosenCatalogTier.requiredPriceFen(),
                weeks = chosenCatalogTier.durationWeeks,
                cadence = chosenCatalogTier.reviewCadence,
                fiveMethods = chosenCatalogTier.fiveMethods,
                components = chosenCatalogTier.components.map {
                    toPlanLine(it, chosenCatalogTier.durationWeeks, chosenCatalogTier.reviewCadence)
                }
            )
            chosenTier != null -> Selected(
                packageId = chosenTier.id,
                packageName = chosenTier.name,
                price = chosenTier.requiredPriceFen(),
                weeks = chosenTier.durationWeeks,
                cadence = chosenTier.reviewCadence,
                fiveMethods = chosenTier.fiveMethods,
                components = chosenTier.components.map {
                    toPlanLine(it, chosenTier.durationWeeks, chosenTier.reviewCadence)
                }
            )
            else -> Selected(
                packageId = null,
                packageName = "暂无可选组合",
                price = 0,
                weeks = 0,
                cadence = "",
                fiveMethods = emptyList(),
                components = emptyList()
            )
        }
        val TIER_LABEL = selected.packageName
        val TIER_PRICE = selected.price
        val chosenWeeks = selected.weeks
        val chosenFiveMethods = selected.fiveMethods
        val componentLines = selected.components
        // Only tasks of the active instance scheduled for today count. Without an active instance,
        // all task figures are zero.
        val activeTasks = if (activeInstance != null) {
            journey.tasks.filter {
                it.packageInstanceId == activeInstance.id && it.scheduledDate == todayIso()
            }
        } else emptyList()
        val requiredToday = activeTasks.filter { it.required }
        val todayCompleted = requiredToday.count { it.status == TaskStatus.Done }
        val todayTotal = requiredToday.size
        // Dates are compared as ISO strings, which sort in date order. The window is today plus
        // the six days before it, seven days in all.
        val weekStartIso = LocalDate.now().minusDays(6).toString()
        val instanceTasksThisWeek = if (activeInstance != null) {
            journey.tasks.filter {
                // Only required, dated tasks inside the window count, so optional or undated tasks
                // never lower adherence.
                it.packageInstanceId == activeInstance.id &&
                    it.required &&
                    it.scheduledDate != null &&
                    it.scheduledDate >= weekStartIso &&
                    it.scheduledDate <= todayIso()
            }
        } else emptyList()
        val weeklyCompleted = instanceTasksThisWeek.count { it.status == TaskStatus.Done }
        val weeklyPlanned = instanceTasksThisWeek.size
        // Integer division rounds down: 3 done of 7 gives 42. With no planned tasks the value is
        // null, which suppresses the adherence warnings below.
        val weeklyPercent = if (weeklyPlanned > 0) {
            weeklyCompleted * 100 / weeklyPlanned
        } else null
        // Review is due once 7 days in milliseconds have passed since the instance start. A start
        // of 0 or less is treated as unset and never due.
        val reviewDue = activeInstance != null &&
            activeInstance.startsAtMillis > 0 &&
            nowMillis - activeInstance.startsAtMillis >= REVIEW_DUE_MS
        // Branches are checked in order. High needs at least 80% of required evidence plus Green:
        // 4 of 5 gives 20 >= 20. Medium needs at least 50%: 3 of 6 gives 6 >= 6.
        val confidence = when {
            redBlocksNonSleep -> PlanConfidence.Blocked
            // An unknown foundation forces Low only when no plan is active. With an active plan,
            // evaluation moves on to the coverage rules.
            foundationStatus == FoundationStatus.Unknown && activeInstance == null -> PlanConfidence.Low
            requirements.isNotEmpty() &&
                availableCount * 5 >= requirements.size * 4 &&
                foundationStatus == FoundationStatus.Green -> PlanConfidence.High
            requirements.isNotEmpty() && availableCount * 2 >= requirements.size -> PlanConfidence.Medium
            requirements.isEmpty() && foundationStatus == FoundationStatus.Green -> PlanConfidence.Medium
            else -> PlanConfidence.Low
        }
        // Up to seven lines can be added here, but take(5) keeps only the first five in insertion
        // order. So the adherence warning and the price note are the first to drop.
        val highlights = buildList {
            add("当前阶段：${SteadyStages.normalize(stage)}（第 ${stageIndex + 1}/6 步）")
            add("基础状态：${foundationStatus.label}")
            if (requirements.isNotEmpty()) {
                add("关键资料：已备 $availableCount/${requirements.size} 项")
            }
            if (focusIds.isNotEmpty()) {
                // Ids missing from the catalog are skipped, and at most two distinct disease names
                // are shown.
                val names = focusIds
                    .mapNotNull { TcmCatalog.diseasesById[it]?.name }
                    .distinct()
                    .take(2)
                if (names.isNotEmpty()) add("关注方向：${names.joinToString("、")}")
            }
            if (chosenFiveMethods.isNotEmpty()) {
                add("五法覆盖：${chosenFiveMethods.distinct().joinToString(" · ")}")
            }
            if (activeInstance != null) {
                add("已有生效方案：${activeInstance.packageName}（${activeInstance.tierName}）")
            }
            if (weeklyPercent != null && weeklyPercent < 50) {
                add("近 7 日方案执行 $weeklyCompleted/$weeklyPlanned（$weeklyPercent%），先完成当前方案再考虑升级")
            }
            // The price note appears only when a package with a positive price is being shown and
            // no block is in force.
            if (TIER_LABEL.isNotBlank() && !redBlocksNonSleep && TIER_PRICE > 0) {
                add("价格口径：按必需组件合计，不虚构折扣")
            }
        }.take(5)
        // The headline precedence is block, then active plan, then recommended package. The final
        // branch is reached only if the package name is blank.
        val blockedCopy = if (redBlocksNonSleep) {
            "先稳基础，再谈套餐"
        } else if (activeInstance != null) {
            // The active instance's tier name is preferred, with the selected package name as the
            // fallback.
            val tierLabel = activeInstance.tierName.ifBlank { TIER_LABEL }
            "当前方案：$tierLabel · ${SteadyStages.normalize(stage)}"
        } else if (TIER_LABEL.isNotBlank()) {
            "本期建议：$TIER_LABEL"
        } else {
            "先补齐资料，再选组合"
        }
        // Low weekly adherence, below 50%, outranks today's checklist, which outranks general
        // continuation.
        val nextAction = when {
            redBlocksNonSleep -> "先补齐基础或转专业评估"
            activeInstance != null && weeklyPercent != null && weeklyPercent < 50 -> "先完成当前方案任务"
            activeInstance != null && todayTotal > 0 -> "完成今日必做 · $todayCompleted/$todayTotal"
            activeInstance != null -> "按复盘节奏继续执行"
            selected.packageId != null -> "查看推荐组合与包含项"
            else -> "先补资料，再生成方案"
        }
        // At most four distinct missing-requirement labels are reported.
        val missingLabels = missing.map { it.label }.distinct().take(4)
        return PlanRecommendation(
            subjectId = subjectId,
            pathwayId = pathwayId,
            pathwayName = pathwayName,
            stageLabel = SteadyStages.normalize(stage),
            stageIndex = stageIndex,
            layerFocus = taxonomy.first,
            layerQuestion = taxonomy.second,
            domainCoverage = coverage,
            foundationLabel = foundationStatus.label,
            tierId = selected.packageId,
            tierName = TIER_LABEL,
            priceFen = TIER_PRICE,
            durationWeeks = chosenWeeks,
            confidence = confidence,
            headline = blockedCopy,
            reasons = highlights,
            gaps = missingLabels,
            methods = chosenFiveMethods,
            components = componentLines,
            nextAction = nextAction,
            hasActivePlan = activeInstance != null,
            activePackageName = activeInstance?.packageName.orEmpty(),
            todayDone = todayCompleted,
            todayTotal = todayTotal,
            weekDone = weeklyCompleted,
            weekTotal = weeklyPlanned,
            weekAdherencePct = weeklyPercent,
            reviewDue = reviewDue,
            blocked = redBlocksNonSleep,
            blockReason = blockMessage
        )
    }

    /**
     * Among active instances, a Purchased plan wins because true sorts above false. Ties go to the
     * latest acceptedAtMillis. No match gives null.
     */
    private fun activeInstance(journey: JourneyState, subjectId: String): PackageInstance? =
        journey.instances
            .filter { it.subjectId == subjectId && it.status == "active" }
            .maxWithOrNull(
                compareBy<PackageInstance> { it.planSource == "Purchased" }
                    .thenBy { it.acceptedAtMillis }
            )

    /** 常见慢病：按资料完整度与基础状态选套餐档位 */
    private fun chooseChronic(
        active: PackageInstance?,
        tiers: List<ChronicPackage>,
        foundationStatus: FoundationStatus,
        available: Int,
        total: Int
    ): ChronicPackage? {
        // An empty list gives null, which lets the catalog or sleep choice take over in recommend.
        if (tiers.isEmpty()) return null
        // An existing plan keeps its package when either the id or the tier label matches. The
        // early return skips the progress rule.
        active?.let { inst ->
            tiers.firstOrNull { it.id == inst.packageId || it.tier == inst.tierName }
                ?.let { return it }
        }
        // This rule needs at least 80% of required evidence, and zero requirements never count as
        // good. With a Green foundation it prefers a 标准 tier, otherwise a 基础 tier, and falls back
        // to the first tier.
        val progressGood = total > 0 && available * 5 >= total * 4
        return when {
            progressGood && foundationStatus == FoundationStatus.Green ->
                tiers.firstOrNull { it.tier.contains("标准") }
                    ?: tiers.firstOrNull { it.tier.contains("基础") }
                    ?: tiers.firstOrNull()
            else ->
                tiers.firstOrNull { it.tier.contains("基础") }
                    ?: tiers.firstOrNull()
        }
    }

    /**
     * Chooses a sleep tier. A tier matching the active instance's packageId wins first. After
     * that, the -core id suffix is preferred when evidence is at least 80% and the foundation is
     * Green, otherwise the -lite suffix, with the first tier as the last resort.
     */
    private fun chooseSleep(
        active: PackageInstance?,
        tiers: List<PackageTier>,
        foundationStatus: FoundationStatus,
        available: Int,
        total: Int
    ): PackageTier? {
        if (tiers.isEmpty()) return null
        active?.let { inst ->
            tiers.firstOrNull { it.id == inst.packageId }?.let { return it }
        }
        // Matching is done by id suffix, so a list without these suffixes falls through to its
        // first entry.
        val core = tiers.firstOrNull { it.id.endsWith("-core") }
        val lite = tiers.firstOrNull { it.id.endsWith("-lite") }
        val progressGood = total > 0 && available * 5 >= total * 4
        return when {
            progressGood && foundationStatus == FoundationStatus.Green -> core ?: lite ?: tiers.firstOrNull()
            else -> lite ?: core ?: tiers.firstOrNull()
        }
    }

    /** Picks a catalog tier matched to the pathway. */
    private fun chooseCatalog(
        active: PackageInstance?,
        tiers: List<PackageTier>,
        foundationStatus: FoundationStatus,
        available: Int,
        total: Int
    ): PackageTier? {
        if (tiers.isEmpty()) return null
        // Only the packageId identifies the active tier here. Tier names are not compared as they
        // are in chooseChronic.
        active?.let { inst ->
            tiers.firstOrNull { it.id == inst.packageId }?.let { return it }
        }
        val core = tiers.firstOrNull { it.id.endsWith("-core") }
        val lite = tiers.firstOrNull { it.id.endsWith("-lite") }
        // The same 80% threshold as recommend's High confidence. With zero requirements, as on
        // catalog pathways, the result is always false, so -lite is preferred.
        val progressGood = total > 0 && available * 5 >= total * 4
        return when {
            progressGood && foundationStatus == FoundationStatus.Green -> core ?: lite ?: tiers.firstOrNull()
            else -> lite ?: core ?: tiers.firstOrNull()
        }
    }

    /**
     * Prices each required component by its recommended SKU, then its first SKU, then its own
     * priceFen. Example: SKUs of 1000 and a recommended 1500 contribute 1500. Optional components
     * add nothing.
     */
    private fun PackageTier.requiredPriceFen(): Int =
        components.filter { it.required }.sumOf { component ->
            val recommended = component.skus?.firstOrNull { it.recommended == true }?.priceFen
                ?: component.skus?.firstOrNull()?.priceFen
            recommended ?: component.priceFen
        }

    /**
     * Builds a display line from a tier component. The kind maps to a fixed label, and the price
     * follows the same SKU fallback as requiredPriceFen.
     */
    private fun toPlanLine(component: PackageComponent, weeks: Int, cadence: String): PlanComponentLine {
        val kindLabel = when (component.kind) {
            ComponentKind.Task -> "任务包"
            ComponentKind.Product -> "实物"
            ComponentKind.Service -> "服务"
            ComponentKind.ClinicalRef -> "医疗引用"
        }
        // Dose and frequency are joined with " · ". fitReason is used only when both are blank.
        val fit = listOf(component.dose, component.frequency)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
            .ifBlank { component.fitReason }
        // Example: courseDays 14, 8 weeks and a cadence give "14 天 · 8 周 · cadence". Zero or
        // missing values are left out.
        val duration = buildList {
            component.courseDays?.takeIf { it > 0 }?.let { add("$it 天") }
            weeks.takeIf { it > 0 }?.let { add("$it 周") }
            if (cadence.isNotBlank()) add(cadence)
        }.joinToString(" · ")
        val price = component.skus?.firstOrNull { it.recommended == true }?.priceFen
            ?: component.skus?.firstOrNull()?.priceFen
            ?: component.priceFen
        return PlanComponentLine(
            id = component.id,
            name = component.name,
            kind = kindLabel,
            required = component.required,
            method = component.wuMethod,
            domain = component.hdebDomain,
            dose = fit,
            cycle = duration,
            substitute = component.substituteOf,
            priceFen = price
        )
    }

    /**
     * Builds a display line from a chronic component. Here the SKU list is not nullable and the
     * price defaults to 0 instead of a component price.
     */
    private fun toPlanLine(component: ChronicComponent, weeks: Int, cadence: String): PlanComponentLine {
        val duration = buildList {
            weeks.takeIf { it > 0 }?.let { add("$it 周") }
            if (cadence.isNotBlank()) add(cadence)
        }.joinToString(" · ")
        // Shows the burden text, or the price note when burden is blank.
        val note = component.burden.ifBlank { component.priceNote }
        val price = component.skus.firstOrNull { it.recommended == true }?.priceFen
            ?: component.skus.firstOrNull()?.priceFen
            ?: 0
        return PlanComponentLine(
            id = component.refId.ifBlank { component.name },
            name = component.name,
            kind = component.kind,
            required = component.required,
            method = component.wuMethod,
            domain = component.hdebDomain,
            dose = note,
            cycle = duration,
            substitute = component.substituteOf,
            priceFen = price
        )
    }

    /**
     * A disease name is used only when that disease belongs to this same pathway, so a focus
     * disease from another pathway cannot rename it.
     */
    private fun pathwayNameOf(pathwayId: String, diseaseId: String?): String {
        // A known disease name on this pathway wins over the fixed pathway labels.
        diseaseId?.takeIf { TcmCatalog.pathwayOfDisease(it) == pathwayId }?.let { id ->
            TcmCatalog.diseasesById[id]?.name?.let { if (it.isNotBlank()) return it }
        }
        // Unlisted pathways try a disease with the same id, and otherwise show the raw pathway id.
        return when (pathwayId) {
            "sleep" -> "睡眠与节律"
            "female" -> "女性抗衰"
            "senior" -> "银发防痴呆"
            "male" -> "男性活力"
            "rhinitis" -> "鼻炎专项"
            "lipids" -> "血脂异常"
            "glucose" -> "糖代谢"
            "uric_acid" -> "尿酸管理"
            "hypertension" -> "血压管理"
            else -> TcmCatalog.diseasesById[pathwayId]?.name ?: pathwayId
        }
    }

    /**
     * Seven days is 604,800,000 ms, which stays within Long thanks to the 7L.
     */
    private const val REVIEW_DUE_MS: Long = 7L * 24 * 60 * 60 * 1000
    /**
     * Pathways in this set skip theory requirements in recommend.
     */
    private val CATALOG_PATHWAYS = setOf("female", "senior", "lipids", "male", "rhinitis")
}
