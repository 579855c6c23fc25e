/*
 * Turns a reply action on one care thread into a no-argument callback. It holds the coroutine
 * scope, context and the screen's reply, notice, loading, error, list, selection and sending
 * states until invoked.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalApi.RemoteCareThread
import kotlinx.coroutines.CoroutineScope

class CareMessageScreenLambda9(
    private val scope: CoroutineScope,
    private val reply: MutableState<String>,
    private val notice: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val context: Context,
    private val thread: RemoteCareThread,
    private val subjectId: State<String>,
    private val error: MutableState<String>,
    private val unavailable: MutableState<Boolean>,
    private val threads: MutableState<List<RemoteCareThread>>,
    private val selectedId: MutableState<String?>,
    private val sending: MutableState<Boolean>,
) : Function0<Unit> {
  /**
   * invoke is not composable and takes no arguments, so it can be called from an ordinary event
   * handler. Unlike the other wrappers it captures no refreshing state.
   */
  override fun invoke(): Unit = careMessageScreenContent9(
      scope = scope,
      reply = reply,
      notice = notice,
      loading = loading,
      context = context,
      thread = thread,
      subjectId = subjectId,
      error = error,
      unavailable = unavailable,
      threads = threads,
      selectedId = selectedId,
      sending = sending,
  )
}
