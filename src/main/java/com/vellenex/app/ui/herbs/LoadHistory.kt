/*
 * A suspending wrapper that returns whatever HerbLensHistory.list gives for this context.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import com.vellenex.app.data.herbs.HerbLensHistory

internal suspend fun loadHistory(context: Context): List<HerbLensHistory.Entry> {
    return HerbLensHistory.list(context)
}
