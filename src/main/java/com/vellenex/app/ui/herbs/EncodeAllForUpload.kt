package com.vellenex.app.ui.herbs

import android.content.Context
import android.net.Uri

/**
 * Encodes each picked image for upload. `null` entries (unreadable picks) are dropped.
 */
internal suspend fun encodeAllForUpload(uris: List<Uri>, context: Context): List<Pair<String, String>> =
    uris.mapNotNull { encodeForUpload(context, it) }
