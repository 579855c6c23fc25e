/*
 * Turns an exam conclusion bundle into an intake plan made of per-disease actions, follow-up tags
 * and notes. plan first walks the population tags: it sets follow-up keywords aside and maps the
 * rest through TAG_DISEASE to catalog diseases. It then scans the indicators for glucose or
 * blood-pressure hints. Both passes write into one insertion-ordered map keyed by disease id, so
 * the tag pass takes precedence. Tier decides the action: C gives follow_up_only, and the others
 * give start_self_plan with a reason chosen by the reversal track.
 */
package com.vellenex.app.domain.exam

import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.theory.ReversalTrack
import com.vellenex.app.domain.theory.ReversalTracks

/** 年检结论 → 建议自管列表 */
object ExamConclusionIntake {

    /**
     * Entries are checked in order and the first entry with any matching substring wins, so a tag
     * such as "糖尿病合并高血压" maps to cond-504, not cond-502.
     */
    private val TAG_DISEASE = listOf(
        listOf("高血压", "血压") to "cond-504",
        listOf("糖尿病", "糖代谢", "血糖") to "cond-502",
        listOf("痛风", "尿酸") to "cond-503",
        listOf("睡眠", "失眠") to "cond-501"
    )

    /**
     * These are checked before TAG_DISEASE, so "老年人" or a tag like "老年高血压" only lands in followUp
     * with a note and never yields an action.
     */
    private val FOLLOW_UP_ONLY = listOf("精神", "精分", "严重精神", "结核", "肺结", "慢阻肺", "COPD", "copd", "老年")

    fun plan(bundle: ExamConclusionBundle): ExamIntakePlan {
        val actions = LinkedHashMap<String, ExamIntakeAction>()
        val followUp = ArrayList<String>()
        val notes = ArrayList<String>()

        for (tag in bundle.populationTags) {
            val t = tag.trim()
            if (t.isEmpty()) continue
            if (FOLLOW_UP_ONLY.any { t.contains(it, ignoreCase = true) }) {
                followUp.add(t)
                notes.add("「$t」属公卫专档/高风险人群标签：只提示随访协同，不自动启动自管或承诺逆转。")
                continue
            }
            val disease = TAG_DISEASE.firstOrNull { (keys, _) ->
                keys.any { t.contains(it, ignoreCase = true) }
            }?.second?.let { TcmCatalog.diseasesById[it] }
            // A tag that matches no keyword, or whose id is absent from the catalog, still goes to
            // followUp but gets no note.
            if (disease == null) {
                followUp.add(t)
                continue
            }
            val track = ReversalTracks.of(disease.tier)
            val action = if (disease.tier.equals("C", ignoreCase = true)) {
                ExamIntakeAction(disease.id, disease.name, disease.tier, "follow_up_only", "C 级只做随访协同，不自动启动自管。")
            } else {
                val reason = when (track) {
                    ReversalTrack.Reversal -> "A 级可进入可逆窗口自管；逆转只指批准窗口内指标达标并维持。"
                    ReversalTrack.Improvement -> "B 级可启动自管改善，不承诺逆转。"
                    else -> "可启动自管，按随访说明执行。"
                }
                ExamIntakeAction(disease.id, disease.name, disease.tier, "start_self_plan", reason)
            }
            // The first action for each disease id is kept, and a later duplicate tag cannot
            // replace it.
            actions.putIfAbsent(disease.id, action)
        }

        // Only kind "abnormal" or a blank kind passes, so the demo's "annual" rows are ignored.
        for (ind in bundle.indicators.filter { it.kind == "abnormal" || it.kind.isBlank() }) {
            val hay = "${ind.code} ${ind.label}"
            val (disease, reason) = when {
                hay.contains("血糖", true) || hay.contains("glucose", true) || hay.contains("bg", true) || hay.contains("GLU", true) ->
                    TcmCatalog.diseasesById["cond-502"] to "体检异常指标指向糖代谢路径。"
                hay.contains("血压", true) || hay.contains("bp", true) || hay.contains("SBP", true) || hay.contains("DBP", true) ->
                    TcmCatalog.diseasesById["cond-504"] to "体检异常指标指向血压路径。"
                else -> null to ""
            }
            // Tier C is skipped here rather than turned into follow_up_only, and an existing
            // tag-based entry for the same id is left unchanged.
            if (disease != null && disease.tier != "C") {
                actions.putIfAbsent(
                    disease.id,
                    ExamIntakeAction(disease.id, disease.name, disease.tier, "start_self_plan", reason)
                )
            }
        }

        // When tags only went to followUp without notes, this default note is still added.
        if (actions.isEmpty() && notes.isEmpty()) {
            notes.add("未识别到可映射的重点人群或异常指标；可手工关注病种后启动自管。")
        }

        return ExamIntakePlan(
            actions.values.toList(),
            followUp.distinct(),
            notes.distinct()
        )
    }

    fun demoBundle(subjectId: String, examDate: String): ExamConclusionBundle =
        ExamConclusionBundle(
            bundleId = "exam-demo-$examDate",
            subjectId = subjectId,
            source = "公卫体检演示（非晶奇实连）",
            examDate = examDate,
            populationTags = listOf("老年人", "高血压", "糖尿病"),
            indicators = listOf(
                ExamIndicator("bg_fasting", "空腹血糖", "6.8", "mmol/L", "abnormal"),
                ExamIndicator("bp_sys", "收缩压", "148", "mmHg", "abnormal"),
                ExamIndicator("bp_dia", "舒张压", "92", "mmHg", "abnormal"),
                ExamIndicator("bg_fasting", "空腹血糖", "6.8", "mmol/L", "annual"),
                ExamIndicator("bp_sys", "收缩压", "148", "mmHg", "annual"),
                ExamIndicator("bmi", "BMI", "26.1", "", "annual")
            ),
            summary = "年检提示血压偏高、空腹血糖升高；建议纳入慢病日常管理，不替代临床诊断。",
            pendingActions = listOf("本年度公卫体检报告已归档", "高血压患者需按规范完成随访表", "糖代谢异常者建议复查静脉血糖"),
            constitutionTypes = listOf("痰湿质", "气虚质")
        )
}
