package com.vellenex.app.ui.home

import android.content.Context
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.medical.ClinicalFollowUp

/** Toggles the follow-up task's done state through [ClinicalSync] and toasts when it fails. */
internal suspend fun syncFollowUpTask(
    context: Context,
    currentId: State<String>,
    task: ClinicalFollowUp,
    toast: (String) -> Unit,
) {
    // Sends the opposite of task.done; a failure only shows a toast, falling back to a
    // network-error text when the exception has no message.
    ClinicalSync.setFollowUpDone(context, currentId.value, task.id, !task.done)
        .onFailure { toast("随访任务未同步：${it.message ?: "网络异常"}") }
}
