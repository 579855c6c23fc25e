/*
 * Calls ClinicalApi.bindSubject with the current subject id, then updates Compose state from the
 * returned Result: the in-progress flag is cleared, needBind is set to the inverse of success, and
 * a toast is shown either way.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.CoroutineScope

internal class ClinicalConsultBindSubject(
    private val context: Context,
    private val toast: (String) -> Unit,
    private val subjectId: State<String>,
    private val bindInProgress: MutableState<Boolean>,
    private val needBind: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    public override suspend fun invoke(scope: CoroutineScope) {
        val subjectId = this.subjectId
        val bindResult = ClinicalApi.bindSubject(
            this.context,
            subjectId.value
        )
        // Cleared before branching, so the flag resets on both success and failure.
        this.bindInProgress.value = false
        if (bindResult.isSuccess) {
            this.needBind.value = false
            this.toast("已绑定当前健康主体，可继续填写复诊资料")
        } else {
            this.needBind.value = true
            // Falls back to a fixed hint when the failure has no exception or message.
            this.toast("绑定未完成：".plus(bindResult.exceptionOrNull()?.message ?: "请检查登录后重试"))
        }
    }
}
