/*
 * Turns one subject's journey state, device samples and evidence items into a rule-based judgement
 * run, and separately into a list of assessment records. build first asks TheorySnapshotFactory
 * for a snapshot, then limits samples and completed executions to a seven-day window. From these
 * it builds traceable inputs and judgement items across the Zang, Zhou and Zong layers, linked by
 * prefixed refs such as "dv:", "ev:" and "task:". records does not depend on build. Both pick the
 * subject's case as the first match in state.cases, and both detect discomfort with the same
 * reason-text test on unfinished executions.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.data.mock.AiJudgementRun
import com.vellenex.app.data.mock.AssessmentKind
import com.vellenex.app.data.mock.AssessmentRecord
import com.vellenex.app.data.mock.InputKind
import com.vellenex.app.data.mock.JudgementChannel
import com.vellenex.app.data.mock.JudgementConfidence
import com.vellenex.app.data.mock.JudgementInput
import com.vellenex.app.data.mock.JudgementItem
import com.vellenex.app.data.mock.JudgementLayer
import com.vellenex.app.data.mock.RunStatus
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.Layer
import com.vellenex.app.domain.SampleEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object JudgementEngine {
    /**
     * These identifiers are copied into every run, while modelVersion comes from the snapshot
     * instead.
     */
    private const val ALGO_ID = "hdeb-rule-v1"
    private const val ALGO_NAME = "四域资料证据链规则引擎（本机）"
    private const val MAPPING_VERSION = "evidence-chain-v1"

    fun build(
        subjectId: String,
        state: JourneyState,
        metrics: Map<String, List<SampleEntity>>,
        evidence: List<EvidenceItem>,
    ): AiJudgementRun {
        // The snapshot supplies the pathway id, per-domain coverage, layers, goal and stability
        // that the rules below read.
        val snapshot = TheorySnapshotFactory.build(subjectId, state, metrics, evidence)
        val now = System.currentTimeMillis()
        // Look back over the last 7 days.
        val since = now - 7 * 86_400_000L
        // If several cases share the subject only the first is used; with none, caseId becomes
        // empty, the goal input is skipped and the stage falls back to a default.
        val caseRecord = state.cases.firstOrNull { it.subjectId == subjectId }

        // Every metric key stays in the map even when its filtered list is empty; the ascending
        // sort lets samples.last() in the inputs be the newest sample.
        val rangeed = metrics.mapValues { (_, samples) ->
            samples.filter { it.observedAtMillis >= since }.sortedBy { it.observedAtMillis }
        }
        val totalRecent = rangeed.values.flatten().size
        // Counts distinct calendar dates of recent samples. A window of 7 × 24 hours can touch 8
        // dates, for example a sample on the first date's afternoon plus one today, so the count
        // is capped at 7 to fit the "/7" text.
        val daysCovered = rangeed.values.flatten()
            .map { isoDate(it.observedAtMillis) }
            .distinct()
            .size
            .coerceAtMost(7)
        // Only keys listed for the snapshot's pathway are summarised. Samples under other keys
        // still count toward totalRecent but never appear here.
        val latestSummaries = pathwayMetrics(snapshot.pathwayId)
            .mapNotNull { (key, label) ->
                rangeed[key]?.maxByOrNull { it.observedAtMillis }?.let { "$label ${TheorySnapshotFactory.fmtMetric(key, it.value)}" }
            }
        val availableEvidence = evidence.filter { it.status == EvidenceStatus.Available }
        // Only completed executions inside the window are kept, newest first, so the later take(4)
        // calls pick the four latest.
        val executions = state.executions
            .filter { it.subjectId == subjectId && it.done && it.atMillis >= since }
            .sortedByDescending { it.atMillis }
        // Unlike executions, this has no time window: any unfinished execution whose reason
        // contains the discomfort text counts, whatever its age.
        val discomfort = state.executions.filter { it.subjectId == subjectId && !it.done && it.reason?.contains("不舒服") == true }
        val hasDiscomfort = discomfort.isNotEmpty()

        // Inputs are appended in a fixed order: case goal, device metrics, available evidence,
        // then up to four recent tasks.
        val inputs = buildList {
            caseRecord?.goal?.takeIf { it.isNotBlank() }?.let { goal ->
                add(JudgementInput(ref = "case:${caseRecord.id}", kind = InputKind.SelfReport, note = "关注目标 · $goal（用户自选，未确认疾病）"))
            }
            pathwayMetrics(snapshot.pathwayId).forEach { (key, label) ->
                val samples = rangeed[key].orEmpty()
                if (samples.isNotEmpty()) {
                    val latest = samples.last()
                    // Each pathway metric with recent samples yields one input carrying its sample
                    // count and the newest value.
                    add(JudgementInput(ref = "dv:$key", kind = InputKind.Device, note = "$label · ${samples.size} 条 · 最新 ${TheorySnapshotFactory.fmtMetric(key, latest.value)}"))
                }
            }
            availableEvidence.forEach { item ->
                val kind = when (item.source) {
                    EvidenceSource.Device -> InputKind.Device
                    EvidenceSource.Report, EvidenceSource.Professional -> InputKind.Exam
                    EvidenceSource.SelfReported -> InputKind.SelfReport
                }
                // Falls back from value to note to a fixed placeholder, so the note never shows
                // "null".
                val value = item.value ?: item.note ?: "已记录"
                add(JudgementInput(ref = "ev:${item.id}", kind = kind, note = "${item.label} · $value"))
            }
            executions.take(4).forEach { exec ->
                val taskTitle = state.tasks.firstOrNull { it.id == exec.taskId }?.title ?: exec.taskId
                val suffix = if (exec.retro) "（补记）" else ""
                add(JudgementInput(ref = "task:${exec.taskId}", kind = InputKind.Behavior, note = "$taskTitle · ${isoDate(exec.atMillis)}$suffix"))
            }
        }

        // The list is made mutable right after buildList so the rule blocks below can append with
        // +=.
        val items = buildList {
            // The device-fact item is emitted only when at least one sample falls in the window.
            if (totalRecent > 0) {
                val summaryText = buildString {
                    append("设备事实：近 7 天 ")
                    append(daysCovered)
                    append("/7 天、")
                    append(totalRecent)
                    append(" 条记录")
                    if (latestSummaries.isNotEmpty()) {
                        append("；最新 ").append(latestSummaries.joinToString("、"))
                    }
                    append("。仅作事实呈现，不判断疗效。")
                }
                // Refs cover every key with recent samples, including keys outside the pathway
                // that the summary text leaves out.
                val refs = rangeed.filter { it.value.isNotEmpty() }.keys.map { "dv:$it" }
                // A counter note is attached when fewer than 3 distinct days are covered; for
                // example, samples on 2 dates give "2/7" plus the note.
                add(JudgementItem(
                    id = "rule-zang-samples",
                    layer = JudgementLayer.Zang,
                    text = summaryText,
                    confidence = JudgementConfidence.Proposed,
                    evidenceRefs = refs,
                    counterRefs = if (daysCovered < 3) listOf("覆盖不足 3 天") else emptyList(),
                    needProfessional = false,
                    promotedTo = null,
                ))
            }
            // Only Domain.B evidence is listed. The text names at most four labels, but
            // evidenceRefs includes all of them.
            val labEvidence = availableEvidence.filter { it.domain == Domain.B }
            if (labEvidence.isNotEmpty()) {
                add(JudgementItem(
                    id = "rule-zang-evidence",
                    layer = JudgementLayer.Zang,
                    text = "已记录生理证据 ${labEvidence.size} 项：${labEvidence.take(4).joinToString("、") { it.label }}。来源与时间可追溯，未核对原件的不视为确认。",
                    confidence = JudgementConfidence.Proposed,
                    evidenceRefs = labEvidence.map { "ev:${it.id}" },
                    counterRefs = emptyList(),
                    needProfessional = false,
                    promotedTo = null,
                ))
            }
            // This execution item is always added, even with zero executions, so the Zang layer
            // never ends up empty.
            add(JudgementItem(
                id = "rule-zang-exec",
                layer = JudgementLayer.Zang,
                text = "执行事实：近 7 天完成打卡 ${executions.size} 次（自报）；今日必做完成 ${snapshot.stability.requiredDone}/${snapshot.stability.requiredTotal}。完成打卡不等于指标改善。",
                confidence = JudgementConfidence.Proposed,
                evidenceRefs = executions.take(4).map { "task:${it.taskId}" },
                counterRefs = emptyList(),
                needProfessional = false,
                promotedTo = null,
            ))
        }.toMutableList()

        // Domains with coverage strictly below 0.5 each get one Zhou hypothesis item; a coverage
        // of exactly 0.5 is not flagged. The item id comes from the lowercased enum name, so each
        // domain appears at most once.
        val weakDomains = snapshot.domains.filter { it.coverage < 0.5 }
        weakDomains.forEach { domain ->
            items += JudgementItem(
                id = "rule-zhou-${domain.domain.name.lowercase()}",
                layer = JudgementLayer.Zhou,
                text = "假设待验证：${domain.name}覆盖 ${domain.availableCount}/${domain.requiredTotal}，当前不能判断该域对目标的影响；需先补资料，不构成病因结论。",
                confidence = JudgementConfidence.Proposed,
                evidenceRefs = domain.evidence.filter { it.status == EvidenceStatus.Available }.map { "ev:${it.id}" },
                counterRefs = domain.missing.take(3).map { it.id },
                needProfessional = false,
                promotedTo = null,
            )
        }

        // The confounder item appears only when the snapshot has a Zhoushen layer with at least
        // one confounder ref.
        snapshot.layers.firstOrNull { it.layer == Layer.Zhoushen }?.let { zhoushen ->
            if (zhoushen.confounderRefs.isNotEmpty()) {
                items += JudgementItem(
                    id = "rule-zhou-confounder",
                    layer = JudgementLayer.Zhou,
                    text = "混杂因素：压力/作息已有记录，需与指标变化同步复核；不能把观察改善全部原因于商品或任务。",
                    confidence = JudgementConfidence.Proposed,
                    evidenceRefs = zhoushen.evidenceRefs.map { "ev:$it" },
                    counterRefs = zhoushen.confounderRefs.map { "ev:$it" },
                    needProfessional = false,
                    promotedTo = null,
                )
            }
        }

        // The goal item depends on a Zongshen layer being present; its counterRefs take the first
        // missing item id of each weak domain found above.
        snapshot.layers.firstOrNull { it.layer == Layer.Zongshen }?.let { zongshen ->
            val goalText = snapshot.goal
            // A blank or absent stage falls back to the default stage label.
            val stageText = caseRecord?.stage?.takeIf { it.isNotBlank() } ?: "目标确认"
            val missingNames = snapshot.missingDomains.joinToString("、") { it.displayName }
            val goalContent = buildString {
                append("目标与阶段：").append(goalText).append(" · 当前阶段 ").append(stageText).append("；")
                if (snapshot.missingDomains.isEmpty()) {
                    append("证据最小集已覆盖。")
                } else {
                    append("优先补资料：").append(missingNames).append("。")
                }
            }
            items += JudgementItem(
                id = "rule-zong-goal",
                layer = JudgementLayer.Zong,
                text = goalContent,
                confidence = JudgementConfidence.Proposed,
                evidenceRefs = zongshen.evidenceRefs.map { "ev:$it" },
                counterRefs = weakDomains.flatMap { domain -> domain.missing.take(1).map { it.id } },
                needProfessional = false,
                promotedTo = null,
            )
        }

        // The stability item is always added; the counter note is attached only when the status is
        // Insufficient.
        items += JudgementItem(
            id = "rule-zong-stability",
            layer = JudgementLayer.Zong,
            text = "稳态观察：${snapshot.stability.status.label} · ${snapshot.stability.message}",
            confidence = JudgementConfidence.Proposed,
            evidenceRefs = emptyList(),
            counterRefs = if (snapshot.stability.status == TheoryEngine.StabilityStatus.Insufficient) listOf("记录或执行不足") else emptyList(),
            needProfessional = false,
            promotedTo = null,
        )

        // This safety item is the only one built with needProfessional = true, and it cites at
        // most two discomfort tasks.
        if (hasDiscomfort) {
            items += JudgementItem(
                id = "rule-zong-safety",
                layer = JudgementLayer.Zong,
                text = "安全边界：你在执行打卡中记录了不适。App 不判断原因，也不调整方案；请转入专业评估入口。",
                confidence = JudgementConfidence.Proposed,
                evidenceRefs = discomfort.take(2).map { "task:${it.taskId}" },
                counterRefs = emptyList(),
                needProfessional = true,
                promotedTo = "专业队列",
            )
        }

        // Because only the safety item sets the flag, needPro is 0 or 1 here. Any flagged item
        // makes the run PendingReview instead of Draft.
        val needPro = items.count { it.needProfessional }
        // The run id comes from the millisecond clock, so two runs built in the same millisecond
        // share an id. runAt keeps only minute precision.
        return AiJudgementRun(
            id = "run-${now}",
            subjectId = subjectId,
            caseId = caseRecord?.id.orEmpty(),
            algorithmId = ALGO_ID,
            algorithmName = ALGO_NAME,
            modelVersion = snapshot.version,
            mappingRuleVersion = MAPPING_VERSION,
            channel = JudgementChannel.Candidate,
            runAt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(now)),
            inputs = inputs,
            items = items,
            status = if (needPro > 0) RunStatus.PendingReview else RunStatus.Draft,
            reviewedBy = null,
            reviewedAt = null,
            needProfessional = needPro,
        )
    }

    /**
     * Builds assessment records from the case goal, diagnosis-labelled evidence and discomfort
     * history. Nothing is sent for review here; records are only returned.
     */
    fun records(subjectId: String, state: JourneyState, evidence: List<EvidenceItem>): List<AssessmentRecord> {
        val caseRecord = state.cases.firstOrNull { it.subjectId == subjectId }
        // Despite its name, this holds the case id, or an empty string when the subject has no
        // case.
        val merchantId = caseRecord?.id.orEmpty()
        val records = mutableListOf<AssessmentRecord>()

        // A goal record is added only for a non-blank goal and states that the goal is not a
        // diagnosis.
        caseRecord?.goal?.takeIf { it.isNotBlank() }?.let { goal ->
            records += AssessmentRecord(
                id = "goal-${caseRecord.id}",
                caseId = merchantId,
                kind = AssessmentKind.FocusGoal,
                title = goal,
                detail = "用户自选的关注目标；不代表疾病诊断，也不因画像或观察变化被自动确认或排除。",
                source = "用户自选",
                signedBy = null,
                signedAt = null,
                signedOrg = null,
            )
        }

        // Only available evidence whose label contains the diagnosis text becomes a record.
        evidence.filter { it.status == EvidenceStatus.Available && it.label.contains("诊断") }.forEach { item ->
            val isDx = item.source == EvidenceSource.Professional || item.confidence == EvidenceConfidence.Confirmed
            // signedAt prefers eventTime, then a non-blank updatedAt, and otherwise stays null.
            records += AssessmentRecord(
                id = (if (isDx) "dx" else "sr") + "-${item.id}",
                caseId = merchantId,
                kind = if (isDx) AssessmentKind.ProfessionalDx else AssessmentKind.SelfReportedDx,
                title = item.label,
                detail = (item.value ?: item.note ?: "已记录") + if (isDx) "" else "（未核对原件）",
                source = when (item.source) {
                    EvidenceSource.Professional -> "专业确认"
                    EvidenceSource.Report -> "检查报告（未确认）"
                    EvidenceSource.SelfReported -> "自报（未确认）"
                    EvidenceSource.Device -> "设备记录（非诊断）"
                },
                signedBy = item.confirmedBy,
                signedAt = item.eventTime ?: item.updatedAt.takeIf { it.isNotBlank() },
                signedOrg = null,
            )
        }

        // Uses the same unwindowed discomfort test as build, so at most one hint record is added
        // however many matches exist.
        val hasDiscomfort = state.executions.any { it.subjectId == subjectId && !it.done && it.reason?.contains("不舒服") == true }
        if (hasDiscomfort) {
            records += AssessmentRecord(
                id = "hint-discomfort",
                caseId = merchantId,
                kind = AssessmentKind.ScreeningHint,
                title = "执行中不适记录",
                detail = "用户在执行打卡中记录不适；提示专业评估，不在 App 内判断原因（非确诊）。",
                source = "自报 + 打卡记录",
                signedBy = null,
                signedAt = null,
                signedOrg = null,
            )
        }
        // Records come out in the order goal, diagnosis records in evidence order, then the
        // discomfort hint.
        return records
    }
}
