/*
 * Builds a read-only theory snapshot for one subject and pathway from evidence items, tasks,
 * completed task ids and recent device facts, and turns that snapshot into layer views. `snapshot`
 * looks up the pathway's theory in TheoryRegistry and keeps only evidence for this subject. It
 * then creates device-measured evidence for B-domain requirements that have no available evidence,
 * and adds registry placeholder items for ids not yet present. Domain coverage, method task
 * counts, the three layer cards, the stability verdict and the prompts are all computed from that
 * merged evidence and the task list. `toLayerViews` only reads a finished snapshot, and the object
 * keeps no state between calls apart from reading the clock and the registry.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.HypothesisStatus
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.LayerSourceKind
import com.vellenex.app.data.model.LayerView
import com.vellenex.app.data.model.ReviewStatus
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.theory.TheoryRegistry.EvidenceRequirement
import com.vellenex.app.domain.theory.TheoryRegistry.MethodCoverage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 理论引擎：由证据、任务与设备事实生成理论快照（证据域覆盖、方法覆盖、
 * 总神 / 轴神 / 藏神三层、稳定性与提示），并可转换为分层视图。
 *
 * 纯函数：输入一组事实输入，输出 [TheorySnapshot]。
 */
object TheoryEngine {

    /**
     * One layer card; `snapshot` sets `axisStatus` and `confounderRefs` only on the 轴神 card and
     * leaves `counterRefs` empty on all three.
     */
    data class LayerSnapshot(
        val layer: Layer,
        val name: String,             // 总神 / 轴神 / 藏神
        val question: String,
        val summary: String,
        val items: List<String>,
        val evidenceRefs: List<String>,
        val reviewStatus: ReviewStatus,
        val axisStatus: HypothesisStatus? = null,
        val counterRefs: List<String> = emptyList(),
        val confounderRefs: List<String> = emptyList(),
    )

    /**
     * Coverage is copied from the registry rule, while `taskCount` and `doneCount` count input
     * tasks whose method equals the rule's method.
     */
    data class MethodSnapshot(
        val method: WuMethod,
        val name: String,             // 中文
        val coverage: MethodCoverage,
        val main: Boolean,
        val note: String,             // 规则说明 + 任务完成度
        val taskCount: Int,
        val doneCount: Int,
    )

    /**
     * `coverage` is `availableCount / requiredTotal`, and is 0.0 when the domain has no
     * requirements. `evidence` holds every merged item of the domain whatever its status.
     */
    data class DomainSnapshot(
        val domain: Domain,
        val name: String,
        val purpose: String,
        val requiredTotal: Int,
        val availableCount: Int,
        val coverage: Double,         // 0..1
        val missing: List<EvidenceRequirement>,
        val evidence: List<EvidenceItem>,
        val missingAction: String,   // 该域缺口说明
    )

    /**
     * `snapshot` picks a value through ordered checks, so `Insufficient` overrides every
     * execution-based status.
     */
    enum class StabilityStatus(val label: String) {
        Insufficient("证据不足"),
        LowExecution("执行不足"),
        Observing("观察中"),
        Fluctuating("波动待复核"),
        Stable("趋于稳定"),
    }

    data class StabilitySnapshot(
        val status: StabilityStatus,
        val dataDays: Int,            // 有效观察天数
        val sampleCount: Int,         // 有效样本点
        val requiredTotal: Int,       // 必做任务数
        val requiredDone: Int,        // 必做任务完成数
        val executionRate: Double,    // 必做完成率
        val message: String,          // 状态说明
    )

    /**
     * `snapshot` never fills the steady fields, so they keep their defaults unless a caller copies
     * the snapshot with them set.
     */
    data class TheorySnapshot(
        val subjectId: String,
        val pathwayId: String,
        val pathwayName: String,
        val goal: String,
        val version: String,          // "theory-core-v1.0"
        val generatedAtMillis: Long,
        val domains: List<DomainSnapshot>,
        val methods: List<MethodSnapshot>,
        val layers: List<LayerSnapshot>,
        val stability: StabilitySnapshot,
        val redFlags: List<String>,    // 提示文案
        val missingDomains: List<Domain>,
        val steady: SteadyModel.Result? = null,
        val steadyDeltas: List<SteadyModel.Delta> = emptyList(),
        val steadyCombined: SteadyModel.Combined? = null,
        val steadyStage: String? = null,
    ) {
        /**
         * These counts are recomputed from `methods` on each access and are not stored.
         */
        val establishedMethods: Int
            get() = methods.count { it.coverage == MethodCoverage.Established }
        val sparseMethods: Int
            get() = methods.count { it.coverage == MethodCoverage.Sparse }
        val notEstablishedMethods: Int
            get() = methods.count { it.coverage == MethodCoverage.NotEstablished }

        /** 稳定性状态为证据不足时为 true。 */
        val hasInsufficientEvidence: Boolean
            get() = stability.status == StabilityStatus.Insufficient
    }

