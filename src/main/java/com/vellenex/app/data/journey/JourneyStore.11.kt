package com.vellenex.app.data.journey

import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.TimeWindow
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * JourneyStore — 行程本地存储。
 *
 * 收纳订单、包实例、任务与计划确认记录，并提供按 subject / 日期的查询投影。
 *
 * upsert 语义：凡「确保某天的任务已存在」的调用以确定性 id / 标题去重 —
 * 已存在（含用户改过方式/已完成）则**不**覆盖，避免误重置。
 */
object JourneyStore {

    private val _state = MutableStateFlow(JourneyState())

    /** 公卫待办落地：幂等去重后把**只读参考任务**（origin="gongwei"）写入任务表。
     *  去重键 = (subjectId, title, scheduledDate)，避免重进时反复造。
     *  返回真正新增的条数。*/
    @Synchronized
    fun upsertGongweiTasks(titles: List<String>, subjectId: String): Int {
        val today = todayIso()
        var added = 0
        patch { s ->
            val existing = s.tasks
                .filter { it.subjectId == subjectId && it.origin == "gongwei" && it.scheduledDate == today }
                .map { it.title }
                .toSet()
            // Input is only checked against stored titles, so repeated titles within one call each
            // get their own task. The index in the id keeps their ids distinct.
            val clean = titles.map { it.trim() }.filter { it.isNotBlank() && it !in existing }
            val newTasks = clean.mapIndexed { i, title ->
                added++
                Task(
                    id = "gongwei-${subjectId}-${today}-$i-${title.hashCode()}",
                    subjectId = subjectId,
                    title = title,
                    method = WuMethod.Ding,
                    window = TimeWindow.Any,
                    required = false,
                    durationMin = 0,
                    basis = "公卫待办 · 只读引用，不计入自管必做；不适请走公卫/家医渠道",
                    status = TaskStatus.Todo,
                    origin = "gongwei",
                    packageInstanceId = "gongwei",
                    scheduledDate = today,
                    readonly = true,
                    readonlyReason = "公卫待办只读"
                )
            }
            // The state is returned unchanged when nothing is new.
            if (newTasks.isEmpty()) s else s.copy(tasks = s.tasks + newTasks)
        }
        return added
    }

    /** 当日公卫待办只读参考（origin="gongwei"）。*/
    fun gongweiTasksToday(subjectId: String): List<Task> {
        val today = todayIso()
        return _state.value.tasks.filter {
            it.subjectId == subjectId && it.origin == "gongwei" && it.scheduledDate == today
        }
    }

    /** 该 subject 下全部激活（status="active"）的包实例。 */
    fun activeInstances(subjectId: String): List<PackageInstance> =
        _state.value.instances.filter { it.subjectId == subjectId && it.status == "active" }

    fun activeInstanceFor(subjectId: String, pathwayId: String): PackageInstance? =
        _state.value.instances.firstOrNull {
            it.subjectId == subjectId && samePathwayId(it.pathwayId, pathwayId) && it.status == "active"
        }

    /**
     * pathwayId 规范化比较。
     * 除 a == b 外，**两端都非空** 且规范化映射相等（或一方映射到对方原值）才算命中。
     * 空串 / 全空白一律不命中（它不是真实路径）。
     */
    private fun samePathwayId(a: String, b: String): Boolean {
        // Checked first, so two equal strings match even when blank.
        if (a == b) return true
        if (a.isBlank() || b.isBlank()) return false
        val ca = TcmCatalog.pathwayOfDisease(a) ?: a
        val cb = TcmCatalog.pathwayOfDisease(b) ?: b
        // Either side may be a disease id that maps to the other side's raw pathway id.
        return ca == cb || ca == b || cb == a
    }

    /** 按 acceptanceId 读某次确认。 */
    fun acceptanceOf(acceptanceId: String): PlanAcceptance? =
        _state.value.acceptances.firstOrNull { it.acceptanceId == acceptanceId }

    /** 某份包实例最近一次确认。 */
    fun acceptanceForInstance(instanceId: String): PlanAcceptance? =
        _state.value.acceptances.filter { it.instanceId == instanceId }.maxByOrNull { it.acceptedAtMillis }

    /** 今天属于活跃包实例的任务；不含非包任务。 */
    fun todayTasks(subjectId: String): List<Task> {
        val today = todayIso()
        val active = activeInstances(subjectId).map { it.id }.toSet()
        return _state.value.tasks.filter {
            it.scheduledDate == today && it.packageInstanceId != null && it.packageInstanceId in active
        }
    }

