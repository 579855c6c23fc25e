package com.vellenex.app.data.journey

import com.vellenex.app.api.ExecuteTaskRequest
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.TaskSource
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.care.LabVisionEvidenceMapper
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

/** 今日任务的状态存储：打卡（完成/跳过原因/补记）、家庭共同执行、降为最小版与自报证据。 */
object JourneyStore {

    private val _state = MutableStateFlow(JourneyState())

    /** 打卡：更新任务状态、记录执行并入队上行。返回是否成功。
     *  evidenceQuality: "insufficient"=完成但证据不足，其余按证据充分显示。 */
    @Synchronized
    fun checkIn(
        taskId: String,
        done: Boolean,
        reason: String? = null,
        retro: Boolean = false,
        actual: String? = null,
        evidenceQuality: String?,
    ): Boolean {
        val now = System.currentTimeMillis()
        val task = _state.value.tasks.find { it.id == taskId } ?: return false
        // Tasks in Unknown status cannot be checked in, so the call returns false with no
        // execution recorded.
        if (task.status == TaskStatus.Unknown) return false

        // The same id names the local execution and is passed to the upload request, which links
        // the two records.
        val execId = "ex-${UUID.randomUUID()}"
        val execution = TaskExecution(
            id = execId, taskId = taskId,
            packageInstanceId = task.packageInstanceId ?: "",
            // 任务本身无 subjectId 时取所属套餐实例的主体
            subjectId = task.subjectId ?: _state.value.instances.find { it.id == task.packageInstanceId }?.subjectId ?: "",
            done = done, reason = reason, timestamp = now,
            evidenceSource = "self_reported", backfill = retro,
            actualAmount = actual,
            evidenceQuality = evidenceQuality,
            updatedAt = now,
        )
        // The execution is put first, so the list stays newest first. The task update and the
        // record go in one patch.
        patch { s ->
            s.copy(
                tasks = s.tasks.map { t ->
                    if (t.id != taskId) t else t.copy(
                        status = if (done) TaskStatus.Done else TaskStatus.Skipped,
                        statusTag = if (done) "done" else "skipped",
                        source = TaskSource.SelfReported,
                        descLine = when {
                            // Order matters: a skip always shows its reason, and a backfill shows
                            // the backfill note even when an actual amount was given.
                            !done -> "未完成原因：${reason ?: "未填写"}"
                            retro -> "补记：保留真实发生时间与提交时间"
                            actual != null ->
                                "自报完成 · 实际：$actual（${if (evidenceQuality == "insufficient") "证据不足" else "证据充分"}）"
                            else -> "自报完成 · 证据不足（未填写实际剂量）"
                        },
                        checkedInAt = now,
                    )
                },
                executions = listOf(execution) + s.executions,
            )
        }

        // 完成证据缺口类派生任务（id 含 -gap-）时，为非 B 域补一条自报证据
        if (done && task.id.startsWith("derived-") && task.id.contains("-gap-")) {
            val domain = task.domain
            if (domain != null && domain != Domain.B) {
                // If no subject can be found this stays blank, and addSelfEvidence then writes
                // nothing.
                val subj = execution.subjectId.ifBlank { task.subjectId ?: "" }
                addSelfEvidence(subj, domain, task.title, "已完成自报记录")
            }
        }

        // Upload is queued only after local state has changed. The reason is sent twice: once
        // blank-filled and once as given, which may be null.
        enqueueTaskExecution(
            task,
            ExecuteTaskRequest(
                execution.subjectId, if (done) "done" else "skipped",
                execId, reason ?: "",
                reason, Instant.ofEpochMilli(now).toString(),
            ),
            execId,
        )
        return true
    }

    /** 把任务降为最小版并排到明天；同一最小版已存在时直接返回 true。 */
    @Synchronized
    fun downgradeTomorrow(taskId: String): Boolean {
        val task = _state.value.tasks.find { it.id == taskId } ?: return false
        if (task.scheduledDate == null) return false
        // Tomorrow is taken as now plus 24 hours, e.g. 1,700,000,000,000 ms becomes
        // 1,700,086,400,000 ms, then formatted by isoDate.
        val tomorrow = isoDate(System.currentTimeMillis() + 86_400_000L)
        val minId = "min-${task.id}-$tomorrow"
        // The id carries tomorrow's date, so repeat calls on the same day add no duplicate. A call
        // on a later day builds a different id and adds another task.
        if (_state.value.tasks.any { it.id == minId }) return true
        val minTask = task.copy(
            id = minId, title = "最小版：${task.title}", level = 2,
            basis = task.basis + "（按你的障碍选择降为最小版，先建立一次完成经验）",
            status = TaskStatus.Todo, source = null, descLine = null,
            scheduledDate = tomorrow, checkedInAt = null,
        )
        patch { it.copy(tasks = it.tasks + minTask) }
        return true
    }

