package com.vellenex.app

import androidx.compose.runtime.MutableState
import com.vellenex.app.api.ProductionApi

private class VersionCheckJob(
    private val promptedCode: MutableState<Int>,
    private val productionUpdate: MutableState<ProductionApi.VersionInfo?>,
) {
    /**
     * BuildConfig.VERSION_CODE is passed to both checkVersion and hasUpdate. A failed check leaves
     * both states untouched.
     */
    suspend fun run() {
        // One-shot check; each newer release code is offered only once.
        ProductionApi.checkVersion(BuildConfig.VERSION_CODE).onSuccess { info ->
            if (
                info.hasUpdate(BuildConfig.VERSION_CODE) &&
                info.latestCode != promptedCode.value
            ) {
                // The code is recorded before the update is published.
                promptedCode.value = info.latestCode
                productionUpdate.value = info
            }
        }
    }
}
