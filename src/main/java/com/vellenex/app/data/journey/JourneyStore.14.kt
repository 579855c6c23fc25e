package com.vellenex.app.data.journey

import com.vellenex.app.data.model.TaskStatus
import kotlinx.coroutines.flow.MutableStateFlow

/** 内存态 store：写操作经 patch 原子更新状态。 */
object JourneyStore {
    private val _state = MutableStateFlow(JourneyState())

    // ── 调整候选 ────────────────────────────────────
    @Synchronized
    fun createPlanChange(subjectId: String, pathwayId: String, items: List<String>, reason: String): PlanChange {
        val now = System.currentTimeMillis()
        // Versions count per subject and pathway. With v1 and v2 already present, this gives 3;
        // the first change for a pair is 1.
        val version = _state.value.planChanges.filter { it.subjectId == subjectId && it.pathwayId == pathwayId }
            .maxOfOrNull { it.version }?.plus(1) ?: 1
        // With no active instance, packageInstanceId stays empty, and acceptPlanChange then falls
        // back to looking up the instance by subject and pathway.
        val active = _state.value.instances.firstOrNull { it.subjectId == subjectId && it.pathwayId == pathwayId && it.status == "active" }
        val pc = PlanChange(
            id = "pc-${now}", subjectId = subjectId, caseId = "case-$subjectId", pathwayId = pathwayId,
            packageInstanceId = active?.id ?: "", version = version, status = PlanChangeStatus.Candidate,
            tasks = items, reason = reason, submittedAt = now,
        )
        // The new change is put at the front, so the list runs newest first.
        patch { s ->
            s.copy(
                planChanges = listOf(pc) + s.planChanges,
                cases = s.cases.map { c ->
                    if (c.subjectId == subjectId) c.copy(stageLabel = "调整观察", pending = "专业人员确认",
                        timeline = "调整候选 v$version 待提交专业审核", boundAt = now) else c
                },
            )
        }
        return pc
    }

    /** 候选 → 提交专业审核 */
    @Synchronized
    fun submitPlanChange(id: String): Boolean {
        // This is set only after the status check passes. An unknown id or a wrong status returns
        // false and hands back the state unchanged.
        var done = false
        val now = System.currentTimeMillis()
        patch { s ->
            val pc = s.planChanges.firstOrNull { it.id == id } ?: return@patch s
            if (pc.status != PlanChangeStatus.Candidate) return@patch s
            done = true
            s.copy(
                planChanges = s.planChanges.map { if (it.id == id) it.copy(status = PlanChangeStatus.UnderReview) else it },
                cases = s.cases.map { c ->
                    if (c.subjectId == pc.subjectId) c.copy(pending = "专业人员确认", timeline = "调整方案 v${pc.version} 待专业审核", boundAt = now) else c
                },
            )
        }
        return done
    }

    /** 被驳回后重新提交（状态 → 专业审核中） */
    @Synchronized
    fun resubmitPlanChange(id: String): Boolean {
        var done = false
        val now = System.currentTimeMillis()
        patch { s ->
            val pc = s.planChanges.firstOrNull { it.id == id } ?: return@patch s
            if (pc.status != PlanChangeStatus.Rejected) return@patch s
            done = true
            s.copy(
                planChanges = s.planChanges.map {
                    // The old rejection note is cleared so that it does not show during the new
                    // review.
                    if (it.id == id) it.copy(status = PlanChangeStatus.UnderReview, auditorNote = "") else it
                },
                cases = s.cases.map { c ->
                    if (c.subjectId == pc.subjectId) c.copy(pending = "专业人员确认", timeline = "调整方案 v${pc.version} 重新提交审核", boundAt = now) else c
                },
            )
        }
        return done
    }

    /** 专业审核决定：通过 → 等待用户接受；驳回 → 退回 */
    @Synchronized
    fun reviewPlanChange(id: String, approved: Boolean, note: String = ""): Boolean {
        var done = false
        val now = System.currentTimeMillis()
        patch { s ->
            val pc = s.planChanges.firstOrNull { it.id == id } ?: return@patch s
            if (pc.status != PlanChangeStatus.UnderReview) return@patch s
            done = true
            s.copy(
                planChanges = s.planChanges.map {
                    if (it.id == id) it.copy(
                        status = if (approved) PlanChangeStatus.Approved else PlanChangeStatus.Rejected,
                        auditorNote = note, reviewedAt = now,
                    ) else it
                },
                cases = s.cases.map { c ->
                    if (c.subjectId == pc.subjectId) c.copy(
                        pending = if (approved) "用户接受" else "",
                        timeline = if (approved) "专业已通过，等待用户接受 v${pc.version}" else "调整方案 v${pc.version} 已退回${if (note.isNotBlank()) "：$note" else ""}",
                        boundAt = now,
                    ) else c
                },
            )
        }
        return done
    }

