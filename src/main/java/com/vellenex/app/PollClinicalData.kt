/*
 * Polls every 30 seconds while a token is present, refreshing clinical data, clinical events and
 * notifications for the current subject in turn.
 */
package com.vellenex.app

import androidx.compose.runtime.State

import com.vellenex.app.api.ProductionApi
import com.vellenex.app.data.clinical.ClinicalEventStore
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.support.NotificationStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private const val POLL_INTERVAL_MS = 30_000L

/**
 * 主动拉取临床数据的轮询协程（需已登录）。
 *
 * 每隔 [POLL_INTERVAL_MS] ms（30 秒）同步一次：
 *  - 临床数据 → [ClinicalSync]
 *  - 转诊 / 报告 → [ClinicalEventStore]
 *  - 系统通知 → NotificationStore
 *
 * 随所在协程取消而停止。
 */
internal suspend fun CoroutineScope.pollClinicalData(
    activity: MainActivity,
    locator: ServiceLocator,
    subjectId: State<String>
) {
    while (true) {
        // Without a token the cycle is skipped but the loop keeps waiting, so polling resumes
        // after login.
        if (ProductionApi.token(activity) != null) {
            // The subject id is read on each pass, so a change takes effect on the next cycle.
            ClinicalSync.refresh(activity, subjectId.value)
            ClinicalEventStore.refresh(activity, subjectId.value, this)
            NotificationStore.refresh(locator.api, subjectId.value, this)
        }
        delay(POLL_INTERVAL_MS)
    }
}
