/*
 * Marks a care thread as read on the server, then reloads the thread list without showing the
 * loading indicator.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalApi.RemoteCareThread
import kotlinx.coroutines.CoroutineScope

internal suspend fun markCareThreadReadAndLoad(
  context: Context,
  thread: RemoteCareThread,
  subjectId: State<String>,
  scope: CoroutineScope,
  loading: MutableState<Boolean>,
  error: MutableState<String?>,
  unavailable: MutableState<Boolean>,
  threads: MutableState<List<RemoteCareThread>>,
  selectedId: MutableState<String?>,
) {
  // The result of this call is not checked, so the reload below runs whether or not marking
  // succeeded.
  ClinicalApi.markCareThreadRead(context, subjectId.value, thread.threadId)
  // showLoading = false refreshes the list quietly, so an already visible list is not covered by a
  // loading state.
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
