/*
 * Turns a snapshot of local app state into plan view models, and matches a disease to an
 * improvement package. build counts the domains that have evidence, adds up the required minutes
 * and finds the stage index. From these it derives four gates and one decision, the latter from
 * decide's ordered checks. It also builds per-domain and per-method rows, gap counts and a
 * nine-step trace. recommendPackage chooses a tier from the disease tier, the foundation status
 * and the pathway, reading MockFixtures or DiseasePlanRegistry. diseaseInsight wraps that result
 * in a five-step chain. The object keeps no state of its own, so each call is computed afresh from
 * its arguments and those registries.
 */
package com.vellenex.app.domain.plan

import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.tcm.DiseasePlanRegistry
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import com.vellenex.app.domain.theory.SteadyStages
import java.util.Locale

/**
 * PlanEngine —— 方案编排的本地计算内核。
 *
 * 输入为应用层持有的**本地状态切片**（目标/阶段/焦点病种/证据/任务/基础状态/权益/处方计数），
 * 输出 PlanModel（结论 / 门禁 / 决策 / 4 域 / 五法 / 缺口 / 负担 / 9 步追溯链）。
 *
 * 另含套餐匹配与病种洞察链的本地计算。
 */
object PlanEngine {

    // ── 模型 ─────────────────────────────────────────────────────
    enum class GateState { Pass, Warn, Blocked, Unknown }
    /**
     * label is the short display text for each outcome; decide returns every code, and Supplement
     * comes from two different checks.
     */
    enum class DecisionCode(val label: String) {
        Referral("先就医"), Pause("基础优先"), Supplement("先补资料"), Reduce("先减量"),
        Observe("基线观察"), Hold("调整观察"), Advance("维持跟踪"), Complete("阶段完成"),
    }

    /**
     * key is a stable identifier; build always emits the gates in the order risk, evidence,
     * burden, stage.
     */
    data class PlanGate(val key: String, val label: String, val state: GateState, val detail: String)
    /**
     * coverage holds one of the three strings from coverageOf; build compares it with the covered
     * string, so the wording must stay in sync.
     */
    data class DomainRow(val domain: Domain, val coverage: String, val evidenceCount: Int, val taskCount: Int, val gaps: List<GapKind>)
    data class MethodRow(val method: WuMethod, val role: String, val taskCount: Int)
    data class GapRow(val kind: GapKind, val count: Int)
    /**
     * step is the 1-based position in the chain, written explicitly rather than taken from the
     * list index.
     */
    data class TraceStep(val step: Int, val title: String, val result: String, val state: GateState)
    data class PlanDecision(val code: DecisionCode, val headline: String, val reason: String, val nextLabel: String)
    data class PackageRecommendation(
        val status: PackageStatus,
        val pathwayKey: String?,
        val pathwayLabel: String?,
        val tierName: String?,
        val priceLabel: String?,
        val reason: String,
    )

    /**
     * None means the disease has neither a tier block nor any package to offer; Blocked means
     * packages are withheld on purpose.
     */
    enum class PackageStatus { Recommended, Wait, Blocked, None }

    /** 洞察链的输出：病种+基础状态 → 推荐套餐+5 步链。 */
    data class DiseaseInsight(
        val diseaseId: String,
        val evidenceCount: Int,
        val redFlagCount: Int,
        val prescriptionTemplates: Int,
        val packages: Int,
        val recommendation: PackageRecommendation,
        val chain: List<TraceStep>,
    )
    /**
     * burdenMinutes is the summed duration of required, non-waiting tasks, and burdenLimit is
     * echoed from the input.
     */
    data class PlanModel(
        val verdict: String,
        val coverageCount: Int,
        val stageIndex: Int,
        val stageName: String,
        val gates: List<PlanGate>,
        val decision: PlanDecision,
        val domains: List<DomainRow>,
        val methods: List<MethodRow>,
        val gaps: List<GapRow>,
        val burdenMinutes: Int,
        val burdenLimit: Int,
        val trace: List<TraceStep>,
    )

