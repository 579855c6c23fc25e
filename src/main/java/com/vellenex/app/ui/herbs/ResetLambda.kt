/*
 * A no-argument callback object that holds a snapshot list and five state holders, four of them
 * typed Any?, and passes them to reset on each invoke.
 */
package com.vellenex.app.ui.herbs

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class ResetLambda(
    private val history: SnapshotStateList<Any?>,
    private val pharmaEntry: MutableState<Any?>,
    private val archiveEntry: MutableState<Any?>,
    private val clearHistoryOpen: MutableState<Any?>,
    private val photo: MutableState<Uri?>,
    private val busy: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * The argument order must follow reset's parameters, and history is a SnapshotStateList, not a
     * MutableState.
     */
    override fun invoke() {
        reset(
            history,
            pharmaEntry,
            archiveEntry,
            clearHistoryOpen,
            photo,
            busy,
        )
    }
}
