/*
 * Wraps the state one care thread list entry needs into an object that Compose can invoke as
 * column content. Each call passes the captured values, along with its ColumnScope, Composer and
 * changed arguments, to careThreadListContent.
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
 * The thread is fixed per instance, while the notice, error, loading and selection holders are
 * shared with the rest of the screen.
 */
public class CareThreadListContent(
    public val notice: MutableState<String>,
    public val thread: ClinicalApi.RemoteCareThread,
    public val error: MutableState<String>,
    public val scope: CoroutineScope,
    public val context: Context,
    public val subjectId: State<String>,
    public val threads: MutableState<List<ClinicalApi.RemoteCareThread>>,
    public val selectedId: MutableState<String>,
    public val loading: MutableState<Boolean>,
    public val unavailable: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * This only delegates, so any change to careThreadListContent's parameters must be mirrored in
     * this argument list.
     */
    public override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        careThreadListContent(
            this.notice, this.thread, this.error, this.scope, this.context, this.subjectId, this.threads,
            this.selectedId, this.loading, this.unavailable, columnScope, composer, changed
        )
    }
}
