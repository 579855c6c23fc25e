package com.vellenex.app.domain.theory

import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.SampleEntity
import java.util.Locale

/**
 * Builds a [TheoryEngine.TheorySnapshot] for a subject from the journey state, the metric samples and the evidence list.
 */
object TheorySnapshotFactory {
    private const val WINDOW_DAYS = 7

    /**
     * @param pathwayOverride when non-null, used as the pathway id instead of the journey case/instance selection, and
     *   tasks are limited to this subject's instances of that pathway.
     */
    fun build(
        subjectId: String,
        state: JourneyState,
        metrics: Map<String, List<SampleEntity>>,
        evidence: List<EvidenceItem>,
        pathwayOverride: String? = null,
    ): TheoryEngine.TheorySnapshot {
        // The latest-updated open case, or null when the subject has none. Goal and stage below
        // then become null.
        val jc = state.cases.filter { it.subjectId == subjectId }
            .filter { it.status != "closed" && it.status != "archived" }
            .maxByOrNull { it.updatedAtMillis }
        // Pathway fallback order is the override, then the case's non-blank pathway, then the most
        // recently accepted active instance, then "sleep".
        val pathwayId = pathwayOverride ?: jc?.pathwayId?.takeIf { it.isNotBlank() }
            ?: state.instances.filter { it.subjectId == subjectId && it.status == "active" }
                .maxByOrNull { it.acceptedAtMillis }?.pathwayId ?: "sleep"

        // Tasks with no package instance are dropped. Without an override, tasks from every
        // instance of this subject count, whatever their pathway.
        val pathTasks = state.tasks.filter { t -> val iid = t.packageInstanceId; iid != null &&
            state.instances.any { it.id == iid && it.subjectId == subjectId && (pathwayOverride == null || it.pathwayId == pathwayId) } }
        val completed = state.executions.filter { it.subjectId == subjectId && it.done }.map { it.taskId }.toSet()
        val allSamples = metrics.values.flatten()
        // Distinct calendar days across all samples, not only recent ones, capped at WINDOW_DAYS.
        // Samples on 10 different days give 7.
        val metricDays = allSamples.map { isoDate(it.observedAtMillis) }.distinct().size.coerceAtMost(WINDOW_DAYS)
        // Latest reading of each pathway metric, labelled with its tag
        val pathMetrics = pathwayMetrics(pathwayId).mapNotNull { (code, tag) ->
            val recent = metrics[code]?.maxByOrNull { it.observedAtMillis }
            // Metrics with no samples are left out rather than shown empty.
            recent?.let { "$tag ${fmtMetric(code, it.value)}" }
        }
        // ---- H/D/E/B detail + readiness, derived from the evidence list (device presence from the samples) ----
        val detail = SteadyModel.HdebDetail(
            hGoal = jc?.goal?.isNotBlank() == true,
            hStress = hasEvidence(evidence, Domain.H, "压力"),
            hSupport = hasEvidence(evidence, Domain.H, "支持"),
            hPreference = hasEvidence(evidence, Domain.H, "偏好"),
            hBarrier = hasEvidence(evidence, Domain.H, "障碍", "执行"),
            dDiet = hasEvidence(evidence, Domain.D, "饮食", "食物"),
            dMealTiming = hasEvidence(evidence, Domain.D, "餐", "进食"),
            dCaffeineAlcohol = hasEvidence(evidence, Domain.D, "咖啡", "酒"),
            dSupplements = hasEvidence(evidence, Domain.D, "补充"),
            eShift = hasEvidence(evidence, Domain.E, "班次", "轮班"),
            eLight = hasEvidence(evidence, Domain.E, "光照", "光线"),
            eNoise = hasEvidence(evidence, Domain.E, "噪声", "噪音"),
            eBedroom = hasEvidence(evidence, Domain.E, "卧室", "睡眠环境"),
            bDevice = allSamples.isNotEmpty(),
            bSymptom = hasEvidence(evidence, Domain.B, "症状"),
            bLab = hasEvidence(evidence, Domain.B, "检查", "化验", "报告"),
            bMedication = hasEvidence(evidence, Domain.B, "用药", "药物"),
            bAllergy = hasEvidence(evidence, Domain.B, "过敏"),
        )
        val readiness = SteadyModel.HdebReadiness(
            h = detail.domainAvailable(Domain.H),
            d = detail.domainAvailable(Domain.D),
            e = detail.domainAvailable(Domain.E),
            b = detail.domainAvailable(Domain.B),
        )

        // ---- Scores now / a week ago / two weeks ago, from the readings (metrics) + HDEB ----
        val now = System.currentTimeMillis()
        // 7 × 86,400,000 = 604,800,000 ms.
        val weekMs = WINDOW_DAYS * 86_400_000L
        // The same samples are scored at three cut-offs. Readiness and detail are shared, so only
        // the readings differ between the three results.
        val resultNow = SteadyModel.evaluate(SteadySignalsFactory.from(allSamples, nowMillis = now, hdeb = readiness, hdebDetail = detail), pathwayId)
        val resultLastWeek = SteadyModel.evaluate(SteadySignalsFactory.from(allSamples, nowMillis = now - weekMs, hdeb = readiness, hdebDetail = detail), pathwayId)
        val resultWeekBefore = SteadyModel.evaluate(SteadySignalsFactory.from(allSamples, nowMillis = now - 2 * weekMs, hdeb = readiness, hdebDetail = detail), pathwayId)
        // deltas between last week and the week before, matched by id; level 2 when the change continued in the same direction
        val lvlLastWeek = SteadyModel.compare(resultLastWeek, resultWeekBefore).associateBy { it.id }
        val windowDeltas = SteadyModel.compare(resultNow, resultLastWeek).map { d ->
            val lw = lvlLastWeek[d.id]
            val ci = d.diff; val li = lw?.diff
            // Same direction compares signs, and zero counts as not positive. For example, +2 then
            // +1 gives level 2, while +2 then -1 gives level 1.
            val improved = d.changed && lw?.changed == true && ci != null && li != null && (ci > 0) == (li > 0)
            d.copy(level = if (improved) 2 else 1, improved = improved)
        }
        // ---- Diseases from this subject's pathways plus the current one, combined with the current result ----
        val diseaseIds = (state.instances.filter { it.subjectId == subjectId}.map { it.pathwayId } + pathwayId)
            .distinct().mapNotNull { SteadyModel.diseaseForPathway(it) }.distinct()
        // The chosen pathway is included even when the subject has no instance of it, as with an
        // override.
        val tier = SteadyModel.combine(diseaseIds, resultNow)

        // Result, deltas, combined tier and stage replace what the engine produced. The stage is
        // the raw case string, not normalized.
        return TheoryEngine.snapshot(
            TheoryEngine.Input(
                subjectId = subjectId,
                pathwayId = pathwayId,
                caseGoal = jc?.goal,
                caseStage = jc?.stage,
                evidence = evidence,
                tasks = pathTasks,
                doneTaskIds = completed,
                sampleDays = metricDays,
                sampleCount = allSamples.size,
                latestDeviceFacts = pathMetrics,
            ),
        ).copy(steady = resultNow, steadyDeltas = windowDeltas, steadyCombined = tier, steadyStage = jc?.stage)
    }

