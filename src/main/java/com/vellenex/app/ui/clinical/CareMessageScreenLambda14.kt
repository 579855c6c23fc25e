/*
 * Wraps a column's composable content as an object that captures the reply text, one care thread
 * and the screen's shared state. When Compose invokes it, it passes each captured value unchanged
 * to careMessageScreenContent14, together with the column scope, composer and change flags the
 * runtime supplies.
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
 * The properties are set once and never reassigned. Each MutableState is the same instance its
 * creator holds, so writes made during the content call are visible to the rest of the screen.
 */
class CareMessageScreenLambda14(
    private val reply: MutableState<String>,
    private val thread: RemoteCareThread,
    private val notice: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val subjectId: State<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val unavailable: MutableState<Boolean>,
    private val threads: MutableState<List<RemoteCareThread>>,
) : Function3<ColumnScope, Composer?, Int, Unit> {
  override fun invoke(
      columnScope: ColumnScope,
      composer: Composer?,
      changed: Int,
  ): Unit {
    // Only columnScope, composer and changed come from the caller; every other argument is a
    // captured field, so the content always sees the state from construction time.
    careMessageScreenContent14(
        reply = reply,
        thread = thread,
        notice = notice,
        scope = scope,
        context = context,
        subjectId = subjectId,
        loading = loading,
        error = error,
        unavailable = unavailable,
        threads = threads,
        columnScope = columnScope,
        composer = composer,
        changed = changed,
    )
  }
}
