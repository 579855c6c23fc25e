/*
 * Acknowledges one remote plan change through ClinicalApi, using the id currently held in the
 * State. On success it logs an analytics event, swaps the returned change into the shared list and
 * shows a confirmation toast. On failure it shows an error toast with the exception message, or a
 * fallback text when the message is null.
 */
package com.vellenex.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalApi.RemotePlanChange

internal suspend fun ackRemotePlanChange(
    context: Context,
    change: RemotePlanChange,
    currentId: State<String>,
    toast: (String) -> Unit,
    remoteChanges: MutableState<List<RemotePlanChange>>
) {
    val result: Result<RemotePlanChange> = ClinicalApi.ackPlanChange(context, currentId.value, change.changeId)
    if (result.isSuccess) {
        val acked: RemotePlanChange = result.getOrThrow()
        FsAnalytics.track("plan_change_ack", mapOf("change_id" to acked.changeId))
        // Replace the acknowledged change in place, keeping the list order.
        val updated: ArrayList<RemotePlanChange> = ArrayList()
        for (existing in remoteChanges.value) {
            if (existing.changeId == acked.changeId) {
                updated.add(acked)
            } else {
                updated.add(existing)
            }
        }
        // Assigning a fresh list, rather than mutating the old one, is what makes the MutableState
        // notify its readers.
        remoteChanges.value = updated
        toast("已确认阅读；医师端可见回执")
    }
    result.onFailure { toast("确认失败：${it.message ?: "请稍后重试"}") }
}
