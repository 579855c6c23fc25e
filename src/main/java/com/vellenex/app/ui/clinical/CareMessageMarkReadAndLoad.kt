/*
 * Marks one care thread as read on the server for the current subject id, then reloads the thread
 * list through careMessageScreenLoad, using the caller's shared state holders.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.CoroutineScope

public suspend fun markCareThreadReadAndLoad(
    context: Context,
    thread: ClinicalApi.RemoteCareThread,
    subjectId: State<String>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    unavailable: MutableState<Boolean>,
    threads: MutableState<List<ClinicalApi.RemoteCareThread>>,
    selectedId: MutableState<String>
) {
    // The result is ignored; the list is reloaded either way.
    ClinicalApi.markCareThreadRead(context, subjectId.value, thread.threadId)
    // This suspend function runs the reload only after the mark-read call has returned, so the
    // refreshed list can reflect the new read state.
    careMessageScreenLoad(scope, loading, error, unavailable, context, subjectId, threads, selectedId, false)
}
