/*
 * Clears stored recognition history off the main thread, then empties the shown history list, sets
 * the clear-history open flag to false and passes a fixed message to toast.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellenex.app.data.herbs.HerbLensHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearHistory(
    toast: Function1<String, Unit>,
    context: Context,
    historyState: MutableState<List<HerbLensHistory.Entry>>,
    clearHistoryOpenState: MutableState<Boolean>,
) {
    // The storage clear runs on the IO dispatcher, and the state writes below happen only after it
    // returns.
    withContext(Dispatchers.IO) {
        HerbLensHistory.clear(context)
    }
    historyState.value = emptyList()
    clearHistoryOpenState.value = false
    toast("\u5df2\u6e05\u7a7a\u8bc6\u522b\u8bb0\u5f55")
}
