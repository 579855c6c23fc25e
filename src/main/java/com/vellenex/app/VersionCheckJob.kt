package com.vellenex.app

import androidx.compose.runtime.MutableState
import com.vellenex.app.api.ProductionApi

private class VersionCheckJob(
    private val promptedCode: MutableState<Int>,
    private val productionUpdate: MutableState<ProductionApi.VersionInfo?>,
) {
    /**
     * 187 is passed to both checkVersion and hasUpdate, so both must change together. A failed
     * check leaves both states untouched.
     */
    suspend fun run() {
        // One-shot check; each newer release code is offered only once.
        ProductionApi.checkVersion(187).onSuccess { info ->
            if (
                info.hasUpdate(187) &&
                info.latestCode != promptedCode.value
            ) {
                // The code is recorded before the update is published.
                promptedCode.value = info.latestCode
                productionUpdate.value = info
            }
        }
    }
}
