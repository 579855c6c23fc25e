package com.vellenex.app.data.journey

import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import kotlinx.coroutines.flow.MutableStateFlow

object JourneyStore {
    private val _state = MutableStateFlow(JourneyState())

    // 认领订单后的状态变换：替换方案实例、合并权益、追加任务、激活子订单并更新病例与验收记录。
    private fun claimProxyOrderState(
        newTasks: List<Task>,
        claimedInstance: PackageInstance,
        claimedEntitlements: List<Entitlement>,
        order: JourneyOrder,
        nowMillis: Long,
        state: JourneyState,
    ): JourneyState {
        val instances = state.instances.map { instance ->
            if (instance.id == claimedInstance.id) claimedInstance else instance
        }
        val entitlements = state.entitlements.map { entitlement ->
            val claimed = claimedEntitlements.firstOrNull { it.id == entitlement.id }
            // 以认领后的权益为准，保留原有的已用次数
            claimed?.copy(used = entitlement.used) ?: entitlement
        }
        // New tasks go before the existing ones. Nothing is deduplicated by id.
        val tasks = newTasks + state.tasks
        val subOrders = state.subOrders.map { subOrder ->
            if (subOrder.orderId == order.id) {
                // `kind` is a comma-separated list. A null kind becomes [""], matches no take
                // kind, and leaves the sub-order unchanged.
                val kinds = subOrder.kind.orEmpty().split(",")
                    .map { it.trim() }
                val hasTakeKind = kinds.any { it == "service" || it == "task" || it == "data" }
                // Only Pending moves to Activated. Any other status is left as it is.
                if (hasTakeKind && subOrder.fulfillmentStatus == FulfillmentStatus.Pending) {
                    subOrder.copy(fulfillmentStatus = FulfillmentStatus.Activated)
                } else {
                    subOrder
                }
            } else {
                subOrder
            }
        }
        // Resets every case of the order's subject, not only those tied to this order.
        // `taskCompletion` is cleared to empty.
        val cases = state.cases.map { jc ->
            if (jc.subjectId == order.subjectId) {
                jc.copy(
                    startedPackage = "启动执行",
                    state = "active",
                    taskCompletion = "",
                    taskTimeline = "完成今日任务",
                    verifyAtMillis = nowMillis,
                )
            } else {
                jc
            }
        }
        val acceptances = state.acceptances.map { acceptance ->
            if (acceptance.orderId == order.id) {
                acceptance.copy(confirmedByName = "使用人本人", confirmedAtMillis = nowMillis)
            } else {
                acceptance
            }
        }

        return state.copy(
            instances = instances,
            entitlements = entitlements,
            tasks = tasks,
            subOrders = subOrders,
            cases = cases,
            acceptances = acceptances,
        )
    }

    @Synchronized
    fun ensureSelfPlan(subjectId: String, diseaseId: String): String? {
        // Blank ids create nothing and return null.
        if (subjectId.isBlank() || diseaseId.isBlank()) return null
        val current = _state.value

        // 已有同病种自管方案（SelfPlan）→ 直接返回（幂等）
        val existing = current.instances.firstOrNull {
            it.subjectId == subjectId &&
                it.status == "active" &&
                it.planSource == "SelfPlan" &&
                samePathwayId(it.pathwayId, diseaseId)
        }
        if (existing != null) return existing.id

        // 已有同病种其它来源方案 → 不叠加自管，直接返回
        val pending = current.instances.firstOrNull {
            it.subjectId == subjectId &&
                it.status == "active" &&
                samePathwayId(it.pathwayId, diseaseId)
        }
        // The returned id may belong to a non-SelfPlan instance. Callers cannot assume the result
        // is a self plan.
        if (pending != null) return pending.id

        // 新建 SelfPlan 方案实例
        val now = System.currentTimeMillis()
        val pathwayName = pathwayNameOf(diseaseId)
        val instanceId = "pi-self-$diseaseId-$now"
        // The end is 90 days on: 90 × 86,400,000 = 7,776,000,000 ms. The `90L` keeps the product
        // in Long.
        val selfPlan = PackageInstance(
            id = instanceId,
            orderId = "",
            subjectId = subjectId,
            packageId = "self-$diseaseId",
            packageName = "自管方案·$pathwayName",
            pathwayId = diseaseId,
            pathwayName = pathwayName,
            planAuthor = "自管",
            status = "active",
            doctorName = "自管",
            followUpStrategy = "按周复盘",
            currentPhase = "",
            snapshotVersion = "v1",
            activatedAtMillis = now,
            startsAtMillis = now,
            endsAtMillis = now + 90L * 24 * 60 * 60 * 1000,
            planSource = "SelfPlan",
        )

        patch { state ->
            state.copy(instances = state.instances + selfPlan)
        }
        return instanceId
    }

