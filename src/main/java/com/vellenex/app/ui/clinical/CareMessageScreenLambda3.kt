/*
 * Captures one care thread, the reply and notice states, the list and selection states, and an
 * onDone callback, then exposes them as Compose column content. Each invocation passes all of
 * them, together with the column scope, composer and change flags, to careMessageScreenContent3,
 * which is where the behaviour lives.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalApi.RemoteCareThread
import kotlinx.coroutines.CoroutineScope

/**
 * This is the only wrapper here that carries an onDone callback, so it is the one place a
 * finishing action can reach the content. The MutableState fields are the screen's own instances,
 * which lets the content change sending, refreshing or the selected id in place.
 */
class CareMessageScreenLambda3(
    private val thread: RemoteCareThread,
    private val reply: MutableState<String>,
    private val onDone: () -> Unit,
    private val notice: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val context: Context,
    private val unavailable: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val subjectId: State<String>,
    private val threads: MutableState<List<RemoteCareThread>>,
    private val selectedId: MutableState<String?>,
    private val sending: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
) : Function3<ColumnScope, Composer?, Int, Unit> {
  override fun invoke(
      columnScope: ColumnScope,
      composer: Composer?,
      changed: Int,
  ): Unit {
    // The arguments are passed by name, so their order here has no effect. The captured values
    // stay fixed for the life of this object, and only the three Compose parameters change between
    // calls.
    careMessageScreenContent3(
        thread = thread,
        reply = reply,
        onDone = onDone,
        notice = notice,
        loading = loading,
        error = error,
        context = context,
        unavailable = unavailable,
        scope = scope,
        subjectId = subjectId,
        threads = threads,
        selectedId = selectedId,
        sending = sending,
        refreshing = refreshing,
        columnScope = columnScope,
        composer = composer,
        changed = changed,
    )
  }
}
