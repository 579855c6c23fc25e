/*
 * Records two consent purposes for the subject through ConsentStore, then moves stepState to
 * "subject" whether or not the server calls succeed. If either call fails, both purposes are
 * granted locally and a pending-sync entry is written to AccessLogStore.
 */
package com.vellenex.app.ui.main

import androidx.compose.runtime.MutableState

import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.privacy.AccessLogStore
import com.vellenex.app.data.privacy.ConsentStore

/** 隐私同意：服务端写入授权记录；弱网 → 本地暂存 + access_log 记录，不阻断主体入口。 */
internal suspend fun grantSubjectConsent(
    locator: ServiceLocator,
    sid: String,
    toast: (String) -> Unit,
    stepState: MutableState<String>,
) {
    val r1 = ConsentStore.set(locator.api, sid, "基础账号", true)
    val r2 = ConsentStore.set(locator.api, sid, "服务消息", true)
    // The second call still runs after a failed first one; only the first error found is kept.
    val err = r1.exceptionOrNull() ?: r2.exceptionOrNull()
    if (err == null) {
        stepState.value = "subject"
        toast("隐私目的已确认并记入授权记录，可后续在隐私中心逐项撤回")
    } else {
        ConsentStore.grantLocally(
            sid, listOf("基础账号", "服务消息"), true,
        )
        // 弱网：在本地授权各项目的，并记入待同步的访问日志。
        AccessLogStore.log(
            "本人", sid, "本人",
            "隐私目的待同步（网络暂不可用：${err.message?.take(40) ?: "网络不可用"}）",
            "账号本人操作",
            "本机暂代 · 待联网后与系统对齐",
            "login_success",
        )
        stepState.value = "subject"
        toast("网络暂不可用，已在本地确认隐私目的（待同步）；联网后将自动补交，可在隐私中心核对")
    }
}
