/*
 * Saves the current subject's consent for overnight collection on this device through
 * ConsentStore, and shows a toast only when that call fails.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.privacy.ConsentStore

/** 记录设备夜间数据采集授权，同步失败时提示。 */
internal suspend fun checkConsent(locator: ServiceLocator, target: Discoverable, currentSubjectId: State<String>, toast: (String) -> Unit) {
    ConsentStore.set(locator.api, currentSubjectId.value, "设备夜间数据采集（${target.name}）", true).onFailure {
        // A null exception message falls back to a fixed network-unavailable notice.
        toast("采集授权未同步到系统：${it.message ?: "网络暂不可用"}")
    }
}