    /** 是否存在已生效的自管方案（SelfPlan）；diseaseId 为空时不限病种。 */
    fun hasActiveSelfPlan(subjectId: String, diseaseId: String? = null): Boolean =
        _state.value.instances.any {
            it.subjectId == subjectId &&
                it.status == "active" &&
                it.planSource == "SelfPlan" &&
                (diseaseId == null || samePathwayId(it.pathwayId, diseaseId))
        }

    /**
     * 自管方案升级：SelfPlan → "DoctorOrder" 或 "Purchased"。
     * Purchased：关闭同病种自管方案；DoctorOrder：方案与其可写任务改为医嘱。
     * 返回被升级的方案实例 id，失败返回 null。
     */
    @Synchronized
    fun upgradeSelfPlan(
        subjectId: String,
        pathwayId: String,
        toSource: String,
        note: String = "",
    ): String? {
        if (subjectId.isBlank() || pathwayId.isBlank()) return null
        if (toSource != "DoctorOrder" && toSource != "Purchased") return null

        val instance = _state.value.instances.firstOrNull {
            it.subjectId == subjectId &&
                it.status == "active" &&
                it.planSource == "SelfPlan" &&
                samePathwayId(it.pathwayId, pathwayId)
        } ?: return null

        val now = System.currentTimeMillis()
        // Falls back to the lookup only when the stored name is blank. The result is used only by
        // the DoctorOrder branch.
        val pathwayName = instance.pathwayName.ifBlank { pathwayNameOf(pathwayId) }

        if (toSource == "Purchased") {
            // Closes every active SelfPlan of this disease, not just `instance`. The id returned
            // is the one found before closing, so it now belongs to a "closed" plan.
            closeSelfPlansForDisease(subjectId, pathwayId)
            return instance.id
        }

        if (toSource == "DoctorOrder") {
            patch { state ->
                val updatedInstances = state.instances.map {
                    if (it.id == instance.id) {
                        it.copy(
                            packageName = "医师确认方案·$pathwayName",
                            planAuthor = "医嘱",
                            doctorName = "医师确认",
                            followUpStrategy = note.ifBlank { "按医师随访" },
                            planSource = "DoctorOrder",
                            activatedAtMillis = now,
                        )
                    } else it
                }
                val updatedTasks = state.tasks.map { t ->
                    if (t.packageInstanceId == instance.id && t.readonly.not()) {
                        t.copy(
                            planPolicy = "doctor_order",
                            dataValueJudgement = note.ifBlank { "已由医师确认升级 · 自管任务并入医嘱分区" },
                        )
                    } else t
                }
                state.copy(instances = updatedInstances, tasks = updatedTasks)
            }
            return instance.id
        }
        return null
    }

