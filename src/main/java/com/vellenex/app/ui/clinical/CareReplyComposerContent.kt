/*
 * Packs the reply composer's state holders into one object that fits where Compose expects column
 * content, a function taking a ColumnScope, a Composer and a changed bitmask. Each call forwards
 * the captured fields to careReplyComposerContent, along with the arguments it receives.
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
 * Writes made through these holders are seen by every other piece of the screen that holds the
 * same references.
 */
public class CareReplyComposerContent(
    public val reply: MutableState<String>,
    public val scope: CoroutineScope,
    public val context: Context,
    public val subjectId: State<String>,
    public val thread: ClinicalApi.RemoteCareThread,
    public val threads: MutableState<List<ClinicalApi.RemoteCareThread>>,
    public val selectedId: MutableState<String>,
    public val loading: MutableState<Boolean>,
    public val unavailable: MutableState<Boolean>,
    public val error: MutableState<String>,
    public val sending: MutableState<Boolean>,
    public val notice: MutableState<String>,
    public val expanded: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The composer and changed values are passed through unchanged because the called content uses
     * them for its own recomposition tracking.
     */
    public override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        careReplyComposerContent(
            this.reply, this.scope, this.context, this.subjectId, this.thread, this.threads, this.selectedId,
            this.loading, this.unavailable, this.error, this.sending, this.notice, this.expanded, columnScope,
            composer, changed
        )
    }
}