    /**
     * 用户接受已通过的调整：
     *  ①包实例切版本 ②涉及实例中今日未完成的任务移除，其余未完成任务标「属上一版方案 · 只读」
     *  ③记接受 ④同 subject+pathway 的旧 accepted 置 superseded。
     */
    @Synchronized
    fun acceptPlanChange(id: String): Boolean {
        var done = false
        val now = System.currentTimeMillis()
        patch { s ->
            val pc = s.planChanges.firstOrNull { it.id == id } ?: return@patch s
            if (pc.status != PlanChangeStatus.Approved) return@patch s
            done = true

            // 优先 packageInstanceId；找不到则退回「同 subject+pathway 的 active 实例」
            val inst = s.instances.firstOrNull { it.id == pc.packageInstanceId }
                ?: s.instances.firstOrNull { it.subjectId == pc.subjectId && it.pathwayId == pc.pathwayId && it.status == "active" }
            val versionTag = "v${pc.version}"
            val acceptanceId = "acc-pc-$now"

            // With no instance, no acceptance record is written, yet the change still becomes
            // Accepted.
            val acceptance = inst?.let {
                PlanAcceptance(
                    id = acceptanceId, packageInstanceId = it.id, orderId = it.orderId,
                    subjectId = pc.subjectId, version = versionTag,
                    basePackageId = it.packageId, basePackageName = it.packageName,
                    tierName = it.tierName,
                    pathwayId = it.pathwayId, pathwayName = it.pathwayName,
                    deltaCount = 0, deltaLabels = emptyList(), acceptedAt = now, operator = "本人（复盘调整接受·不支付）",
                )
            }

            // The instance's version and last acceptance id point at the same acceptance as the
            // record above.
            val newInstances = s.instances.map {
                if (inst != null && it.id == inst.id) it.copy(
                    activePlanVersion = versionTag,
                    lastPlanAcceptanceId = acceptanceId,
                ) else it
            }

            val todayIso = todayIso()
            val newTasks = s.tasks.mapNotNull { t ->
                val own = inst != null && t.packageInstanceId == inst.id
                // 同 subject+pathway 的任一实例下的任务
                val sameSubject = inst != null && s.instances.any {
                    it.subjectId == pc.subjectId && it.pathwayId == pc.pathwayId && it.id == t.packageInstanceId
                }
                if ((own || sameSubject) && !t.readonly && t.status != TaskStatus.Done) {
                    // This is a plain string comparison with todayIso(), so scheduledDate must use
                    // the same format to be removed.
                    if (t.scheduledDate == todayIso) null // 今日任务移除
                    else t.copy(
                        versionTag = "属上一版方案 · 只读",
                        isReadonlyHistory = true,
                        disabledReason = "属上一版方案（$versionTag 已生效），不可打卡",
                        status = if (t.status == TaskStatus.Todo) TaskStatus.Blocked else t.status,
                    )
                } else t
            }

            val newCases = s.cases.map { c ->
                if (c.subjectId == pc.subjectId) c.copy(
                    stageLabel = "调整观察", pending = "", boundAt = now,
                    timeline = "新版本 $versionTag 已生效",
                ) else c
            }

            // 当前 approved 置 accepted；同 subject+pathway 的旧 accepted 置 superseded
            val newPlanChanges = s.planChanges.map {
                // The current id is checked first. The second branch reads statuses from before
                // this update, so it hits only older accepted changes. That leaves a single
                // Accepted change per subject and pathway.
                when {
                    it.id == id -> it.copy(status = PlanChangeStatus.Accepted, acceptedAt = now)
                    it.subjectId == pc.subjectId && it.pathwayId == pc.pathwayId && it.status == PlanChangeStatus.Accepted ->
                        it.copy(status = PlanChangeStatus.Superseded)
                    else -> it
                }
            }

            s.copy(
                instances = newInstances,
                tasks = newTasks,
                cases = newCases,
                planChanges = newPlanChanges,
                acceptances = listOfNotNull(acceptance) + s.acceptances,
            )
        }
        return done
    }

}