    /**
     * 确保「今天」的任务存在（每个处于有效期内的活跃实例一次幂等 upsert）：
     * 按所属疾病从 [taskTemplatesFor] 派生任务清单。
     * 需设备时：有设备→Todo；未绑→Waiting（原因中性，设备不计入自管不完成）。
     * 返回今天属于这些实例的任务条数。
     */
    @Synchronized
    fun ensureTodayTasks(subjectId: String, hasBoundDevice: Boolean): Int {
        val now = System.currentTimeMillis()
        val today = todayIso()
        // The validity range is inclusive at both ends. Instances outside it get no new tasks
        // today.
        val active = activeInstances(subjectId).filter { now in it.startsAtMillis..it.endsAtMillis }
        // Returning early also skips the device healing and the 60-day pruning.
        if (active.isEmpty()) return 0
        // patch returns the new state. The count covers only tasks of the in-window instances.
        return patch { s ->
            val subInsts = s.instances.filter { it.subjectId == subjectId }
            val subInstIds = subInsts.map { it.id }.toSet()
            val existing = s.tasks
                .filter { it.scheduledDate == today && it.packageInstanceId != null && it.packageInstanceId in subInstIds && !it.readonly }
                .toMutableList()
            val existingTitles = existing.map { it.title }.toMutableSet()
            val add = ArrayList<Task>()
            active.forEach { inst ->
                if (existing.any { it.packageInstanceId == inst.id }) return@forEach
                val order = s.orders.firstOrNull { it.id == inst.orderId }
                val diseaseId = TcmCatalog.pathwayOfDisease(inst.pathwayId) ?: inst.pathwayId
                taskTemplatesFor(diseaseId).forEachIndexed { idx, t ->
                    // 同一标题当天只写一次（含其它实例已写入的同名任务）。
                    if (!existingTitles.add(t.title)) return@forEachIndexed
                    val needsWear = t.requiresDevice && !hasBoundDevice
                    // The id is built from the date without dashes, the last six characters of the
                    // instance id, its version and the template index, so instance
                    // "inst-000123abc" at version 2, template 0, gives "tsk-<date>-123abc-v2-0".
                    add += Task(
                        id = "tsk-${today.replace("-", "")}-${inst.id.takeLast(6)}-v${inst.instanceVersion}-$idx",
                        title = t.title, method = t.method, window = t.window,
                        required = t.required, durationMin = t.durationMin, basis = t.basis,
                        status = if (needsWear) TaskStatus.Waiting else TaskStatus.Todo,
                        offlineBasis = if (needsWear) "等待设备采集；设备原因不计入你的不完成情况。" else null,
                        origin = when (inst.planSource) {
                            "SelfPlan" -> "self_plan"
                            "DoctorOrder" -> "doctor_order"
                            else -> "purchased"
                        },
                        layer = t.layer, domain = t.domain,
                        gapKind = t.gapKind, packageInstanceId = inst.id, orderId = order?.id,
                        scheduledDate = today, requiresDevice = t.requiresDevice,
                        rxItemId = t.rxItemId ?: SteadyPrescriptionRegistry.itemIdForTaskTitle(diseaseId, t.title)
                    )
                }
            }
            // 已存在的 Waiting 设备任务：设备已绑定后即时改回 Todo（不伤已完成）
            val healed = existing.map { e ->
                if (e.status == TaskStatus.Waiting && e.requiresDevice && hasBoundDevice) e.copy(status = TaskStatus.Todo, offlineBasis = null) else e
            }
            // 清除 60 天前的旧任务
            val cutoffIso = isoDate(now - 60L * 24 * 60 * 60 * 1000)
            // 60L keeps the arithmetic in Long, since 5,184,000,000 ms exceeds Int. Dates compare
            // as strings, and tasks with no date are always kept. This pruning covers every
            // subject's tasks.
            val cleared = s.tasks.filterNot {
                val d = it.scheduledDate
                d != null && d < cutoffIso
            }
            // Healed tasks replace their stored copies by id. New tasks are appended after the
            // pruned list.
            val updated = cleared.map { e -> healed.firstOrNull { it.id == e.id } ?: e }
            s.copy(tasks = updated + add)
        }.tasks.count { it.scheduledDate == today && it.packageInstanceId != null && it.packageInstanceId in active.map { i -> i.id } }
    }

    /**
     * 把派生任务追加进任务表：按 id 去重，只收属于本 subjectId 的任务，
     * 不删除任何已存在任务。返回新增条数。
     */
    @Synchronized
    fun ensureDerivedTasks(subjectId: String, tasks: List<Task>): Int {
        if (tasks.isEmpty()) return 0
        var added = 0
        patch { s ->
            val existingIds = s.tasks.map { it.id }.toSet()
            // Tasks for another subject are dropped silently and are not counted.
            val toAdd = tasks.filter { it.id !in existingIds && it.subjectId == subjectId }
            added = toAdd.size
            if (toAdd.isEmpty()) return@patch s
            s.copy(tasks = s.tasks + toAdd)
        }
        return added
    }

}
