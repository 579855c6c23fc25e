/*
 * Posts a trimmed reply through the clinical API, then reports back only through the caller's
 * callbacks: on success it swaps in an updated thread list and clears the draft, and in every case
 * it ends by clearing the sending flag.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import com.vellenex.app.data.clinical.ClinicalApi

/** Sends a reply on the care thread and, on success, appends the returned message to that thread. */
internal suspend fun sendCareReply(
    context: Context,
    subjectId: String,
    careThread: ClinicalApi.RemoteCareThread,
    careReply: String,
    onCareSendingChange: (Boolean) -> Unit,
    onCareThreadsChange: (List<ClinicalApi.RemoteCareThread>) -> Unit,
    careThreads: List<ClinicalApi.RemoteCareThread>,
    onCareReplyChange: (String) -> Unit,
    toast: (String) -> Unit,
) {
    ClinicalApi.replyCareThread(
        context,
        subjectId,
        careThread.threadId,
        careReply.trim(),
    ).onSuccess { message ->
        onCareThreadsChange(
            careThreads.map { thread ->
                if (thread.threadId == careThread.threadId) {
                    // Only the thread with the matching id gets the new message at its end; the
                    // list comes from the passed-in snapshot.
                    thread.copy(messages = thread.messages + message)
                } else {
                    thread
                }
            },
        )
        // The draft is cleared only on success, so a failed reply stays editable.
        onCareReplyChange("")
        toast("回复已发送，医师可在照护线程查看")
    }.onFailure { error ->
        toast("发送失败：${error.message ?: "请稍后重试"}")
    }
    // Runs after either branch; this function never sets the flag to true.
    onCareSendingChange(false)
}