    /** 家庭共同执行：本任务打卡完成后，把其他主体同日、同标题、必做且未完成的任务改为跳过，不重复计。
      * 返回被跳过的任务数量。 */
    @Synchronized
    fun checkInShared(taskId: String, byName: String): Int {
        val task = _state.value.tasks.find { it.id == taskId } ?: return 0
        // Both methods lock the same object and JVM monitors are reentrant, so this nested call
        // does not deadlock. If the check-in is rejected, no other subject's task is touched.
        if (!checkIn(taskId, true, evidenceQuality = "insufficient")) return 0
        // A task with no scheduled date still stays checked in here; only the family skip step is
        // left out, and 0 is returned.
        val day = task.scheduledDate ?: return 0
        var affected = 0
        patch { s ->
            s.copy(tasks = s.tasks.map { other ->
                if (other.id == taskId) return@map other
                // 其他主体同日同标题、必做且未完成 → 改为 skipped 并注明由谁完成
                if (other.subjectId != task.subjectId && other.required && other.scheduledDate == day &&
                    other.status == TaskStatus.Todo && other.title == task.title) {
                    // Only the counter changes here; the return value is the number of other
                    // subjects' tasks that were switched to skipped.
                    affected++
                    other.copy(status = TaskStatus.Skipped,
                        descLine = "家庭共同执行：已由 $byName 完成，不重复计")
                } else other
            })
        }
        return affected
    }

    /** 写入或更新某主体的自报过敏史（B 域证据）。主体或内容为空时返回 false。 */
    @Synchronized
    fun addAllergyRecord(subjectId: String, detail: String): Boolean {
        val trimmed = detail.trim()
        if (subjectId.isBlank() || trimmed.isBlank()) return false
        val today = todayIso()
        patch { s ->
            val existing = s.evidence.find { it.subjectId == subjectId && it.label == "过敏史" }
            // A new item's id ends with the current list size, e.g. 3 items give
            // "ev-allergy-s1-3". An existing item keeps its id.
            val updated = (existing ?: EvidenceItem(
                id = "ev-allergy-$subjectId-${s.evidence.size}", subjectId = subjectId, domain = Domain.B,
                label = "过敏史", status = EvidenceStatus.Unknown, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported, caliber = today,
            )).copy(
                value = trimmed, status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported, caliber = today,
                note = "自报补资料 · 未经专业核实",
                providerRole = "用户本人（自报，未经专业核实）",
            )
            // A new item is appended; an existing one is replaced in place, so list order is kept.
            val newEvidence = if (existing == null) s.evidence + updated
                              else s.evidence.map { if (it.id == existing.id) updated else it }
            s.copy(evidence = newEvidence)
        }
        return true
    }

    /**
     * 把确认后的化验识别项经 [LabVisionEvidenceMapper.toEvidence] 映射为整份 evidence 列表，
     * 经 [patch] 写回 [JourneyState.evidence]。
     *
     * 主体为空、[items] 为空或没有名称非空的项时不写入，返回 0；否则返回名称非空的项数。
     */
    fun confirmLabVisionItems(subjectId: String, items: List<LabVisionConfirmItem>, requestId: String = ""): Int = synchronized(this) {
        if (subjectId.isBlank() || items.isEmpty()) return 0
        val today = todayIso()
        val inputs = items.map { LabVisionEvidenceMapper.Input(it.name, it.value, it.unit, it.specimenDate, it.needsReview) }
        // The mapper returns the whole evidence list, built from the current one, and that list
        // replaces the stored list.
        val newEvidence = LabVisionEvidenceMapper.toEvidence(subjectId, inputs, today, requestId, _state.value.evidence)
        // This counts input items with non-blank names, not the evidence entries produced. If none
        // have a name, nothing is stored.
        val written = items.count { it.name.isNotBlank() }
        if (written > 0) patch { it.copy(evidence = newEvidence) }
        return written
    }

    /** 写入或更新某主体某域的一条自报证据；B 域或主体为空时不写入。 */
    @Synchronized
    fun addSelfEvidence(subjectId: String, domain: Domain, label: String, value: String) {
        if (domain == Domain.B || subjectId.isBlank()) return
        val today = todayIso()
        patch { s ->
            val existing = s.evidence.find { it.subjectId == subjectId && it.domain == domain && it.label == label }
            val updated = (existing ?: EvidenceItem(
                id = "ev-v6-$subjectId-$domain-${s.evidence.size}", subjectId = subjectId, domain = domain,
                label = label, status = EvidenceStatus.Unknown, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported, caliber = today,
            )).copy(
                value = value, status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported, caliber = today,
                note = "自报补资料 · 未经专业核实",
                providerRole = "用户本人（自报，未经专业核实）",
            )
            val newEvidence = if (existing == null) s.evidence + updated
                              else s.evidence.map { if (it.id == existing.id) updated else it }
            s.copy(evidence = newEvidence)
        }
    }

    /** 某主体的执行记录。 */
    fun executionsFor(subjectId: String): List<TaskExecution> =
        _state.value.executions.filter { it.subjectId == subjectId }
}