    /**
     * The subject's overall snapshot: no pathway override, so the pathway follows the open case or
     * the latest active instance, and tasks from every instance of the subject count.
     */
    fun buildOverall(
        subjectId: String,
        state: JourneyState,
        metrics: Map<String, List<SampleEntity>>,
        evidence: List<EvidenceItem>,
    ): TheoryEngine.TheorySnapshot = build(subjectId, state, metrics, evidence)

    /**
     * Only Available items count, and any one keyword found in the label is enough.
     */
    private fun hasEvidence(evidence: List<EvidenceItem>, domain: Domain, vararg keywords: String): Boolean =
        evidence.any { it.domain == domain && it.status == EvidenceStatus.Available && keywords.any { k -> it.label.contains(k) } }

    /**
     * A fixed locale keeps '.' as the decimal separator. toInt truncates, so 97.8 shows as "97%".
     */
    fun fmtMetric(code: String, value: Double): String = when (code) {
        "bg" -> String.format(Locale.CHINA, "%.1f mmol/L", value)
        "blood_component" -> String.format(Locale.CHINA, "%.0f μmol/L", value)
        "bp_dia", "bp_sys" -> "${value.toInt()} mmHg"
        "hr" -> "${value.toInt()} bpm"
        "spo2" -> "${value.toInt()}%"
        "hrv" -> "${value.toInt()} ms"
        else -> String.format(Locale.CHINA, "%.1f", value)
    }
}
