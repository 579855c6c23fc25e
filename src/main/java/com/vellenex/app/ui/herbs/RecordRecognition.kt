/*
 * Saves a recognition result and its thumbnail to history, then reloads the full list into state
 * rather than appending, so the state matches what list returns.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.vellenex.app.data.herbs.HerbLensApi
import com.vellenex.app.data.herbs.HerbLensHistory

internal suspend fun recordRecognition(
    context: Context,
    data: HerbLensApi.HerbLensResult,
    thumb: Bitmap,
    historyState: MutableState<List<HerbLensHistory.Entry>>,
) {
    HerbLensHistory.add(
        context,
        data,
        thumb,
    )
    historyState.value = HerbLensHistory.list(context)
}
