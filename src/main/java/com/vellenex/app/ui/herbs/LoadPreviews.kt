/*
 * Decodes one preview bitmap per picked photo URI, in list order.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap

internal suspend fun loadPreviews(
    photos: SnapshotStateList<Uri>,
    context: Context,
): List<ImageBitmap> {
    val resultList = ArrayList<ImageBitmap>()
    for (it in photos) {
        val previews = decodePreview(
            context,
            it,
        )
        // A null decode drops that photo, so the result can be shorter than photos and the indices
        // need not line up.
        if (previews != null) {
            resultList.add(previews)
        }
    }
    return resultList
}