    /**
     * A read-only slice of the app state; build does not check it for consistency, for example
     * between stage and tasks.
     */
    data class PlanInput(
        val goal: String?,
        val stage: String?,                    // SteadyStages 标签或 null（未开始）
        val focusDiseases: List<TcmDisease>,
        val evidence: List<EvidenceItem>,
        val tasks: List<Task>,
        val foundationStatus: FoundationStatus,
        val foundationLabel: String,           // 基础状态一句话（用于门禁与追溯链文案）
        val activeEntitlements: Int,
        val burdenLimit: Int,
        val prescriptionGroupCount: Int,
        val prescriptionItemCount: Int,
        val nextReviewLabel: String,
        val redFlag: String? = null,           // 已解析红旗；null=无
    )

    // ── 编排结论（4 门禁 + 决策 + 追溯链）────────────────────────
    fun build(input: PlanInput): PlanModel {
        /**
         * Counts a domain once if at least one of its items is Available, so the range is 0 to the
         * number of Domain entries; the texts below still print the total as /4.
         */
        val coverageCount = Domain.entries.count { d ->
            input.evidence.any { it.domain == d && it.status == EvidenceStatus.Available }
        }
        /**
         * A negative index means no stage yet, as for a null stage; index 0 or 1 counts as the
         * baseline phase in the gate and in decide.
         */
        val stageIndex = SteadyStages.indexOf(input.stage)
        val stageName = if (stageIndex >= 0) SteadyStages.labels[stageIndex] else "未开始"

        /**
         * Required tasks in Waiting status are left out of both the minutes and requiredCount.
         * Example: required tasks of 20 and 30 minutes, with the 30 waiting, give a burden of 20.
         */
        val requiredTasks = input.tasks.filter { it.required && it.status != TaskStatus.Waiting }
        val burden = requiredTasks.sumOf { it.durationMin }
        /**
         * The comparison is strict, so a burden exactly at the limit still passes.
         */
        val burdenOver = burden > input.burdenLimit
        val redFlag = input.redFlag
        val foundationRed = input.foundationStatus == FoundationStatus.Red
        val foundationStatus = input.foundationStatus

        // 门禁来源：风险解析（redFlag）+ 基础状态（FoundationStatus）；其余为本地派生。
        val gates = listOf(
            PlanGate("risk", "风险与基础",
                when {
                    // A parsed red flag blocks the gate even when the foundation is Green, and Red
                    // outranks Yellow.
                    redFlag != null || foundationRed -> GateState.Blocked
                    foundationStatus == FoundationStatus.Yellow -> GateState.Warn
                    foundationStatus == FoundationStatus.Green -> GateState.Pass
                    else -> GateState.Unknown
                },
                when {
                    // The detail text uses the same precedence as the state above, so the red flag
                    // message wins over the foundation text.
                    redFlag != null -> "出现需关注信号：$redFlag；先转专业评估。"
                    foundationRed -> "${input.foundationLabel}；疾病特异处方不进入加量。"
                    foundationStatus == FoundationStatus.Yellow -> "${input.foundationLabel}；仅保留监测与低剂量/支持性条目。"
                    foundationStatus == FoundationStatus.Green -> "基础稳定，可按批准路径并行。"
                    else -> "基础待评估，不生成默认加量。"
                }),
            PlanGate("evidence", "判定条件",
                if (coverageCount < 2) GateState.Warn else GateState.Pass,
                if (coverageCount < 2) "$coverageCount/4 域可用；先补最小证据集。" else "$coverageCount/4 域可用。"),
            PlanGate("burden", "负担上限",
                if (burdenOver) GateState.Warn else GateState.Pass,
                if (burdenOver) "今日必做约 $burden 分钟，超过 ${input.burdenLimit} 分钟上限；先减量。"
                else "今日必做约 $burden 分钟，上限 ${input.burdenLimit} 分钟。"),
            PlanGate("stage", "阶段条件",
                when {
                    // Unknown covers the not-started case; indices 0 and 1 warn; every later stage
                    // passes.
                    stageIndex < 0 -> GateState.Unknown
                    stageIndex <= 1 -> GateState.Warn
                    else -> GateState.Pass
                },
                when {
                    stageIndex < 0 -> "尚未生成阶段；先完成目标与建档。"
                    stageIndex <= 1 -> "当前 $stageName；完成基线与最小证据后再启动。"
                    else -> "当前 $stageName；按复盘节点推进。"
                }),
        )

        /**
         * Gates and decision are computed separately; the decision follows decide's fixed
         * priority, not the gate states.
         */
        val decision = decide(redFlag, foundationRed, coverageCount, burdenOver, burden, input.burdenLimit, stageIndex, stageName, requiredTasks.size)

        val domains = Domain.entries.map { d ->
            val dTasks = input.tasks.filter { it.domain == d }
            // The evidence count here includes items of every status, whereas coverageCount above
            // counts Available items only.
            DomainRow(d, coverageOf(input.evidence, d), input.evidence.count { it.domain == d }, dTasks.size,
                dTasks.mapNotNull { it.gapKind }.distinct())
        }
        /**
         * Fixes the display order of the five methods regardless of the order of the tasks.
         */
        val methodOrder = listOf(WuMethod.An, WuMethod.Jie, WuMethod.Kai, WuMethod.Ding, WuMethod.Yang)
        val methods = methodOrder.map { m ->
            val cnt = input.tasks.count { it.method == m || (it.supportingMethods?.contains(m) == true) }
            MethodRow(m, if (cnt > 0) "已建立" else "未建立", cnt)
        }
        /**
         * Counts tasks per gap kind, and the most frequent kind comes first.
         */
        val gaps = input.tasks.mapNotNull { it.gapKind }.groupingBy { it }.eachCount()
            .map { GapRow(it.key, it.value) }.sortedByDescending { it.count }
        /**
         * Domains that are declined as well as missing count as gaps here.
         */
        val gapDomains = domains.filter { it.coverage != "已覆盖" }.map { it.domain.displayName }
        /**
         * Lists only methods that have tasks; if none do, a fallback sentence is used, and the
         * fixed suffix is always appended.
         */
        val methodLine = methods.filter { it.role != "未建立" }.joinToString("、") { it.method.displayName }
            .ifBlank { "尚未建立五法覆盖" } + "（稀疏建立，不填满 60 格）"

        val trace = listOf(
            TraceStep(1, "目标与限制", "${input.goal ?: "未设置目标"} · 每日负担上限 ${input.burdenLimit} 分钟 · ${input.foundationLabel}",
                if (foundationRed) GateState.Blocked else if (foundationStatus == FoundationStatus.Yellow) GateState.Warn else GateState.Pass),
            TraceStep(2, "证据与待补项", "$coverageCount/4 域可用" + (if (gapDomains.isNotEmpty()) "；待补 ${gapDomains.joinToString("、")}" else "") + "；待补项 ${gaps.size} 类",
                if (coverageCount < 2) GateState.Warn else GateState.Pass),
            TraceStep(3, "三层定位", "总神目标 → 轴神假设待验证 → 藏神 ${input.tasks.size} 项可执行任务", GateState.Pass),
            TraceStep(4, "四域归属", domains.joinToString("  ") { "${it.domain.name}·${if (it.taskCount > 0) it.taskCount.toString() else "缺"}" },
                if (gapDomains.size > 2) GateState.Warn else GateState.Pass),
            TraceStep(5, "五法主协", methodLine, if (methods.any { it.role != "未建立" }) GateState.Pass else GateState.Unknown),
            TraceStep(6, "处方模态", "${input.prescriptionGroupCount} 个处方组 · ${input.prescriptionItemCount} 条条目（医疗内容须签署）",
                if (input.prescriptionGroupCount > 0) GateState.Pass else GateState.Unknown),
            TraceStep(7, "冲突与去重", if (input.focusDiseases.size > 1) "${input.focusDiseases.size} 个关注慢病：共享处方由多病种协调页去重" else "单病种路径，无跨路径冲突", GateState.Pass),
            TraceStep(8, "负担与交付", "必做 $burden 分钟 / 上限 ${input.burdenLimit} 分钟" + (if (burdenOver) " · 需减量" else "") + "；权益 ${input.activeEntitlements} 项生效",
                if (burdenOver) GateState.Warn else GateState.Pass),
            TraceStep(9, "确认与复盘", "$stageName · 下次复盘 ${input.nextReviewLabel}；复盘不输出疗效承诺", GateState.Pass),
        )

        /**
         * The verdict looks only at the red flag and at coverage; foundation, burden and stage do
         * not change it.
         */
        val verdict = when {
            redFlag != null -> "需关注"
            coverageCount < 2 -> "待补证"
            else -> "证据已覆盖"
        }

        return PlanModel(verdict, coverageCount, stageIndex, stageName, gates, decision, domains, methods, gaps, burden, input.burdenLimit, trace)
    }

