/*
 * Builds a seven-part evaluation for one subject from its journey state, its recent device samples
 * and its evidence list, and returns it as a HardwareEvaluation. TheorySnapshotFactory.build first
 * supplies a basis object (pathway, goal, methods, evidence domains, stability, version). A set of
 * shared figures comes next: readings within the last seven days, days covered, task completion,
 * the discomfort flag and the ticket count. Seven `run` blocks then each turn these figures into a
 * summary sentence, a status, a quality level and table rows, and append one EvalDimension in a
 * fixed order. Results depend on the current clock, so the same inputs can evaluate differently on
 * another day.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.data.journey.startOfTodayMillis
import com.vellenex.app.data.mock.EvalDimension
import com.vellenex.app.data.mock.EvalDimensionKey
import com.vellenex.app.data.mock.EvalRow
import com.vellenex.app.data.mock.EvalStatus
import com.vellenex.app.data.mock.HardwareEvaluation
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.SampleEntity

/**
 * 评估层 EvaluationEngine。
 *
 * 把「目标 / 关联 / 局部事实 / 执行 / 证据覆盖 / 稳态 / 安全边界」展开成
 * 七个评估维度，输出结构化 HardwareEvaluation 模型。
 *
 * 纯函数：输入本地状态 + 时间序列；工单数由调用方传入 serverTicketCount。
 */
object EvaluationEngine {

