/*
 * Polls every 30 seconds for as long as the calling coroutine runs. Whenever a production token
 * exists, it refreshes clinical sync, clinical events and notifications for the current subject.
 * The subject is read from the State on each call, so a change applies on the next pass.
 */
package com.vellenex.app

import androidx.compose.runtime.State
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.data.clinical.ClinicalEventStore
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.support.NotificationStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class ClinicalRefreshLoop(
    private val activity: MainActivity,
    private val locator: ServiceLocator,
    private val subjectId: State<String>,
) {
    suspend fun run(scope: CoroutineScope) {
        while (true) {
            if (ProductionApi.token(activity) != null) {
                ClinicalSync.refresh(
                    activity,
                    subjectId.value,
                )
                ClinicalEventStore.refresh(
                    activity,
                    subjectId.value,
                    scope,
                )
                NotificationStore.refresh(
                    locator.api,
                    subjectId.value,
                    scope,
                )
            }
            // The wait also runs when there is no token, and cancelling the coroutine ends the
            // loop here.
            delay(30_000L)
        }
    }
}