    /**
     * Each check returns early, so the order sets priority: red flag, red foundation, coverage,
     * burden, missing stage, baseline, then the late stages. Example: stage index 3, three covered
     * domains and burden under the limit fall through to Hold. Index 5 must be tested before index
     * 4, or Complete could never be reached.
     */
    private fun decide(
        redFlag: String?, foundationRed: Boolean, coverage: Int, burdenOver: Boolean, burden: Int, burdenLimit: Int,
        stageIndex: Int, stageName: String, requiredCount: Int,
    ): PlanDecision {
        if (redFlag != null) return PlanDecision(DecisionCode.Referral, "出现需关注信号，方案暂停推进",
            "就医提醒：$redFlag。建议先就医评估；其他已开始的普通任务可继续。", "查看医疗建议")
        if (foundationRed) return PlanDecision(DecisionCode.Pause, "基础待改善，暂缓疾病处方加量",
            "先处理基础并转专业评估；不得用默认规则推进。", "查看基础与协调")
        if (coverage < 2) return PlanDecision(DecisionCode.Supplement, "证据不足，暂不判定方案是否有效",
            "$coverage/4 域可用；缺少的证据不补 0、不假定正常。", "补齐最小证据")
        if (burdenOver) return PlanDecision(DecisionCode.Reduce, "今日负担超过上限，先减量再谈加量",
            "今日必做约 $burden 分钟，超过 $burdenLimit 分钟上限；总神负担是硬约束。", "调整今日任务")
        if (stageIndex < 0) return PlanDecision(DecisionCode.Supplement, "尚未生成阶段方案",
            "完成目标选择与渐进建档后，才生成阶段方案。", "去选择目标")
        if (stageIndex <= 1) return PlanDecision(DecisionCode.Observe, "方案处于基线观察期",
            "当前 $stageName；先完成基线与最小证据，不以单次测量决定处方。", "查看今日任务")
        if (stageIndex >= 5) return PlanDecision(DecisionCode.Complete, "本阶段已完成，等待复盘结论",
            "复盘只输出维持 / 简化 / 补资料 / 调整 / 暂停 / 复诊，不承诺疗效。", "进入阶段复盘")
        if (stageIndex >= 4) return PlanDecision(DecisionCode.Advance, "维持当前方案，准备阶段复盘",
            "维持期只做行为计划与观察，不新增医疗内容。", "查看复盘摘要")
        return PlanDecision(DecisionCode.Hold, "维持当前处方，按复盘节点调整",
            "当前必做 $requiredCount 项；一次只调整一个变量，医疗内容不改写。", "查看今日任务")
    }