    /**
     * A null serverTicketCount is reported as zero tickets. No input list is modified; the inputs
     * are only filtered and counted.
     */
    fun build(
        subjectId: String,
        subjectName: String,
        state: JourneyState,
        metrics: Map<String, List<SampleEntity>>,
        evidence: List<EvidenceItem>,
        serverTicketCount: Int? = null,
    ): HardwareEvaluation {
        // Dimensions 2, 5 and 6 read their figures straight from this basis. The other dimensions
        // recompute their figures from the raw state below.
        val basis = TheorySnapshotFactory.build(
            subjectId,
            state,
            metrics,
            evidence,
        )
        // Only the first case for the subject is used. When none exists, dimension 1 reports
        // Insufficient and the result carries an empty case id.
        val journeyCase = state.cases.firstOrNull { it.subjectId == subjectId }
        // This is a rolling window of 168 hours back from now, not calendar days. Dimension 4 uses
        // a calendar window instead, so the two can disagree near midnight.
        val cutoff = System.currentTimeMillis() - 7 * 86_400_000L
        // Each metric list is sorted ascending by time so that `lastOrNull` below picks the newest
        // reading in the window.
        val windowed = metrics.mapValues { (_, list) ->
            list.filter { it.observedAtMillis >= cutoff }.sortedBy { it.observedAtMillis }
        }
        val totalReadings = windowed.values.sumOf { it.size }
        // A rolling 168-hour window can touch eight calendar dates, for example from mid-afternoon
        // a week ago to this afternoon. The cap keeps the figure at 7 or less so the "x/7 天" text
        // stays within range.
        val coveredDays = windowed.values
            .flatten()
            .map { isoDate(it.observedAtMillis) }
            .toSet()
            .size
            .coerceAtMost(7) // 最多计 7 天
        // Labels follow the order of pathwayMetrics for the pathway. A metric key with no entry,
        // or with no readings in the window, is left out rather than shown as empty.
        val latestReadings = pathwayMetrics(basis.pathwayId).mapNotNull { (key, label) ->
            val rs = windowed[key] ?: return@mapNotNull null
            val latest = rs.lastOrNull() ?: return@mapNotNull null
            "$label ${TheorySnapshotFactory.fmtMetric(key, latest.value)}"
        }
        // Only evidence with Available status counts, both here and in evidenceLevel.
        val availableEvidence = evidence.filter { it.status == EvidenceStatus.Available }.size

        // —— 任务与执行进展（工单数由调用方传入 serverTicketCount）——
        val petInstanceIds = state.instances.filter { it.subjectId == subjectId && it.pathwayId == basis.pathwayId }.map { it.id }.toSet()
        // Tasks with no package instance, or whose instance belongs to another subject or pathway,
        // are excluded. Every task-based figure below depends on this list.
        val petTasks = state.tasks.filter { it.packageInstanceId != null && it.packageInstanceId in petInstanceIds }
        // Only executions marked done that point at one of this subject's pathway tasks count,
        // with no time limit.
        val doneTaskIds = state.executions.filter { it.subjectId == subjectId && it.done && it.taskId in petTasks.map { t -> t.id } }.map { it.taskId }.toSet()
        val requiredTasks = petTasks.filter { it.required }
        // A required task counts as done if either its own status is Done or a done execution
        // exists for it. For example, 5 required tasks, 2 with status Done and 1 more with a done
        // execution gives 3 done, so progress is 0.6.
        val requiredDone = requiredTasks.count { it.status == TaskStatus.Done || it.id in doneTaskIds }
        // An empty required list yields 0.0 rather than dividing by zero. Dimension 4 checks for
        // that case separately.
        val progress: Double = if (requiredTasks.isEmpty()) 0.0 else requiredDone.toDouble() / requiredTasks.size.toDouble()
        // This scans all of the subject's not-done executions, regardless of task or date. A
        // single reason containing the discomfort phrase turns dimension 7 to Limited.
        val hasUnfit = state.executions.any { it.subjectId == subjectId && !it.done && (it.reason?.contains("不舒服") == true) }
        val ticketCount = serverTicketCount ?: 0
        val clinicalRefCount = petTasks.count { it.clinicalRef != null }

        // A missing or blank stage falls back to the goal-confirmation label, used only in the
        // summary text.
        val careStageLabel = journeyCase?.stage?.takeIf { it.isNotBlank() } ?: "目标确认"

        // The order of the `add` calls below sets the order of dimensions in the result.
        val dimensions = ArrayList<EvalDimension>(7)

        // 1) 目标与方案是否对齐（目标 / 用户确认）
        run {
            val recognized = journeyCase != null
            val hasInstance = petTasks.isNotEmpty()
            val status: EvalStatus
            val level: String
            val sum = buildString {
                append("目标：").append(basis.goal).append("；")
                append("当前阶段：").append(careStageLabel).append("。")
                if (!hasInstance) append("当前没有生效套餐任务承接该目标，先确认方案再评估执行。")
                else append("已关联 ${petTasks.size} 项任务（必做 ${requiredTasks.size} 项）。")
            }
            // Having no case outranks having no tasks. A case with at least one linked task is
            // Good, with quality 中 in both of the last two branches.
            if (!recognized) { status = EvalStatus.Insufficient; level = "低" }
            else if (!hasInstance) { status = EvalStatus.Limited; level = "中" }
            else { status = EvalStatus.Good; level = "中" }
            val rows = listOf(
                EvalRow("目标来源", if (journeyCase?.goal?.isNotBlank() == true) "用户自选" else "路径默认"),
                EvalRow("当前阶段", journeyCase?.stage?.takeIf { it.isNotBlank() } ?: "未建立"),
                EvalRow("关联任务", "${petTasks.size} 项"),
                EvalRow("必做任务", "${requiredTasks.size} 项"),
            )
            dimensions.add(
                EvalDimension(
                    key = EvalDimensionKey.Goal,
                    name = "目标对齐",
                    caliper = "目标是否收敛为可观察指标，并有对应任务承接",
                    result = sum,
                    status = status,
                    quality = level,
                    rows = rows,
                ),
            )
        }

        // 2) 关联解释（五法 + 任务）
        run {
            val lines = ArrayList<String>()
            // The three method counts come straight from the basis and are shown without checking
            // that they add up.
            lines.add("五法：已建立 ${basis.establishedMethods}、稀疏建立 ${basis.sparseMethods}、未建立 ${basis.notEstablishedMethods}。")
            // Methods with a task count of zero are listed by name, so the user sees which ones
            // have no task yet.
            val noTask = basis.methods.filter { it.taskCount == 0 }
            if (noTask.isNotEmpty()) {
                lines.add("未生成任务的方法：${noTask.joinToString("、") { it.name }}；未建立不等于无效，按需稀疏建立。")
            } else {
                lines.add("五法均已有任务承接。")
            }
            val sum = lines.joinToString("")
            val status: EvalStatus
            val level: String
            // The branches are checked in order. With tasks present, 2 established plus 1 sparse
            // method gives Limited, while 1 plus 1 gives Insufficient.
            if (petTasks.isEmpty()) { status = EvalStatus.Insufficient; level = "低" }
            else if (basis.establishedMethods >= 3) { status = EvalStatus.Good; level = "中" }
            else if (basis.establishedMethods + basis.sparseMethods >= 3) { status = EvalStatus.Limited; level = "中" }
            else { status = EvalStatus.Insufficient; level = "中" }
            val rows = listOf(
                EvalRow("已建立", "${basis.establishedMethods} 法"),
                EvalRow("稀疏建立", "${basis.sparseMethods} 法"),
                EvalRow("未建立", "${basis.notEstablishedMethods} 法"),
                EvalRow("主法", basis.methods.filter { it.main }.joinToString("、") { it.name }.ifBlank { "—" }),
            )
            dimensions.add(
                EvalDimension(
                    key = EvalDimensionKey.Link,
                    name = "关联解释",
                    caliper = "五法是否与路径匹配，方法待补项是否如实标注",
                    result = sum,
                    status = status,
                    quality = level,
                    rows = rows,
                ),
            )
        }

        // 3) 局部事实（藏神：记录 / 指标）
        run {
            val sum = buildString {
                append("近 7 天设备记录 ").append(totalReadings).append(" 条、覆盖 ").append(coveredDays).append("/7 天；")
                append("已记录可用证据 ").append(availableEvidence).append(" 项。")
                // The caveat is added whenever fewer than 3 days are covered. The latest-readings
                // sentence can still follow it.
                if (coveredDays < 3) append("记录不足 3 天：仅作事实呈现，不判断有效性。")
                if (latestReadings.isNotEmpty()) {
                    append("最新：").append(latestReadings.joinToString("、")).append("。")
                }
            }
            val status: EvalStatus
            val level: String
            // For example, readings on 4 distinct days give Limited with quality 中, and 5 or more
            // give Good with quality 高.
            when {
                coveredDays >= 5 -> { status = EvalStatus.Good; level = "高" }
                coveredDays >= 3 -> { status = EvalStatus.Limited; level = "中" }
                else -> { status = EvalStatus.Insufficient; level = "低" }
            }
            val rows = listOf(
                EvalRow("记录条数", "$totalReadings 条"),
                EvalRow("覆盖天数", "$coveredDays/7 天"),
                EvalRow("可用证据", "$availableEvidence 项"),
                EvalRow("最新事实", latestReadings.firstOrNull() ?: "尚暂无数据"),
            )
            dimensions.add(
                EvalDimension(
                    key = EvalDimensionKey.Local,
                    name = "局部事实",
                    caliper = "藏神事实：设备记录、指标与记录是否可追溯",
                    result = sum,
                    status = status,
                    quality = level,
                    rows = rows,
                ),
            )
        }

        // 4) 节律执行（自报打卡，必做任务完成率）
        run {
            // 近 7 天 = today and the six days before it, by the execution's date, as on the execution page.
            val windowStart = isoDate(startOfTodayMillis() - 6 * 86_400_000L)
            // The window start and each execution date are both isoDate strings compared with
            // `>=`. This relies on their text order matching calendar order.
            val last7Executions = state.executions.filter { it.subjectId == subjectId && it.done && it.taskId in petTasks.map { t -> t.id } && isoDate(it.atMillis) >= windowStart }
            val totalMarked = last7Executions.size
            // `retro` is compared to true, so null and false both count as not retroactive.
            val retroCount = last7Executions.count { it.retro == true }
            val sum = if (requiredTasks.isEmpty()) {
                "暂无生效的必做任务：先确认方案并开始执行，执行率不作评价。"
            } else {
                "必做完成 ${requiredDone}/${requiredTasks.size}（${(progress * 100).toInt()}%）；近 7 天完成打卡 $totalMarked 次（自报）。"
            }
            // Exactly 0.8 counts as Good, and any progress above zero but below 0.8 is Limited.
            val status: EvalStatus = when {
                requiredTasks.isEmpty() -> EvalStatus.Insufficient
                progress >= 0.8 -> EvalStatus.Good
                progress > 0 -> EvalStatus.Limited
                else -> EvalStatus.Insufficient
            }
            // Confidence is low when there are no done executions in the last 7 days, even if
            // progress is high only because task status is Done.
            val level = when {
                last7Executions.isEmpty() -> "低"
                progress >= 0.8 -> "高"
                else -> "中"
            }
            val rows = listOf(
                EvalRow("必做完成", "${requiredDone}/${requiredTasks.size}"),
                EvalRow("完成率", if (requiredTasks.isEmpty()) "—" else "${(progress * 100).toInt()}%"),
                EvalRow("近 7 天打卡", "$totalMarked 次"),
                EvalRow("补记", "$retroCount 次"),
            )
            dimensions.add(
                EvalDimension(
                    key = EvalDimensionKey.Exec,
                    name = "执行节律",
                    caliper = "必做任务完成率与打卡记录（自报与设备分开）",
                    result = sum,
                    status = status,
                    quality = level,
                    rows = rows,
                ),
            )
        }

        // 5) 证据覆盖（四域资料）
        run {
            val sum = buildString {
                append("四域资料：")
                // Each domain is shown as available/required, for example "name 1/2", joined with
                // a Chinese semicolon.
                append(basis.domains.joinToString("；") { "${it.name} ${it.availableCount}/${it.requiredTotal}" })
                append("。")
                if (basis.missingDomains.isEmpty()) append("最小证据集已覆盖。")
                else append("缺失域：").append(basis.missingDomains.joinToString("、") { it.displayName }).append("；缺失只限制对应判断。")
            }
            // Status depends only on how many domains are missing: none gives Good, one gives
            // Limited, two or more give Insufficient.
            val status: EvalStatus = when {
                basis.missingDomains.isEmpty() -> EvalStatus.Good
                basis.missingDomains.size == 1 -> EvalStatus.Limited
                else -> EvalStatus.Insufficient
            }
            // Quality uses the total number of available evidence items, not the per-domain
            // coverage that sets the status.
            val level = evidenceLevel(availableEvidence)
            val rows = basis.domains.map { d -> EvalRow(d.name, "${d.availableCount}/${d.requiredTotal}") }
            dimensions.add(
                EvalDimension(
                    key = EvalDimensionKey.Coverage,
                    name = "证据覆盖",
                    caliper = "四域资料覆盖度（未知不等于正常）",
                    result = sum,
                    status = status,
                    quality = level,
                    rows = rows,
                ),
            )
        }

        // 6) 稳态状态（设备覆盖 + 必做完成率；不判断疗效）
        run {
            val s = basis.stability
            val sum = "${s.status.label}：${s.message}"
            // This `when` lists every stability status and has no else, so adding a status to the
            // enum causes a compile error here until it is mapped.
            val status: EvalStatus = when (s.status) {
                com.vellenex.app.domain.theory.TheoryEngine.StabilityStatus.Stable -> EvalStatus.Good
                com.vellenex.app.domain.theory.TheoryEngine.StabilityStatus.Observing -> EvalStatus.Limited
                com.vellenex.app.domain.theory.TheoryEngine.StabilityStatus.Fluctuating -> EvalStatus.Limited
                com.vellenex.app.domain.theory.TheoryEngine.StabilityStatus.LowExecution -> EvalStatus.Insufficient
                com.vellenex.app.domain.theory.TheoryEngine.StabilityStatus.Insufficient -> EvalStatus.Insufficient
            }
            // Any status not listed here, currently LowExecution and Insufficient, gets quality 低.
            val level = when (s.status) {
                com.vellenex.app.domain.theory.TheoryEngine.StabilityStatus.Stable -> "高"
                com.vellenex.app.domain.theory.TheoryEngine.StabilityStatus.Observing -> "中"
                com.vellenex.app.domain.theory.TheoryEngine.StabilityStatus.Fluctuating -> "中"
                else -> "低"
            }
            val rows = listOf(
                EvalRow("观察状态", s.status.label),
                EvalRow("覆盖天数", "${s.dataDays}/7 天"),
                EvalRow("必做完成", "${s.requiredDone}/${s.requiredTotal}"),
                EvalRow("记录条数", "${s.sampleCount} 条"),
            )
            dimensions.add(
                EvalDimension(
                    key = EvalDimensionKey.Stability,
                    name = "稳态观察",
                    caliper = "稳态重建状态：设备覆盖 + 必做完成率（不判断疗效）",
                    result = sum,
                    status = status,
                    quality = level,
                    rows = rows,
                ),
            )
        }

        // 7) 安全边界（不适记录 / 工单 / 临床引用）
        run {
            val sum = buildString {
                append("不适记录：").append(if (hasUnfit) "有（已转专业入口）" else "无").append("；")
                append("工单 ").append(ticketCount).append(" 个；")
                append("医嘱/临床引用任务 ").append(clinicalRefCount).append(" 项。")
                append("无记录不等于无风险；药物与剂量只引用医师签署指示。")
            }
            // The discomfort flag is checked first. A subject with a discomfort record but no
            // tasks and no evidence is therefore Limited, not Insufficient.
            val status: EvalStatus = when {
                hasUnfit -> EvalStatus.Limited
                petTasks.isEmpty() && availableEvidence == 0 -> EvalStatus.Insufficient
                else -> EvalStatus.Good
            }
            // Quality is 中 only when a discomfort record exists and 低 otherwise; it does not
            // depend on tickets or clinical references.
            val level = if (hasUnfit) "中" else "低"
            val rows = listOf(
                EvalRow("不适记录", if (hasUnfit) "有" else "无"),
                EvalRow("工单", "$ticketCount 个"),
                EvalRow("临床引用", "$clinicalRefCount 项"),
                EvalRow("专业边界", "AI 不开方、不调药"),
            )
            dimensions.add(
                EvalDimension(
                    key = EvalDimensionKey.Safety,
                    name = "安全边界",
                    caliper = "不适记录、工单与专业转诊；不判断原因，不调整方案",
                    result = sum,
                    status = status,
                    quality = level,
                    rows = rows,
                ),
            )
        }

        // The label pairs the seven-day window with the basis version string.
        val version = "近 7 天 · ${basis.version}"
        // Dimensions are passed in the order they were added, from Goal through Safety.
        return HardwareEvaluation(
            journeyCase?.id ?: "",
            subjectName,
            version,
            dimensions,
        )
    }

    /**
     * Maps the count of available evidence to a quality label. For example, 4 items gives 中, 6 or
     * more gives 高 and 0 to 2 gives 低.
     */
    private fun evidenceLevel(availableEvidence: Int): String = when {
        availableEvidence >= 6 -> "高"
        availableEvidence >= 3 -> "中"
        else -> "低"
    }
}
