/*
 * Packages the care-thread content for a column as a callable object whose shape matches a Compose
 * content lambda on a ColumnScope receiver. It holds the selection, loading, error, availability,
 * thread list, reply, notice, sending and refreshing states, and forwards all of them, plus the
 * runtime's scope, composer and change flags, to careMessageScreenContent17.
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
 * Every state holder is shared by reference with the creating screen, not copied, so selecting a
 * thread or toggling sending inside the content updates the screen directly.
 */
class CareMessageScreenLambda17(
    private val selectedId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val subjectId: State<String>,
    private val thread: RemoteCareThread,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val unavailable: MutableState<Boolean>,
    private val threads: MutableState<List<RemoteCareThread>>,
    private val reply: MutableState<String>,
    private val notice: MutableState<String>,
    private val sending: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
) : Function3<ColumnScope, Composer?, Int, Unit> {
  override fun invoke(
      columnScope: ColumnScope,
      composer: Composer?,
      changed: Int,
  ): Unit {
    // This call adds nothing of its own; any change to what the column shows belongs in
    // careMessageScreenContent17.
    careMessageScreenContent17(
        selectedId = selectedId,
        scope = scope,
        context = context,
        subjectId = subjectId,
        thread = thread,
        loading = loading,
        error = error,
        unavailable = unavailable,
        threads = threads,
        reply = reply,
        notice = notice,
        sending = sending,
        refreshing = refreshing,
        columnScope = columnScope,
        composer = composer,
        changed = changed,
    )
  }
}