    /**
     * Available outranks Declined. A domain with one Declined and one Available item counts as
     * covered, and a domain with no items counts as missing.
     */
    private fun coverageOf(evidence: List<EvidenceItem>, domain: Domain): String {
        val items = evidence.filter { it.domain == domain }
        return when {
            items.any { it.status == EvidenceStatus.Available } -> "已覆盖"
            items.any { it.status == EvidenceStatus.Declined } -> "已拒绝"
            else -> "缺失"
        }
    }

    // ── 套餐匹配 ─────────────────────────────────────────────────
    // 规则：C 级或红=不推荐；黄=只推基础/低剂量；绿=标准组合。
    fun recommendPackage(disease: TcmDisease, foundationStatus: FoundationStatus = SleepFoundationRegistry.status): PackageRecommendation {
        // Null for any disease id outside the four mapped ones; such diseases skip both fixture
        // branches.
        val pathwayKey = pathwayKeyOf(disease.id)
        val yellow = foundationStatus == FoundationStatus.Yellow
        val red = foundationStatus == FoundationStatus.Red

        // A C-tier disease is blocked before foundation status is looked at, so even a Green
        // foundation cannot unblock it.
        if (disease.tier == "C") return PackageRecommendation(
            status = PackageStatus.Blocked, pathwayKey = pathwayKey, pathwayLabel = pathwayLabelOf(pathwayKey),
            tierName = null, priceLabel = null,
            reason = "C 级只做随访协同，不提供改善套餐，也不设疗效承诺。")

        if (red) return PackageRecommendation(
            status = PackageStatus.Blocked, pathwayKey = pathwayKey, pathwayLabel = pathwayLabelOf(pathwayKey),
            tierName = null, priceLabel = null,
            reason = "基础待改善：先处理基础并转专业评估，暂缓疾病套餐。")

        // ① 睡眠分层：价格为必需组件 priceFen 之和
        if (pathwayKey == "sleep") {
            // The first sleep tier serves as the basic tier and the second as the maintenance
            // tier. Yellow takes the first; otherwise the second is used, falling back to the
            // first.
            val fb = MockFixtures.sleepTiers.firstOrNull()
            val maintain = MockFixtures.sleepTiers.getOrNull(1)
            val tier = if (yellow) fb else (maintain ?: fb)
            // With no sleep tiers, control falls through to the registry lookup below instead of
            // returning.
            if (tier != null) {
                // Example: required components of 9900 and 3000 fen give 12900, which yuan renders
                // as ¥129.00.
                val price = tier.components.filter { it.required }.sumOf { it.priceFen }
                return PackageRecommendation(
                    status = if (yellow) PackageStatus.Wait else PackageStatus.Recommended,
                    pathwayKey = "sleep", pathwayLabel = "睡眠", tierName = tier.name, priceLabel = yuan(price),
                    reason = if (yellow) "基础在观察期：先选基础组合重建节律，标准组合待基础复盘后再评估。" else "按解析结论匹配 ${tier.name}；价格按必需组件合计。")
            }
        }

        // ② 慢病路径组合：黄取基础组合，绿取标准组合（无则基础组合）
        if (pathwayKey in setOf("hypertension", "glucose", "uric_acid")) {
            // Matches packages by pathway and exact tier text; if neither tier is found, control
            // falls through to the registry branch.
            val tiers = MockFixtures.chronicPackages.filter { it.pathwayId == pathwayKey }
            val fb = tiers.firstOrNull { it.tier == "基础组合" }
            val std = tiers.firstOrNull { it.tier == "标准组合" }
            val tier = if (yellow) fb else (std ?: fb)
            if (tier != null) {
                return PackageRecommendation(
                    status = if (yellow) PackageStatus.Wait else PackageStatus.Recommended,
                    pathwayKey = pathwayKey, pathwayLabel = tier.pathwayName.ifBlank { pathwayLabelOf(pathwayKey) }, tierName = tier.name,
                    priceLabel = yuan(tier.priceFen),
                    reason = if (yellow) "基础在观察期：先选基础组合做低剂量/监测启动，标准组合待 2 周复盘后再评估。" else "按解析结论匹配 ${tier.name}；价格按必需组件合计，药费另计。")
            }
        }

        // ③ 其它病种：黄取首个套餐，绿取标准组合，无则首个套餐
        val plan = DiseasePlanRegistry.of(disease.id)
        val packages = plan?.packages.orEmpty()
        // The Elvis applies only in the non-yellow branch: take the first package whose tier
        // contains the standard text, otherwise the first package. Yellow always takes the first
        // package.
        val chosen = if (yellow) packages.firstOrNull() else packages.firstOrNull { it.tier.contains("标准组合") } ?: packages.firstOrNull()
        if (chosen != null) return PackageRecommendation(
            status = if (yellow) PackageStatus.Wait else PackageStatus.Recommended,
            pathwayKey = pathwayKey, pathwayLabel = pathwayLabelOf(pathwayKey), tierName = chosen.name,
            priceLabel = yuan(chosen.priceFen),
            reason = if (yellow) "基础在观察期：先以低负担组合启动，升级组合待复盘后评估。" else "按解析结论匹配 ${chosen.name}；价格以最终方案确认为准。")

        // Reached only when every branch above found no package.
        return PackageRecommendation(status = PackageStatus.None, pathwayKey = pathwayKey,
            pathwayLabel = pathwayLabelOf(pathwayKey), tierName = null, priceLabel = null,
            reason = "尚未发布与该慢病对应的改善套餐路径。")
    }

