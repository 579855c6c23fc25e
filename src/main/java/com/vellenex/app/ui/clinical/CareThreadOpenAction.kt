/*
 * Turns the state needed to open one care thread into a no-argument callback usable wherever a
 * function returning Unit is expected. Each invocation calls openCareThread with the captured
 * scope, thread, subject id and shared state holders.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.CoroutineScope

/**
 * A new instance captures one specific thread, so each thread needs its own action object.
 */
public class CareThreadOpenAction(
    public val scope: CoroutineScope,
    public val loading: MutableState<Boolean>,
    public val error: MutableState<String>,
    public val unavailable: MutableState<Boolean>,
    public val context: Context,
    public val thread: ClinicalApi.RemoteCareThread,
    public val subjectId: State<String>,
    public val threads: MutableState<List<ClinicalApi.RemoteCareThread>>,
    public val selectedId: MutableState<String>,
    public val sending: MutableState<Boolean>,
    public val notice: MutableState<String>,
    public val expanded: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * This call does not suspend; any asynchronous work happens inside openCareThread, which
     * receives the captured coroutine scope.
     */
    public override fun invoke() {
        openCareThread(
            this.scope, this.loading, this.error, this.unavailable, this.context, this.thread, this.subjectId,
            this.threads, this.selectedId, this.sending, this.notice, this.expanded
        )
    }
}