    /**
     * 将该使用人已生效的自管方案按病种批量升级为 DoctorOrder。
     * 返回本次升级实例数。
     */
    @Synchronized
    fun upgradeActiveSelfPlansToDoctorOrder(subjectId: String, note: String = "医师签署后升级"): Int {
        if (subjectId.isBlank()) return 0
        var changed = 0
        val selfInstances = _state.value.instances.filter { inst ->
            inst.subjectId == subjectId && inst.status == "active" && inst.planSource == "SelfPlan"
        }
        val upgradedPathways = selfInstances.map { it.pathwayId }.distinct()
        for (path in upgradedPathways) {
            // Re-enters the same `@Synchronized` monitor, which is allowed. Each call upgrades
            // only the first matching SelfPlan for `path`, so the count is per pathway, not per
            // instance.
            val id = upgradeSelfPlan(subjectId, path, "DoctorOrder", note)
            if (id != null) changed++
        }
        return changed
    }

    /**
     * 关闭同病种的自管方案，其未完成任务转为只读。
     * 返回本次关闭的实例数。
     */
    @Synchronized
    fun closeSelfPlansForDisease(subjectId: String, diseaseId: String): Int {
        if (subjectId.isBlank() || diseaseId.isBlank()) return 0
        var changed = 0
        val now = System.currentTimeMillis()
        patch { state ->
            val updatedInstances = state.instances.map { inst ->
                if (inst.subjectId == subjectId &&
                    samePathwayId(inst.pathwayId, diseaseId) &&
                    inst.planSource == "SelfPlan" &&
                    inst.status == "active"
                ) {
                    // The count is taken inside the `patch` lambda. It covers every matching
                    // active SelfPlan for this subject and disease, not just one.
                    changed++
                    inst.copy(
                        status = "closed",
                        endsAtMillis = if (inst.endsAtMillis > 0) inst.endsAtMillis else now,
                    )
                } else inst
            }
            val updatedTasks = state.tasks.map { t ->
                val inst = state.instances.find { it.id == t.packageInstanceId }
                if (inst != null &&
                    inst.subjectId == subjectId &&
                    samePathwayId(inst.pathwayId, diseaseId) &&
                    inst.planSource == "SelfPlan" &&
                    inst.status == "active" &&
                    t.status != TaskStatus.Done
                ) {
                    t.copy(
                        readonly = true,
                        volumePolicy = "已取消关注 · 只读",
                        dataValueJudgement = "已取消关注 · 自管方案结束，历史只读",
                        status = if (t.status == TaskStatus.Todo) TaskStatus.Blocked else t.status,
                    )
                } else t
            }
            state.copy(instances = updatedInstances, tasks = updatedTasks)
        }
        return changed
    }

    /**
     * 将一组公卫关怀事项写入当日任务，返回新写入条数。
     * - 同一 subjectId + 同一天 + 同一事项只写一次。
     */
    @Synchronized
    fun upsertGongweiTasks(subjectId: String, titles: List<String>): Int {
        if (subjectId.isBlank() || titles.isEmpty()) return 0
        val today = todayIso()
        var inserted = 0
        patch { state ->
            val existingGongweiOnTask = state.tasks
                .filter { it.isGongwei && it.subjectId == subjectId && it.day == today }
                .map { it.title }
                .toSet()
            // Slots start at 23:00 (1380 minutes) and step 5 minutes per index, wrapping modulo
            // 1440. For example, idx 12 → 1440 % 1440 = 0, which is 00:00.
            val newTasks = titles.mapIndexedNotNull { idx, title ->
                if (title in existingGongweiOnTask) return@mapIndexedNotNull null
                inserted++
                Task(
                    id = "gw-$subjectId-${title.hashCode()}-$today",
                    title = title,
                    category = "关怀事项",
                    day = today,
                    slotMinutes = (24 * 60 - 60 + idx * 5) % (24 * 60),
                    status = TaskStatus.Todo,
                    source = "公卫",
                    evidence = "",
                    completion = "勾选完成",
                    responsible = "居民",
                    gate = "",
                    caveat = "",
                    notification = "",
                    subjectId = subjectId,
                    packageInstanceId = "",
                    planPolicy = "gongwei",
                    ledgerId = "",
                    dataValueJudgement = "",
                )
            }
            state.copy(tasks = state.tasks + newTasks)
        }
        return inserted
    }
}