    // ── 洞察链 ───────────────────────────────────────────────────
    // 病种 + 基础状态 → 推荐套餐 + 5 步推理链；套餐步骤的文本与状态由 recommendPackage 决定。
    fun diseaseInsight(disease: TcmDisease, foundationStatus: FoundationStatus = SleepFoundationRegistry.status): DiseaseInsight {
        val rec = recommendPackage(disease, foundationStatus)
        val plan = DiseasePlanRegistry.of(disease.id)
        // Zero when the registry has no plan for the disease, and the same holds for templates
        // below.
        val packages = plan?.packages?.size ?: 0
        val redFlags = disease.redFlags.size
        // Counts registry methods whose role text contains the main-role character.
        val templates = plan?.methods?.count { it.role.contains("主") } ?: 0
        val chain = listOf(
            TraceStep(1, "证据", "${disease.evidenceMinSet.size} 项最小证据；未补齐前不生成默认目标",
                if (disease.evidenceMinSet.isEmpty()) GateState.Unknown else GateState.Warn),
            TraceStep(2, "分层", disease.tier + " 级 · " + disease.summary, GateState.Pass),
            TraceStep(3, "窗口", disease.claimBoundary, GateState.Pass),
            TraceStep(4, "干预", "五法 ${plan?.methods?.size ?: 0} 项 · 套餐 $packages 种组合",
                if ((plan?.methods?.size ?: 0) > 0) GateState.Pass else GateState.Unknown),
            TraceStep(5, "套餐", rec.reason, when (rec.status) {
                // Maps the package status one to one onto a gate state, so the chain's last step
                // mirrors recommendPackage.
                PackageStatus.Blocked -> GateState.Blocked; PackageStatus.Wait -> GateState.Warn
                PackageStatus.None -> GateState.Unknown; PackageStatus.Recommended -> GateState.Pass
            }),
        )
        return DiseaseInsight(disease.id, disease.evidenceMinSet.size, redFlags, templates, packages, rec, chain)
    }

    /**
     * Only these four ids reach the sleep and chronic branches of recommendPackage.
     */
    private fun pathwayKeyOf(diseaseId: String): String? = when (diseaseId) {
        "cond-504" -> "hypertension"; "cond-503" -> "uric_acid"
        "cond-502" -> "glucose"; "cond-501" -> "sleep"
        else -> null
    }

    private fun pathwayLabelOf(key: String?): String? = when (key) {
        "hypertension" -> "血压"; "uric_acid" -> "尿酸·痛风"
        "glucose" -> "糖代谢"; "sleep" -> "睡眠"
        else -> null
    }

    /**
     * Divides fen by 100 and prints two decimals with a Chinese locale, for example 12900 becomes
     * ¥129.00.
     */
    private fun yuan(fen: Int): String = "¥%.2f".format(Locale.CHINA, fen / 100.0)
}
