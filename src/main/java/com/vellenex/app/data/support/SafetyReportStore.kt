/*
 * Keeps the latest list of safety reports for one subject and whether the last server call
 * succeeded, both exposed as read-only StateFlows. refresh loads a subject's reports on the
 * caller's scope, and submit puts the server's copy of a new report at the top of the list. A
 * generation counter lets only the newest refresh write results. loadedSubjectId records whose
 * reports the list holds.
 */
package com.vellenex.app.data.support

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.CreateSafetyReportRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.SafetyReportDto
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object SafetyReportStore {
    private val _items: MutableStateFlow<List<SafetyReportDto>> = MutableStateFlow(emptyList())
    val items: StateFlow<List<SafetyReportDto>> = _items.asStateFlow()
    private val _reachable: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val reachable: StateFlow<Boolean> = _reachable.asStateFlow()
    /**
     * Each accepted refresh call increments this, and a response whose captured generation no
     * longer matches is dropped, so a slow earlier request cannot overwrite a newer one.
     */
    private val refreshGeneration = AtomicLong(0)
    @Volatile
    private var loadedSubjectId: String? = null

    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        // A blank id returns before the counter moves, so a refresh already in flight still counts
        // as the latest.
        if (subjectId.isBlank()) return
        val generation = refreshGeneration.incrementAndGet()
        scope.launch {
            runCatching { ApiClient.unwrap(api.safetyReports(subjectId)) }
                .onSuccess {
                    if (refreshGeneration.get() != generation) return@onSuccess
                    _items.value = it.items
                    loadedSubjectId = subjectId
                    _reachable.value = true
                }
                .onFailure {
                    if (refreshGeneration.get() != generation) return@onFailure
                    // On failure, reports already loaded for this same subject stay visible. For
                    // another subject the list is cleared: if A is loaded and a refresh for B
                    // fails, the list empties rather than showing A's reports under B.
                    if (loadedSubjectId != subjectId) {
                        _items.value = emptyList()
                        loadedSubjectId = null
                    }
                    _reachable.value = false
                }
        }
    }

    suspend fun submit(api: VellenexApi, request: CreateSafetyReportRequest): Result<SafetyReportDto> {
        return runCatching {
            // Built inside each call, so every submit, including a retry, sends a new key.
            val idempotencyKey = "safety-${System.currentTimeMillis()}-${UUID.randomUUID().toString().take(8)}"
            val report = ApiClient.unwrap(api.createSafetyReport(request, idempotencyKey))
            // New report goes first; an older copy with the same id is dropped
            _items.value = listOf(report) + _items.value.filterNot { it.reportId == report.reportId }
            _reachable.value = true
            report
        }
    }

    /**
     * Known codes get fixed labels, and any other value is returned unchanged.
     */
    fun statusLabel(status: String): String = when (status) {
        "reported" -> "已上报"
        "reviewing" -> "专业处理中"
        "closed" -> "已循环"
        else -> status
    }

    fun severityLabel(severity: String): String = when (severity) {
        "mild" -> "轻微"
        "moderate" -> "中等"
        "severe" -> "严重"
        else -> severity
    }
}
