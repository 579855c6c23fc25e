/*
 * Holds everything the care thread detail view needs, including the send and refresh callbacks and
 * the status and notice holders, in one object usable as Compose column content. Each call
 * forwards the captured values, along with the ColumnScope, Composer and changed bitmask it
 * receives, to careThreadDetailContent.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.CoroutineScope

/**
 * The thread is a fixed value, while the state holders are shared with the rest of the screen, so
 * their updates reach this content.
 */
public class CareThreadDetailContent(
    public val context: Context,
    public val thread: ClinicalApi.RemoteCareThread,
    public val reply: MutableState<String>,
    public val onSend: Function0<Unit>,
    public val notice: MutableState<String>,
    public val error: MutableState<String>,
    public val status: MutableState<String>,
    public val onRefresh: Function0<Unit>,
    public val sending: MutableState<Boolean>,
    public val scope: CoroutineScope,
    public val subjectId: State<String>,
    public val threads: MutableState<List<ClinicalApi.RemoteCareThread>>,
    public val selectedId: MutableState<String>,
    public val loading: MutableState<Boolean>,
    public val unavailable: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * All fields and all three arguments are handed over in a fixed order that matches
     * careThreadDetailContent's parameter list.
     */
    public override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        careThreadDetailContent(
            this.context, this.thread, this.reply, this.onSend, this.notice, this.error, this.status, this.onRefresh,
            this.sending, this.scope, this.subjectId, this.threads, this.selectedId, this.loading, this.unavailable,
            columnScope, composer, changed
        )
    }
}
