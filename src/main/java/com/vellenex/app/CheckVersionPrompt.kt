/*
 * Silently asks the production API for the latest version and stores an update only when it is
 * newer and not yet prompted.
 */
package com.vellenex.app

import androidx.compose.runtime.MutableState

import com.vellenex.app.api.ProductionApi

/**
 * 检查正式版线上版本。
 *
 * 静默检测：仅在有更高版本且该版本尚未提示过时才记录待提示的更新。
 */
internal suspend fun checkVersionPrompt(
    promptedCode: MutableState<Int>,
    productionUpdate: MutableState<ProductionApi.VersionInfo?>
) {
    val result = ProductionApi.checkVersion(BuildConfig.VERSION_CODE)
    result.onSuccess { info ->
        if (info.hasUpdate(BuildConfig.VERSION_CODE) && info.latestCode != promptedCode.value) {
            promptedCode.value = info.latestCode
            productionUpdate.value = info
        }
    }
}
