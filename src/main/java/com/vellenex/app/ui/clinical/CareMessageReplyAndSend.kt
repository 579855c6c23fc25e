/*
 * Sends a reply to a care thread and writes the outcome into the caller's shared state holders. On
 * success it records an analytics event, clears the draft, shows a confirmation notice and reloads
 * the thread list. On failure it shows the exception message, or a generic retry hint when that
 * message is null.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.CoroutineScope

public suspend fun sendCareMessageReply(
    context: Context,
    thread: ClinicalApi.RemoteCareThread,
    subjectId: State<String>,
    reply: MutableState<String>,
    notice: MutableState<String>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    unavailable: MutableState<Boolean>,
    threads: MutableState<List<ClinicalApi.RemoteCareThread>>,
    selectedId: MutableState<String>,
    sending: MutableState<Boolean>
) {
    // Only the trimmed text is sent, but the draft itself is left untouched here, so a failed send
    // keeps the text for another try.
    val sent: Result<ClinicalApi.RemoteCareMessage?> = ClinicalApi.replyCareThread(
        context, subjectId.value, thread.threadId, reply.value.trim()
    )
    if (sent.isSuccess) {
        FsAnalytics.track("care_message_send", mapOf("thread_id" to thread.threadId))
        reply.value = ""
        notice.value = "已发送，医师端将看到这条回复"
        // The draft is cleared and the notice is set before the reload starts.
        careMessageScreenLoad(scope, loading, error, unavailable, context, subjectId, threads, selectedId, false)
    }
    val it: Throwable? = sent.exceptionOrNull()
    if (it != null) {
        // If the exception message is null, the notice falls back to a generic retry hint.
        notice.value = "发送失败：${it.message ?: "请稍后重试"}"
    }
    // The sending flag is cleared whether the reply went out or not.
    sending.value = false
}
