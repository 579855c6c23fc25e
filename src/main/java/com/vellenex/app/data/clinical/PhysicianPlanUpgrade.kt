/*
 * Pulls one subject's physician-side plan changes and plan-confirm events and turns them into
 * signals with unique ids. It matches those signals against the subject's active SelfPlan journey
 * instances through PhysicianPlanUpgradeRules.decide. Each chosen pathway is then upgraded to
 * DoctorOrder via JourneyStore. The ids of consumed signals are stored per subject in
 * SharedPreferences, so a later run skips them. A failed fetch counts as an empty list rather than
 * throwing.
 */
package com.vellenex.app.data.clinical

import android.content.Context
import android.content.SharedPreferences

import com.vellenex.app.data.journey.JourneyStore

/**
 * 客户端侧静默完成 SelfPlan→DoctorOrder 的升级：拉取医生侧计划变更与确认事件，
 * 交由 [PhysicianPlanUpgradeRules] 与本地 SelfPlan 匹配后执行升级。
 * 幂等：每条医生确认信号仅消化一次。
 */
object PhysicianPlanUpgrade {

    private const val PREFS = "vellenex_physician_plan_upgrade"
    private const val KEY_APPLIED = "applied_ids"

    /** 从服务端拉取医生侧计划/事件，按规则静默升级本地 SelfPlan。返回本次成功升级的路径数。 */
    suspend fun applyFromRemote(context: Context, subjectId: String): Int {
        // Returns 0 without any network call when the subject is blank or there is no session.
        if (subjectId.isBlank() || !ClinicalApi.hasSession(context)) return 0
        val remoteChanges = ClinicalApi.planChanges(context, subjectId).getOrElse { emptyList() }
        val remoteEvents = ClinicalApi.events(context, subjectId).getOrElse { emptyList() }
        // distinctBy keeps the first signal for each id, so a plan change wins over a confirm
        // event that yields the same id.
        val signals = buildList {
            for (c in remoteChanges) {
                // createdAt is preferred and effectiveAt is the fallback; a change with neither
                // parseable time, or with a blank changeId, is dropped.
                val ts = parseMillis(c.createdAt) ?: parseMillis(c.effectiveAt)
                if (c.changeId.isNotBlank() && ts != null) {
                    add(PhysicianPlanUpgradeRules.Signal(c.changeId, ts, "plan.changed"))
                }
            }
            for (e in remoteEvents) {
                if (!isPlanConfirmEvent(e.type)) continue
                val ts = parseMillis(e.createdAt) ?: continue
                val pathwayHint = e.payload?.optString("pathway_id")?.takeIf { it.isNotBlank() }.orEmpty()
                // The id comes from change_id first, then plan_id plus a revision, then the event
                // id; for example plan_id "p1" with to_version 3 gives "p1:3".
                val sigId = e.payload?.optString("change_id")?.takeIf { it.isNotBlank() }
                    ?: e.payload?.optString("plan_id")?.takeIf { it.isNotBlank() }?.let { planId ->
                        // 同一医生方案的不同修订版本各自独立消化，避免按方案 id 去重后只升级首条
                        val rev = e.payload?.let { p ->
                            p.opt("to_version") ?: p.opt("version")
                        } ?: e.id
                        "$planId:$rev"
                    }
                    ?: e.id
                add(
                    PhysicianPlanUpgradeRules.Signal(
                        sigId,
                        ts,
                        e.type,
                        pathwayHint,
                    ),
                )
            }
        }.distinctBy { it.id }

        val state = JourneyStore.state.value
        // A plan's reference time is startsAtMillis when positive, otherwise acceptedAtMillis.
        val selfPlans = state.instances
            .filter { it.subjectId == subjectId && it.status == "active" && it.planSource == "SelfPlan" }
            .map { inst ->
                PhysicianPlanUpgradeRules.SelfPlanRef(
                    inst.pathwayId,
                    inst.startsAtMillis.takeIf { it > 0 } ?: inst.acceptedAtMillis,
                )
            }

        val applied = loadApplied(context, subjectId)
        val decision = decide(selfPlans, signals, applied)
        // Nothing consumed means nothing is upgraded or saved.
        if (decision.consumedSignalIds.isEmpty()) return 0
        var ok = 0
        for (pathwayId in decision.pathwayIds) {
            val note = decision.note.ifBlank { "医师确认方案后升级" }
            if (JourneyStore.upgradeSelfPlan(
                    subjectId,
                    pathwayId,
                    "DoctorOrder",
                    note,
                ) != null
            ) {
                ok += 1
            }
        }
        // Consumed ids are saved even when upgradeSelfPlan returned null for a pathway, so those
        // signals are not offered again.
        saveApplied(context, subjectId, applied + decision.consumedSignalIds.toSet())
        return ok
    }

    fun isPlanConfirmEvent(type: String): Boolean =
        PhysicianPlanUpgradeRules.isPlanConfirmEvent(type)

    fun parseMillis(raw: String?): Long? = PhysicianPlanUpgradeRules.parseMillis(raw)

    fun decide(
        selfPlans: List<PhysicianPlanUpgradeRules.SelfPlanRef>,
        signals: List<PhysicianPlanUpgradeRules.Signal>,
        alreadyApplied: Set<String>,
    ): PhysicianPlanUpgradeRules.Decision =
        PhysicianPlanUpgradeRules.decide(selfPlans, signals, alreadyApplied)

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun loadApplied(context: Context, subjectId: String): Set<String> =
        prefs(context).getString("${KEY_APPLIED}_$subjectId", "")
            .orEmpty()
            .split('\u0001')
            .filter { it.isNotBlank() }
            .toSet()

    private fun saveApplied(context: Context, subjectId: String, ids: Set<String>) {
        // Both sets keep insertion order with new ids appended last, so only the 200 most recently
        // added ids are kept.
        val kept = ids.toList().takeLast(200)
        prefs(context).edit()
            .putString("${KEY_APPLIED}_$subjectId", kept.joinToString("\u0001"))
            .apply()
    }
}
