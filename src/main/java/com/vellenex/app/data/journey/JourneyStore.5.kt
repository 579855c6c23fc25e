package com.vellenex.app.data.journey

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.ExecuteTaskRequest
import com.vellenex.app.api.VellenexApi
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean

object JourneyStore {
    // The store does nothing while these are absent.
    @Volatile internal var journeyDao: JourneyDao? = null
    @Volatile private var serverApi: VellenexApi? = null

    internal val gson = Gson()
    private val outboxFlushing = AtomicBoolean(false)

    internal suspend fun flushTaskOutbox() {
        val api = serverApi ?: return
        val dao = journeyDao ?: return
        // Only one flush runs at a time; a concurrent caller returns at once instead of waiting.
        if (!outboxFlushing.compareAndSet(false, true)) return
        val accountId = currentAccountId()
        val affectedSubjects = linkedSetOf<String>()
        try {
            dao.activeOutbox(accountId).forEach { entry ->
                if (currentAccountId() != accountId) return@forEach
                // Skip the entry unless exactly one row was marked sending.
                val leased = dao.markOutboxSending(entry.operationId, System.currentTimeMillis()) == 1
                if (!leased) return@forEach
                val request = runCatching { gson.fromJson(entry.requestJson, ExecuteTaskRequest::class.java) }.getOrNull()
                // Unreadable JSON, or a request whose subject or execution id differs from the
                // entry, is marked as a conflict and not retried.
                if (request == null || request.subjectId != entry.subjectId || request.executionId != entry.operationId) {
                    dao.markOutboxConflict(entry.operationId, "待传请求内容或主体不一致", System.currentTimeMillis())
                    return@forEach
                }
                try {
                    val response = api.executeJourneyTask(entry.taskId, request, entry.operationId)
                    ApiClient.unwrap(response)
                    dao.deleteOutbox(entry.operationId)
                    affectedSubjects += entry.subjectId
                } catch (t: Throwable) {
                    val code = (t as? ApiError)?.code
                    // Unknown errors, server errors, throttling and empty replies stay queued for a retry.
                    val recoverable = code == null || code.startsWith("HTTP_5") || code == "HTTP_429" || code.startsWith("EMPTY_")
                    val message = (t as? ApiError)?.message ?: t.message ?: "网络请求失败"
                    if (recoverable) {
                        dao.markOutboxPending(entry.operationId, message, System.currentTimeMillis())
                    } else {
                        dao.markOutboxConflict(entry.operationId, "$code: $message", System.currentTimeMillis())
                    }
                }
            }
        } finally {
            // Cleared even when the loop throws, so later flushes are not blocked.
            outboxFlushing.set(false)
        }
        // Each subject syncs once, after the flag is released, and only if the account is
        // unchanged; sync failures are ignored.
        affectedSubjects.forEach { subject ->
            if (currentAccountId() == accountId) runCatching { syncFromServer(subject) }
        }
    }
}