    data class Input(
        val subjectId: String,
        val pathwayId: String,
        /** 个案目标与当前阶段；为空或空白时使用理论目标 / 默认阶段。 */
        val caseGoal: String? = null,
        val caseStage: String? = null,
        /** 证据条目；subjectId 与本对象不一致的条目被忽略。 */
        val evidence: List<EvidenceItem> = emptyList(),
        /** 任务（含必做任务）。 */
        val tasks: List<Task> = emptyList(),
        /** 已完成任务 id（与 [Task.status] 为 Done 同样计为完成）。 */
        val doneTaskIds: Set<String> = emptySet(),
        /** 有效设备观察天数。 */
        val sampleDays: Int = 0,
        /** 有效设备样本量。 */
        val sampleCount: Int = 0,
        /** 最近设备事实原句（藏神事实输入，也用于匹配设备类证据）。 */
        val latestDeviceFacts: List<String> = emptyList(),
    )

    /**
     * Steps run in dependency order: merged evidence, then domains and gaps, then methods, layers,
     * stability and prompts, each reading only values built before it.
     */
    fun snapshot(input: Input): TheorySnapshot {
        val theory = TheoryRegistry.theoryFor(input.pathwayId)
        val now = System.currentTimeMillis()
        /**
         * Items with a null `subjectId` are kept as belonging to every subject. On duplicate ids,
         * `associateBy` keeps the last item.
         */
        val evidenceById = input.evidence
            .filter { it.subjectId == null || it.subjectId == input.subjectId }
            .associateBy { it.id }
        /**
         * The joined text is only used to skip matching when every fact is blank.
         */
        val factText = input.latestDeviceFacts.joinToString(" ")

        // B 域要求按标签关键词匹配最近设备事实，返回首条命中的事实原句。
        fun factMatches(requirement: EvidenceRequirement): String? {
            // Only B-domain requirements can match device facts; every other domain returns null
            // at once.
            if (requirement.domain != Domain.B || factText.isBlank()) return null
            // The first matching keyword wins, so a label containing both 心率 and 睡眠 uses 心率. Only
            // the HRV check ignores case on the label.
            val key = when {
                "心率" in requirement.label -> "心率"
                "血氧" in requirement.label -> "血氧"
                requirement.label.contains("HRV", ignoreCase = true) -> "HRV"
                "睡眠" in requirement.label -> "睡眠"
                "体温" in requirement.label -> "体温"
                else -> return null
            }
            // For example, facts ["睡眠 6h", "心率 72"] and the label "静息心率" give "心率 72".
            return input.latestDeviceFacts.firstOrNull { it.contains(key, ignoreCase = true) }
        }

        // 尚无可用证据、但设备事实可匹配的要求，补为设备测量证据。
        val deviceDerived = theory.requirements.mapNotNull { requirement ->
            val fact = if (evidenceById[requirement.id]?.status != EvidenceStatus.Available) {
                // The device fallback applies when no evidence has this id or its status is not
                // Available, so available evidence is never replaced.
                factMatches(requirement)
            } else {
                null
            }
            if (fact != null) {
                // Reusing the requirement id lets the domain counts below treat this item as
                // satisfying that requirement.
                EvidenceItem(
                    id = requirement.id,
                    subjectId = input.subjectId,
                    domain = Domain.B,
                    label = requirement.label,
                    value = fact,
                    status = EvidenceStatus.Available,
                    source = EvidenceSource.Device,
                    confidence = EvidenceConfidence.Measured,
                )
            } else {
                null
            }
        }
        val requirementIds = theory.requirements.map { it.id }.toSet()
        /**
         * Registry placeholders are dropped when their id already appears in the input or the
         * derived evidence. The derived ids are remapped for every placeholder checked.
         */
        val unknown = TheoryRegistry.unknownEvidence(input.pathwayId, input.subjectId).filter {
            it.id !in evidenceById.keys && it.id !in deviceDerived.map { derived -> derived.id }
        }
        /**
         * Order is input evidence, then derived items, then placeholders. Layer cards that use
         * `take` show the earlier items first.
         */
        val allEvidence = evidenceById.values.toList() + deviceDerived + unknown

        /**
         * Every registry domain gets a snapshot, including domains that have no requirements for
         * this theory.
         */
        val domains = TheoryRegistry.domains.map { def ->
            val required = theory.requirements.filter { it.domain == def.domain }
            // The `availCount` and `missing` conditions are exact negations, so each requirement
            // lands in exactly one of them. For example, 4 requirements with 1 available and 1
            // device-derived give count 2 and coverage 0.5.
            val availCount = required.count { requirement ->
                evidenceById[requirement.id]?.status == EvidenceStatus.Available ||
                    deviceDerived.any { it.id == requirement.id }
            }
            val missing = required.filter { requirement ->
                evidenceById[requirement.id]?.status != EvidenceStatus.Available &&
                    deviceDerived.none { it.id == requirement.id }
            }
            DomainSnapshot(
                domain = def.domain,
                name = def.name,
                purpose = def.purpose,
                requiredTotal = required.size,
                availableCount = availCount,
                coverage = if (required.isEmpty()) 0.0 else availCount.toDouble() / required.size,
                missing = missing,
                evidence = allEvidence.filter { it.domain == def.domain },
                missingAction = def.missingAction,
            )
        }
        /**
         * Lookups below may return null, and each use treats a null domain as coverage 0.0 or no
         * missing items. With the strict `< 0.5` gap test, coverage 0.5 is not a gap, while a
         * domain with no requirements always is.
         */
        val domainsByKey = domains.associateBy { it.domain }
        // 缺口域：覆盖度低于一半的域需优先补资料。
        val gaps = domains.filter { it.coverage < 0.5 }.map { it.domain }

        // 方法：规则覆盖度，再叠加该方法任务的完成度。
        val methods = theory.methodRules.map { rule ->
            val ruleTasks = input.tasks.filter { it.method == rule.method }
            // A task counts as done once, whether its status is Done, its id is in `doneTaskIds`,
            // or both.
            val doneCount = ruleTasks.count { it.status == TaskStatus.Done || it.id in input.doneTaskIds }
            MethodSnapshot(
                method = rule.method,
                name = rule.method.displayName,
                coverage = rule.coverage,
                main = rule.main,
                note = buildString {
                    append(rule.note)
                    // For example, 3 tasks with 1 done append "；任务 3 项，完成 1 项" to the rule note.
                    if (ruleTasks.isEmpty()) append("；当前无任务") else append("；任务 ${ruleTasks.size} 项，完成 $doneCount 项")
                },
                taskCount = ruleTasks.size,
                doneCount = doneCount,
            )
        }

        val humanDomain = domainsByKey[Domain.H]
        val dietDomain = domainsByKey[Domain.D]
        val envDomain = domainsByKey[Domain.E]
        val bodyDomain = domainsByKey[Domain.B]

        // ── 总神卡：目标 / 阶段 / 优先补资料或证据完备 / 执行节律。
        val goalLabel = input.caseGoal?.takeIf { it.isNotBlank() } ?: theory.goal
        /**
         * A blank or null stage falls back to "目标确认", just as a blank goal falls back to the
         * theory goal.
         */
        val phaseLabel = input.caseStage?.takeIf { it.isNotBlank() } ?: "目标确认"
        val gapNames = if (gaps.isEmpty()) "证据最小集：已覆盖"
                       else "优先补资料：" + gaps.joinToString("、") { domainName(it) }
        val zongshenItems = buildList {
            add("目标：$goalLabel")
            add("当前阶段：$phaseLabel")
            add(gapNames)                                       // 优先补资料 / 证据完备
            // These counts cover required tasks of every method, not one method only.
            add("执行节律：必做任务完成 ${requiredDone(input)}/${requiredTotal(input)}")
        }
        /**
         * Only Available items from the H and E domains are cited.
         */
        val zongshenRefs = allEvidence.filter {
            it.status == EvidenceStatus.Available && (it.domain == Domain.H || it.domain == Domain.E)
        }.map { it.id }
        /**
         * Reviewed requires both H and E coverage of at least 0.5. For example, H at 0.5 and E at
         * 0.4 stays Unreviewed.
         */
        val zongshen = LayerSnapshot(
            layer = Layer.Zongshen,
            name = "总神",
            question = "目标是什么？当前阶段先做什么、后做什么？",
            summary = theory.layerFocus[Layer.Zongshen].orEmpty(),
            items = zongshenItems,
            evidenceRefs = zongshenRefs,
            reviewStatus = if ((humanDomain?.coverage ?: 0.0) >= 0.5 && (envDomain?.coverage ?: 0.0) >= 0.5)
                           ReviewStatus.Reviewed else ReviewStatus.Unreviewed,
        )

        // ── 轴神卡：饮食 / 环境域的可用证据与待补证要求；无可用证据时不成立假说。
        val envEvidence = allEvidence.filter {
            // Diet and environment evidence both feed the axis card, and only Available items are
            // used.
            it.status == EvidenceStatus.Available && (it.domain == Domain.D || it.domain == Domain.E)
        }
        /**
         * Missing diet requirements come first, so they fill the three-label limit before
         * environment gaps.
         */
        val axisMissing = (dietDomain?.missing ?: emptyList()) + (envDomain?.missing ?: emptyList())
        val axisItems = buildList {
            // At most four observations are listed. The shown value falls back to the note, then
            // to "已记录".
            for (ev in envEvidence.take(4)) {
                add("观察：${ev.label} = ${ev.value ?: ev.note ?: "已记录"}")
            }
            if (axisMissing.isNotEmpty()) {
                add("待补证：" + axisMissing.take(3).joinToString("、") { it.label } + "（未收集，不作推断）")
            }
            if (envEvidence.isEmpty()) {
                add("尚无可用饮食/环境证据：轴神假说暂不成立")
            }
            add("假设仅用于解释与验证，不作为诊断或病因结论")
        }
        val axisRefs = envEvidence.map { it.id }
        /**
         * The axis card is always Unreviewed, whatever its evidence coverage.
         */
        val axisReview = ReviewStatus.Unreviewed
        /**
         * An axis hypothesis is Proposed only when some D/E evidence is available. Confounders are
         * items whose labels mention 压力 or 作息.
         */
        val zhoushen = LayerSnapshot(
            layer = Layer.Zhoushen,
            name = "轴神",
            question = "哪些因素在相互影响？哪些是假设、哪些已有证据？",
            summary = theory.layerFocus[Layer.Zhoushen].orEmpty(),
            items = axisItems,
            evidenceRefs = axisRefs,
            reviewStatus = axisReview,
            axisStatus = if (envEvidence.isEmpty()) null else HypothesisStatus.Proposed,
            confounderRefs = envEvidence.filter { "压力" in it.label || "作息" in it.label }.map { it.id },
        )

        // ── 藏神卡：最新设备事实 + B 域可用证据 + 必做任务完成情况。
        val bodyEvidence = allEvidence.filter { it.status == EvidenceStatus.Available && it.domain == Domain.B }
        val taskLine = "今日必做完成 ${requiredDone(input)}/${requiredTotal(input)}（自报与设备分开呈现）"
        val canggItems = buildList {
            // Up to four raw facts come first, then up to four B items. Device-derived items carry
            // a fact as their value, so the same fact text can show twice.
            addAll(input.latestDeviceFacts.take(4))                             // 最新设备事实
            addAll(bodyEvidence.take(4).map { ev -> "${ev.label}：${ev.value ?: "已记录"}" })
            add(taskLine)
            // Below three device days, a note marks the facts as presentation only.
            if (input.sampleDays < 3) add("设备记录不足 3 天：仅作事实呈现，不判断有效性")
        }
        val canggRefs = bodyEvidence.map { it.id }
        val cangshen = LayerSnapshot(
            layer = Layer.Cangshen,
            name = "藏神",
            question = "具体事实是什么？指标、执行和自述分别是什么状态？",
            summary = theory.layerFocus[Layer.Cangshen].orEmpty(),
            items = canggItems,
            evidenceRefs = canggRefs,
            reviewStatus = if ((bodyDomain?.coverage ?: 0.0) >= 0.5)
                           ReviewStatus.Reviewed else ReviewStatus.Unreviewed,
            counterRefs = emptyList(),
        )

        // 稳定性：由必做任务完成率与设备观察天数决定。
        val requiredTotal = requiredTotal(input)
        val requiredDone = requiredDone(input)
        /**
         * With no required tasks, the rate is 0.0 rather than a division by zero.
         */
        val rate = if (requiredTotal == 0) 0.0 else requiredDone.toDouble() / requiredTotal
        val days = input.sampleDays
        /**
         * Checks run in order. For example, 6 days with 4/5 done gives rate 0.8 and Stable; 4 days
         * with rate 0.9 gives Observing; 6 days with rate 0.6 gives Fluctuating.
         */
        val status = when {
            days < 3 || requiredTotal == 0 -> StabilityStatus.Insufficient
            rate < 0.5 -> StabilityStatus.LowExecution
            days < 5 -> StabilityStatus.Observing
            rate >= 0.8 -> StabilityStatus.Stable
            else -> StabilityStatus.Fluctuating
        }
        /**
         * Messages follow the same check order as `status`, so each status is paired with its
         * matching text. Day counts are shown against seven.
         */
        val message = when {
            days < 3 -> "设备有效观察 $days/7 天：记录不足，暂不判断稳定或改善"
            requiredTotal == 0 -> "暂无生效套餐任务：先确认方案并开始执行"
            rate < 0.5 -> "必做完成 $requiredDone/$requiredTotal：先复核执行条件，不直接原因于方案"
            days < 5 -> "必做完成 $requiredDone/$requiredTotal，设备覆盖 $days/7 天：继续观察"
            rate >= 0.8 -> "必做完成 $requiredDone/$requiredTotal，设备覆盖 $days/7 天：趋势可进入复盘复核"
            else -> "执行与记录存在波动：优先复核执行条件与混杂因素"
        }
        val stability = StabilitySnapshot(
            status = status,
            dataDays = days,
            sampleCount = input.sampleCount,
            requiredTotal = requiredTotal,
            requiredDone = requiredDone,
            executionRate = rate,
            message = message,
        )

        // 提示：跳过的任务备注中出现“不舒服”时，引至专业处理，不在 App 判因。
        val redFlags = buildList {
            // Only skipped tasks whose note contains "不舒服" raise the prompt; done or pending tasks
            // are ignored.
            val hot = input.tasks.any { task ->
                task.status == TaskStatus.Skipped && task.evidenceNote?.contains("不舒服") == true
            }
            if (hot) add("已记录执行中不适：进入专业处理入口，不在 App 内判断原因")
        }.distinct()

        /**
         * `goal` is the theory goal, not the case goal that the 总神 card may show.
         */
        return TheorySnapshot(
            subjectId = input.subjectId,
            pathwayId = theory.pathwayId,
            pathwayName = theory.name,
            goal = theory.goal,
            version = "theory-core-v1.0",
            generatedAtMillis = now,
            domains = domains,
            methods = methods,
            layers = listOf(zongshen, zhoushen, cangshen),
            stability = stability,
            redFlags = redFlags,
            missingDomains = gaps,
        )
    }

