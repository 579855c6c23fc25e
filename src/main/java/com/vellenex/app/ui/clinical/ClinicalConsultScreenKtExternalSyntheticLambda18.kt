/*
 * Wraps a click handler as a no-argument function: the captured scope, Compose state, context and
 * toast callback are held as fields and passed unchanged to onBindSubjectClick on each invoke.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class ClinicalConsultScreenKtExternalSyntheticLambda18(
    private val scope: CoroutineScope,
    private val needBind: MutableState<Boolean>,
    private val context: Context,
    private val toast: (String) -> Unit,
    private val subjectId: State<String>,
    private val bindInProgress: MutableState<Boolean>
) : () -> Unit {
    public override fun invoke() {
        onBindSubjectClick(this.scope, this.needBind, this.context, this.toast, this.subjectId, this.bindInProgress)
    }
}
