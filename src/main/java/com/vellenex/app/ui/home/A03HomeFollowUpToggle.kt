/*
 * Flips a follow-up task's done state through ClinicalSync for the currently selected id, and
 * shows a toast when the sync fails.
 */
package com.vellenex.app.ui.home

import android.content.Context
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.medical.ClinicalFollowUp

internal suspend fun a03HomeFollowUpToggle(
    context: Context,
    task: ClinicalFollowUp,
    currentId: State<String>,
    toast: (String) -> Unit,
) {
    // Read once here so that the sync call uses the id that is current at the moment of the
    // toggle.
    val current = currentId.value
    ClinicalSync.setFollowUpDone(context, current, task.id, !task.done)
        .onFailure {
            // Falls back to a fixed network-error text when the failure carries no message.
            toast("随访任务未同步：${it.message ?: "网络异常"}")
        }
}
