/*
 * Counts sync successes and failures in atomic counters and sends them to the API as an SDK
 * heartbeat with a derived status, at most once per ten-minute window. Callers record each outcome
 * with onSyncSuccess or onSyncFailure. reportIfDue launches an IO job that empties both counters
 * and posts what they held.
 */
package com.vellenex.app.domain

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.SdkHeartbeatRequest
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SdkHeartbeatReporter(
    private val api: VellenexApi,
    private val scope: CoroutineScope,
) {

    private val okCount = AtomicInteger(0)
    private val failCount = AtomicInteger(0)
    /**
     * Starts at zero, so the first call to reportIfDue is never held back by the interval.
     */
    private var lastReportMillis = 0L

    companion object {
        private const val REPORT_INTERVAL_MS = 10 * 60 * 1000L
    }

    fun onSyncSuccess(): Int {
        return okCount.incrementAndGet()
    }

    fun onSyncFailure(): Int {
        return failCount.incrementAndGet()
    }

    fun reportIfDue(sdkName: String, sdkVersion: String, forcedStatus: String? = null): Job {
        return scope.launch(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // A forced status does not skip this window check.
            if (now - lastReportMillis < REPORT_INTERVAL_MS) return@launch

            // getAndSet empties each counter, so the next report counts only syncs that happen
            // after this one.
            val success = okCount.getAndSet(0)
            val failure = failCount.getAndSet(0)
            val total = success + failure
            if (total == 0 && forcedStatus == null) return@launch

            lastReportMillis = now

            // For example, 3 successes and 1 failure give "degraded" and a success rate of 0.75.
            val status = forcedStatus ?: when {
                failure == 0 -> "ok"
                success == 0 -> "down"
                else -> "degraded"
            }

            // Any exception from the request or from unwrap stays inside this job.
            runCatching {
                val metrics = mapOf(
                    "sync_success" to success,
                    "sync_failure" to failure,
                    "sync_success_rate" to if (total == 0) 0.0 else success.toDouble() / total,
                )
                val response = api.sdkHeartbeat(
                    SdkHeartbeatRequest(
                        sdkName = sdkName,
                        sdkVersion = sdkVersion,
                        platform = "android",
                        metrics = metrics,
                        status = status,
                    ),
                )
                ApiClient.unwrap(response)
            }
        }
    }
}
