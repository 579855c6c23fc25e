package com.vellenex.app.data.journey

import com.vellenex.app.api.ExecuteTaskRequest
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

object JourneyStore {
    private val _state = MutableStateFlow(JourneyState())

    @Synchronized
    fun undoCheckIn(taskId: String) {
        val today = todayIso()
        val task = _state.value.tasks.find { it.id == taskId } ?: return
        // Only a task scheduled for today with a known status can be undone; anything else returns
        // without change.
        if (task.scheduledDate != today || task.status == TaskStatus.Unknown) return
        val now = System.currentTimeMillis()
        // A record whose id appears as some execution's reversesExecutionId has already been
        // undone, so repeated undos walk back through earlier records instead of reversing the
        // same one twice.
        val reversedIds = _state.value.executions.mapNotNull { it.reversesExecutionId }.toSet()
        val lastRecord = _state.value.executions
            .filter { it.taskId == taskId && it.operationType == "record" && it.id !in reversedIds && isoDate(it.atMillis) == today }
            .maxByOrNull { it.atMillis } ?: return
        val opId = "ex-${UUID.randomUUID()}"
        // Falls back to the subject of the task's package instance, then to an empty string if
        // neither is known.
        val subjectId = task.subjectId ?: _state.value.instances.find { it.id == task.packageInstanceId }?.subjectId ?: ""
        val exec = TaskExecution(
            id = opId,
            taskId = taskId,
            packageInstanceId = task.packageInstanceId ?: "",
            subjectId = subjectId,
            offline = false,
            note = "撤销今日执行",
            atMillis = now,
            operationType = "reversal",
            reversesExecutionId = lastRecord.id,
            updatedAt = now,
        )
        patch { s ->
            s.copy(
                executions = listOf(exec) + s.executions,
                tasks = s.tasks.map { t ->
                    if (t.id == taskId) t.copy(status = TaskStatus.Todo, statusWire = "todo", syncLabel = "撤销待同步") else t
                },
            )
        }
        // The request carries the reversed execution's id, pairing this undo with that specific
        // record.
        enqueueTaskExecution(task, ExecuteTaskRequest(subjectId, "todo", opId, "撤销今日执行", null, Instant.ofEpochMilli(now).toString(), lastRecord.id), opId)
    }

    fun reviewStats(subjectId: String, days: Int = 7): ReviewStats {
        val todayStr = todayIso()
        // The window includes both ends: with days = 7 it starts six days before today. The range
        // check below compares date strings, which orders correctly only while both sides use the
        // same ISO yyyy-MM-dd form.
        val startStr = isoDate(startOfTodayMillis() - (days - 1) * 86_400_000L)
        val instanceIds = _state.value.instances.filter { it.subjectId == subjectId }.map { it.id }.toSet()
        val tasks = _state.value.tasks.filter {
            it.packageInstanceId in instanceIds && it.scheduledDate != null && it.scheduledDate!! >= startStr && it.scheduledDate!! <= todayStr
        }
        val required = tasks.filter { it.required }
        val optional = tasks.filter { !it.required }
        val requiredDone = required.count { it.status == TaskStatus.Done }
        val requiredSkipped = required.count { it.status == TaskStatus.Skipped }
        return ReviewStats(
            periodLabel = "$startStr ~ $todayStr（近 $days 天）",
            periodStart = startStr,
            periodEnd = todayStr,
            required = required.size,
            requiredDone = requiredDone,
            requiredSkipped = requiredSkipped,
            optional = optional.size,
            optionalDone = optional.count { it.status == TaskStatus.Done },
            obligationRate = if (required.isEmpty()) 0.0 else requiredDone.toDouble() / required.size,
        )
    }

    @Synchronized
    fun recordKnowledgeRead(subjectId: String, articleId: String, title: String, entrySource: String) {
        if (subjectId.isBlank() || articleId.isBlank()) return
        val now = System.currentTimeMillis()
        patch { s ->
            val next = s.knowledgeReads.filterNot { it.subjectId == subjectId && it.articleId == articleId }
            val source = entrySource.ifBlank { "科普中心" }
            s.copy(knowledgeReads = (listOf(KnowledgeRead(subjectId, articleId, title, source, now)) + next).take(50))
        }
    }

    fun latestKnowledgeRead(subjectId: String): KnowledgeRead? =
        _state.value.knowledgeReads.filter { it.subjectId == subjectId }.maxByOrNull { it.atMillis }

    @Synchronized
    fun recordReviewIntent(subjectId: String, pathwayId: String, key: String, label: String) {
        val now = System.currentTimeMillis()
        patch { s ->
            val instances = when (key) {
                "end" -> s.instances.map { instance ->
                    if (instance.subjectId == subjectId && instance.pathwayId == pathwayId && instance.status == "active") {
                        instance.copy(status = "completed")
                    } else {
                        instance
                    }
                }
                "pause" -> s.instances.map { instance ->
                    if (instance.subjectId == subjectId && instance.pathwayId == pathwayId && instance.status == "active") {
                        instance.copy(status = "paused")
                    } else {
                        instance
                    }
                }
                else -> s.instances
            }
            val cases = s.cases.map { c ->
                if (c.subjectId == subjectId) {
                    c.copy(
                        stage = when (key) {
                            "maintain" -> "维持跟踪"
                            "supplement" -> "基线观察"
                            "pause" -> c.stage.ifBlank { "调整观察" }
                            "end" -> "阶段完成"
                            else -> "调整观察"
                        },
                        status = when (key) {
                            "end" -> "completed"
                            "pause" -> "paused"
                            else -> c.status
                        },
                        pendingConfirmation = if (key == "adjust" || key == "simplify") "专业人员确认" else "",
                        nextActionText = when (key) {
                            "maintain" -> "进入下一观察窗口"
                            "supplement" -> "补齐基线资料"
                            "simplify" -> "等待方案简化确认"
                            "referral" -> "转专业判断"
                            "pause" -> "阶段暂停（≤7 天）"
                            "end" -> "输出阶段总结"
                            "adjust" -> "等待新版本确认"
                            else -> label
                        },
                        updatedAt = now,
                    )
                } else c
            }
            s.copy(
                cases = cases,
                instances = instances,
                reviewIntents = (listOf(ReviewIntent("ri-$now", subjectId, key, label, now)) + s.reviewIntents),
            )
        }
    }

    fun planChangeFor(subjectId: String, pathwayId: String? = null): PlanChange? =
        _state.value.planChanges
            .filter { it.subjectId == subjectId && (pathwayId == null || it.pathwayId == pathwayId) }
            .maxByOrNull { it.version }
}
