/*
 * Keeps one exam-conclusion bundle in memory as a StateFlow and mirrors it as JSON in
 * SharedPreferences. attach must run first for writes to persist, and until then save and clear
 * only change the flow. applyToSelfLoop takes the current or given bundle and checks that it
 * belongs to the subject. It then asks ExamConclusionIntake for a plan and walks its actions into
 * DiseaseFocusStore focus and JourneyStore plans, tasks and gongwei tasks, returning lists, a
 * count and a summary message.
 */
package com.vellenex.app.data.exam

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.domain.exam.ExamApplyResult
import com.vellenex.app.domain.exam.ExamConclusionBundle
import com.vellenex.app.domain.exam.ExamConclusionIntake
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ExamConclusionStore {

    private const val PREFS = "vellenex_exam_conclusion"
    private const val KEY_BUNDLE = "bundle_json"
    private val gson = Gson()

    private var prefs: SharedPreferences? = null

    private val _bundle = MutableStateFlow<ExamConclusionBundle?>(null)
    val bundle: StateFlow<ExamConclusionBundle?> = _bundle.asStateFlow()

    fun attach(context: Context) {
        // Only the first call loads, and later calls keep the existing prefs and flow value.
        if (prefs != null) return
        prefs = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs?.getString(KEY_BUNDLE, null)
        if (!raw.isNullOrBlank()) {
            // Malformed JSON yields null instead of throwing, so the flow stays empty.
            _bundle.value = runCatching {
                gson.fromJson(raw, ExamConclusionBundle::class.java)
            }.getOrNull()
        }
    }

    fun save(bundle: ExamConclusionBundle) {
        _bundle.value = bundle
        // The flow updates first, and persisting is skipped if attach has not run.
        prefs?.edit()?.putString(KEY_BUNDLE, gson.toJson(bundle))?.apply()
    }

    fun clear() {
        _bundle.value = null
        prefs?.edit()?.remove(KEY_BUNDLE)?.apply()
    }

    fun loadDemo(subjectId: String): ExamConclusionBundle {
        val demo = ExamConclusionIntake.demoBundle(subjectId, todayIso())
        save(demo)
        return demo
    }

    /**
     * 将当前结论包写入自管与公卫待办。
     */
    @Synchronized
    fun applyToSelfLoop(
        subjectId: String,
        hasBoundDevice: Boolean,
        bundle: ExamConclusionBundle? = _bundle.value,
    ): ExamApplyResult {
        // The default argument reads the flow at call time, and with no bundle nothing is touched.
        val target = bundle ?: return ExamApplyResult(
            focused = emptyList(),
            selfPlansStarted = emptyList(),
            followUpOnly = emptyList(),
            gongweiTasks = 0,
            message = "尚无体检结论包",
        )
        // A blank subjectId counts as unowned and is accepted, while a different non-blank id is
        // refused without saving.
        if (target.subjectId.isNotBlank() && target.subjectId != subjectId) {
            return ExamApplyResult(
                focused = emptyList(),
                selfPlansStarted = emptyList(),
                followUpOnly = emptyList(),
                gongweiTasks = 0,
                message = "结论包主体与当前主体不一致，已拒绝应用",
            )
        }
        // The saved copy is stamped with the current subject, so "" becomes "s1", but planning
        // below uses the unstamped bundle.
        save(target.copy(subjectId = subjectId))
        val plan = ExamConclusionIntake.plan(target)
        val started = mutableListOf<String>()
        val skipped = mutableListOf<String>()
        val followUps = mutableListOf<String>()

        for (action in plan.actions) {
            when (action.action) {
                "start_self_plan" -> {
                    // Guarded so that toggle never switches off an already focused disease.
                    if (!DiseaseFocusStore.isFocused(action.diseaseId)) {
                        DiseaseFocusStore.toggle(action.diseaseId)
                    }
                    started.add(action.diseaseId)
                    DiseaseFocusStore.select(action.diseaseId)
                    val plan = JourneyStore.ensureSelfPlan(subjectId, action.diseaseId)
                    // Only a non-null result counts toward selfPlansStarted and triggers today's
                    // tasks, while focused gets every start_self_plan id.
                    if (plan != null) {
                        skipped.add(action.diseaseId)
                        JourneyStore.ensureTodayTasks(subjectId, hasBoundDevice)
                    }
                }
                "follow_up_only" -> followUps.add(action.diseaseName)
                else -> followUps.add(action.diseaseName)
            }
        }

        val gongwei = JourneyStore.upsertGongweiTasks(target.pendingActions, subjectId)
        val msg = buildString {
            append("已应用体检结论：")
            if (skipped.isNotEmpty()) {
                append("启动自管 ${skipped.size} 条；")
            }
            if (followUps.isNotEmpty()) {
                append("随访提示 ${followUps.size} 项；")
            }
            if (gongwei > 0) {
                append("公卫待办 $gongwei 条（只读）；")
            }
            // With 2 started, 1 follow-up and 0 gongwei, the text reads "已应用体检结论：启动自管 2 条；随访提示 1
            // 项；". Otherwise it falls back to the first plan note.
            if (skipped.isEmpty() && followUps.isEmpty() && gongwei == 0) {
                append(plan.notes.firstOrNull() ?: "无自动动作")
            }
        }.trim()

        // distinct drops repeated diseases, but the message counts were taken before that, so they
        // can differ.
        return ExamApplyResult(
            focused = started.distinct(),
            selfPlansStarted = skipped.distinct(),
            followUpOnly = followUps.distinct(),
            gongweiTasks = gongwei,
            message = msg,
        )
    }
}