    /**
     * Produces one view per snapshot layer, in the same order. Every view is stamped as an
     * observation that is valid from the generation date with no end date.
     */
    fun toLayerViews(snapshot: TheorySnapshot): List<LayerView> {
        val reviewedAt = isoDate(snapshot.generatedAtMillis)
        // View ids depend only on the layer and the subject, for example "lay-zongshen-s1", so
        // snapshots of the same subject produce the same ids.
        return snapshot.layers.map { layer ->
            LayerView(
                layer = layer.layer,
                userText = layer.summary,
                proLabel = "${snapshot.pathwayName} · ${snapshot.version} · ${reviewLabel(layer.reviewStatus)}",
                items = layer.items,
                id = "lay-${layer.layer.name.lowercase()}-${snapshot.subjectId}",
                subjectId = snapshot.subjectId,
                assessmentVersion = snapshot.version,
                evidenceRefs = layer.evidenceRefs,
                sourceKind = LayerSourceKind.Observation,
                reviewStatus = layer.reviewStatus,
                validFrom = reviewedAt,
                validTo = null,
                axisStatus = layer.axisStatus,
                counterRefs = layer.counterRefs,
                confounderRefs = layer.confounderRefs,
            )
        }
    }

    /**
     * Counts required tasks whatever their status or method.
     */
    private fun requiredTotal(input: Input): Int = input.tasks.count { it.required }

    /**
     * Uses the same done rule as the method counts but limited to required tasks, so it is never
     * more than `requiredTotal`.
     */
    private fun requiredDone(input: Input): Int = input.tasks.count {
        it.required && (it.status == TaskStatus.Done || it.id in input.doneTaskIds)
    }

    /**
     * The `when` must name every Domain value, so adding one requires a label here.
     */
    private fun domainName(d: Domain): String = when (d) {
        Domain.H -> "H 人文神识"
        Domain.D -> "D 饮食摄入"
        Domain.E -> "E 环境参数"
        Domain.B -> "B 生理生化"
    }

    /**
     * Every ReviewStatus needs a label here, although `snapshot` itself only assigns Reviewed or
     * Unreviewed.
     */
    private fun reviewLabel(s: ReviewStatus): String = when (s) {
        ReviewStatus.Reviewed -> "已评审"
        ReviewStatus.Unreviewed -> "待评审"
        ReviewStatus.Stale -> "已过期"
    }

    /**
     * A new formatter is built on each call and formats in the default time zone, so the date
     * string follows the device's zone.
     */
    private fun isoDate(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))

}
