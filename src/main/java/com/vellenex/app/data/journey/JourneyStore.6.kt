package com.vellenex.app.data.journey

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.theory.TheoryRegistry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

object JourneyStore {
    private fun parseServerMillis(raw: String?): Long {
        // Null, blank or unparseable input all yield 0L, never an exception.
        if (raw.isNullOrBlank()) return 0L
        // Formats are tried in order: full ISO instant, then a bare ISO date taken as local
        // midnight in the system zone, then "yyyy-MM-dd HH:mm" read in the CHINA locale.
        return runCatching { java.time.Instant.parse(raw).toEpochMilli() }
            .recoverCatching {
                java.time.LocalDate.parse(raw).atStartOfDay(java.time.ZoneId.systemDefault())
                    .toInstant().toEpochMilli()
            }
            .recoverCatching {
                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA)
                    .parse(raw)?.time
            }
            .getOrNull() ?: 0L
    }

    /**
     * Any unrecognised kind falls back to the general service-team label.
     */
    private fun providerOf(kind: String): String = when (kind) {
        "opc" -> "安禾在线支持"
        "clinical" -> "安禾医疗"
        "review" -> "安禾中医师"
        else -> "平台服务团队"
    }

    /**
     * Input is trimmed and upper-cased, so " b" maps to Domain.B; any other letter gives null.
     */
    private fun domainOf(raw: String): Domain? = when (raw.trim().uppercase()) {
        "B" -> Domain.B
        "E" -> Domain.E
        "H" -> Domain.H
        "D" -> Domain.D
        else -> null
    }

    private val _state = MutableStateFlow(JourneyState())

    // 重置为鼻炎症状管理的初始目标、建档、证据与个案，其余状态清空。
    @Synchronized
    fun resetForRhinitis(subjectId: String, subjectName: String = "本人") {
        val now = System.currentTimeMillis()
        // Today's date uses the device's default time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        val starter = listOf(
            EvidenceItem("ev-rh1", subjectId, Domain.H, "鼻炎症状评分", null, null, EvidenceStatus.Unknown, EvidenceSource.SelfReported, EvidenceConfidence.SelfReported, today, "每日记录鼻塞/流涕/喷嚏/鼻痒；关注不等于确诊，不足 3 天不判定"),
            EvidenceItem("ev-rh2", subjectId, Domain.E, "诱因与环境", null, null, EvidenceStatus.Unknown, EvidenceSource.SelfReported, EvidenceConfidence.SelfReported, today, "记录过敏原、室内湿度、通风与卧室环境"),
            EvidenceItem("ev-rh3", subjectId, Domain.B, "既往诊断", null, null, EvidenceStatus.Unknown, EvidenceSource.SelfReported, EvidenceConfidence.SelfReported, today, "未上传病历；是否过敏性鼻炎以医疗机构诊断为准"),
            EvidenceItem("ev-rh4", subjectId, Domain.B, "当前用药", null, null, EvidenceStatus.Unknown, EvidenceSource.SelfReported, EvidenceConfidence.SelfReported, today, "鼻用糖皮质激素/抗组胺须医师评估；平台不启动或调整处方"),
        )
        // Builds a fresh JourneyState, so any field not set here goes back to its default.
        patch {
            JourneyState(
                goals = listOf(GoalSelection(subjectId, "goal-rhinitis-01", "鼻炎症状管理", "rhinitis", now)),
                onboarding = listOf(OnboardingRecord(subjectId, starter.size, now)),
                evidence = starter,
                cases = listOf(
                    JourneyCase(
                        id = "case-$subjectId",
                        subjectId = subjectId,
                        subjectName = subjectName,
                        title = "鼻炎症状管理",
                        pathwayCode = "rhinitis",
                        stage = "启动执行",
                        status = "active",
                        waiting = "",
                        nextAction = "完成今日鼻炎任务",
                        updatedAt = now,
                    )
                ),
                seeded = true,
            )
        }
    }

    @Synchronized
    fun selectGoal(subjectId: String, subjectName: String, goalId: String, title: String, pathwayId: String) {
        val now = System.currentTimeMillis()
        // The new goal is put first and the subject's earlier goal is dropped, so each subject
        // keeps at most one goal.
        patch { state ->
            val goals = listOf(GoalSelection(subjectId, goalId, title, pathwayId, now)) +
                state.goals.filterNot { it.subjectId == subjectId }
            // The case id is derived from the subject, giving one case per subject.
            val caseId = "case-$subjectId"
            val current = state.cases.find { it.id == caseId }
            val cases = listOf(
                JourneyCase(
                    id = caseId,
                    subjectId = subjectId,
                    subjectName = subjectName,
                    title = title,
                    pathwayCode = pathwayId,
                    stage = current?.stage?.ifBlank { "资料准备" } ?: "资料准备",
                    status = "active",
                    waiting = current?.waiting.orEmpty(),
                    nextAction = if (isOnboarded(state, subjectId)) "查看方案" else "完成建档与知情同意",
                    updatedAt = now,
                )
            ) + state.cases.filterNot { it.id == caseId }
            state.copy(goals = goals, cases = cases)
        }
    }

    fun goalFor(subjectId: String): GoalSelection? =
        _state.value.goals.firstOrNull { it.subjectId == subjectId }

    @Synchronized
    fun clearGoal(subjectId: String) {
        // Onboarding and evidence are kept; only the goal and the case are removed.
        patch { state ->
            state.copy(
                goals = state.goals.filterNot { it.subjectId == subjectId },
                cases = state.cases.filterNot { it.id == "case-$subjectId" },
            )
        }
    }

    @Synchronized
    fun completeOnboarding(subjectId: String, evidence: List<EvidenceItem>) {
        val now = System.currentTimeMillis()
        // The goal's pathway is used only when no evidence is passed in.
        val pathwayId = _state.value.goals.firstOrNull { it.subjectId == subjectId }?.pathwayId
        // Every item is re-stamped with this subjectId, even ones built for another subject.
        val items = evidence.ifEmpty { TheoryRegistry.unknownEvidence(pathwayId, subjectId) }.map { it.copy(subjectId = subjectId) }
        patch { state ->
            val onboarding = listOf(OnboardingRecord(subjectId, items.size, now)) +
                state.onboarding.filterNot { it.subjectId == subjectId }
            // Updates the subject's existing cases only; if there is none, no case is created.
            val cases = state.cases.map {
                if (it.subjectId != subjectId) it
                else it.copy(stage = "资料准备", nextAction = "查看方案", updatedAt = now)
            }
            state.copy(
                onboarding = onboarding,
                evidence = items + state.evidence.filterNot { it.subjectId == subjectId },
                cases = cases,
            )
        }
    }

    fun evidenceFor(subjectId: String): List<EvidenceItem> =
        _state.value.evidence.filter { it.subjectId == subjectId }

    fun isOnboarded(subjectId: String): Boolean =
        isOnboarded(_state.value, subjectId)

    private fun isOnboarded(state: JourneyState, subjectId: String): Boolean =
        state.onboarding.any { it.subjectId == subjectId }

    fun onboardingRecord(subjectId: String): OnboardingRecord? =
        _state.value.onboarding.firstOrNull { it.subjectId == subjectId }

    fun caseFor(subjectId: String): JourneyCase? =
        _state.value.cases.firstOrNull { it.subjectId == subjectId }
}
