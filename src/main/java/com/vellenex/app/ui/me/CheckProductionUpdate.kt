/*
 * Asks ProductionApi.checkVersion about the hard-coded code 187, stores any returned info for the
 * UI, toasts when already current or on error, then clears the checking flag.
 */
package com.vellenex.app.ui.me

import androidx.compose.runtime.MutableState
import com.vellenex.app.api.ProductionApi

/**
 * 检查更新：以当前 versionCode 调 checkVersion，结果写进 [versionInfo]；已是最新才提示；
 * 失败 toast；最后恢复 checking。
 */
suspend fun checkProductionUpdate(
    toast: (String) -> Unit,
    versionInfo: MutableState<ProductionApi.VersionInfo?>,
    versionChecking: MutableState<Boolean>,
) {
    ProductionApi.checkVersion(187)
        .onSuccess { info ->
            versionInfo.value = info
            if (!info.hasUpdate(187)) toast("已是最新版本 v1.0.186")
        }
        .onFailure { e -> toast(e.message ?: "检查更新失败，请稍后再试") }
    // Reached after either branch.
    versionChecking.value = false
}
