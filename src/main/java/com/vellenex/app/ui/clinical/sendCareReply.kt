/*
 * Sends the trimmed reply text for one care thread and reports the outcome through the notice
 * state. On success it also clears the draft and quietly reloads the thread list.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalApi.RemoteCareThread
import kotlinx.coroutines.CoroutineScope

internal suspend fun sendCareReply(
  context: Context,
  thread: RemoteCareThread,
  subjectId: State<String>,
  reply: MutableState<String>,
  notice: MutableState<String?>,
  scope: CoroutineScope,
  loading: MutableState<Boolean>,
  error: MutableState<String?>,
  unavailable: MutableState<Boolean>,
  threads: MutableState<List<RemoteCareThread>>,
  selectedId: MutableState<String?>,
  sending: MutableState<Boolean>,
) {
  // Leading and trailing whitespace is trimmed, so a draft of "  ok " is sent as "ok".
  val result = ClinicalApi.replyCareThread(context, subjectId.value, thread.threadId, reply.value.trim())
  result
    .onSuccess {
      FsAnalytics.track("care_message_send", mapOf("thread_id" to thread.threadId))
      // The draft is cleared only on success, so a failed send keeps the text for another attempt.
      reply.value = ""
      notice.value = "已发送，医师端将看到这条回复"
      // The list is reloaded only after a successful send, with the loading indicator hidden.
      loadCareThreads(
        scope = scope,
        loading = loading,
        error = error,
        unavailable = unavailable,
        context = context,
        subjectId = subjectId,
        threads = threads,
        selectedId = selectedId,
        showLoading = false,
      )
    }
    .onFailure { notice.value = "发送失败：${it.message ?: "请稍后重试"}" }
  // This runs after either outcome, so the sending flag is cleared once the result has been
  // handled.
  sending.value = false
}
