/*
 * Uploads locally cached samples to the backend in batches and keeps failed ones queued for later
 * retries. onSamplesCached and startRetryLoop both launch flush on the IO dispatcher, and a mutex
 * runs flushes one at a time. Each flush reads up to 500 pending samples from the store, converts
 * them to DTOs, sends them with the batch id as idempotency key, and marks the sample ids
 * acknowledged in the reply as uploaded. The outcome is published through lastError, and the
 * pending count through pendingCount.
 */
package com.vellenex.app.domain

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.BatchObservationRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.ObservationDto
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 把 Room 里的原始样本缓存分批上报到 VELLENEX 后端，并承担「断网本地暂存队列、网络恢复后自动补传」。
 *
 * 可靠性：
 * - [ObservationDto.sourceSampleId] 使重复上传可按样本幂等去重；
 *   服务端回执里 `created`/`deduplicated` 都算已收妥，可以标记成功。
 * - 上次失败的批次保留在本地，[startRetryLoop] 循环或下一次采样入库后会自动补传。
 * - 服务端 `rejected`（质量校验未通过）仍是“确认收到”，同样要从本地清掉，但错误
 *   展示为质量提示。
 */
class ObservationUploader(
    private val api: VellenexApi,
    private val store: SampleStore,
    private val scope: CoroutineScope,
    /** 样本自身 subjectId 为空时使用的 subjectId。 */
    private val subjectProvider: () -> String?
) {

    /**
     * Only the retry loop writes this count, once after each flush attempt.
     */
    private val _pendingCount = MutableStateFlow(0)
    val pendingCount: StateFlow<Int> = _pendingCount

    /** 最近一次上报的问题提示；null 表示无问题。 */
    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError

    /** 一次只传一批：并发触发时依次排队，各取当时仍未上报的样本，不重复发送同一批。 */
    private val flushLock = Mutex()

    /** 采样入库后立即触发一次补传（也会顺带把断网期间积压的一并带走）。 */
    fun onSamplesCached(): Job = scope.launch(Dispatchers.IO) { flush() }

    /**
     * 后台重试循环：周期性尝试上报积压队列，并刷新“待传条数”。
     * 一次失败不丢数据，下次继续。
     */
    fun startRetryLoop(intervalMs: Long = 60_000): Job = scope.launch(Dispatchers.IO) {
        // Runs until the launched job is cancelled; each pass attempts one flush, then sleeps.
        while (isActive) {
            flush()
            // Read after flush so the count reflects samples just marked uploaded.
            _pendingCount.value = store.pendingCount()
            delay(intervalMs)
        }
    }

    /** 上报一批（最多 500 条）未传样本。失败时保留在本地待下次补传。 */
    suspend fun flush(): Unit = flushLock.withLock {
        // Takes at most BATCH_MAX samples, so a backlog of 1200 drains as 500, 500, then 200 over
        // three flushes.
        val pending = store.pending(BATCH_MAX)
        // An empty queue sends no request and leaves lastError as it was.
        if (pending.isEmpty()) return

        // The same first sample on the same local day yields the same id, so resending an
        // unchanged batch reuses the idempotency key.
        val batchId = "batch-${pending.first().sourceSampleId}-${LocalDate.now()}"

        // Any exception here, including one from markUploaded, keeps the samples queued and
        // reports the exception message.
        try {
            val observations = pending.map { it.toDto() }
            val resp = ApiClient.unwrap(
                api.batchObservations(
                    BatchObservationRequest(observations, batchId),
                    idempotencyKey = batchId
                )
            )
            // created / deduplicated / rejected 都是“服务端已妥善收到”，可从本地清除
            val acked = resp.results.filter {
                // Only ids listed in the response are marked; samples missing from results stay
                // pending.
                it.result == "created" || it.result == "deduplicated"
            }.map { it.sourceSampleId }
            val rejected = resp.results.filter { it.result == "rejected" }
                .map { it.sourceSampleId }
            store.markUploaded(acked + rejected)

            // Cleared first, then replaced by a quality notice when the server's rejected count is
            // above zero.
            _lastError.value = null
            if (resp.rejected > 0) {
                _lastError.value = "本批 ${resp.rejected} 条被服务端质量要求拒绝（保留原值与质量标注）"
            }
        } catch (e: Exception) {
            // 保留在队列里，下次触发（下一次采样、重试循环等）继续补传；不丢数据
            _lastError.value = "上报暂存中（恢复在线后自动补传）: ${e.message}"
        }
    }

    // 样本自身 subjectId 为空时改用 subjectProvider 提供的值。
    private fun SampleEntity.toDto() = ObservationDto(
        sourceSampleId = sourceSampleId,
        subjectId = subjectId.ifBlank { subjectProvider().orEmpty() },
        observedAt = Instant.ofEpochMilli(observedAtMillis)
            .atOffset(ZoneOffset.UTC)
            .format(ISO_FMT),
        sourceTimezone = ZoneId.systemDefault().id,
        sourceType = "device",
        metric = metricCode,
        normalizedValue = value.toString(),
        unitCode = unitOf(metricCode),
        qualityCode = qualityCode,
        vendorDerived = vendorDerived,
        algorithmVersion = algorithmVersion
    )

    /** 指标单位由本地注册表决定，未知指标为 "unknown"。 */
    private fun unitOf(metricCode: String): String =
        Metric.of(metricCode)?.unitCode ?: "unknown"

    companion object {
        private const val BATCH_MAX = 500
        /**
         * With a UTC offset this format writes the instant with a "Z" suffix.
         */
        private val ISO_FMT = DateTimeFormatter.ISO_OFFSET_DATE_TIME
    }
}
