/*
 * Private suspending wrapper that returns encodeForUpload's nullable string pair for the uri
 * unchanged.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import android.net.Uri

private suspend fun encodeForUploadTask(context: Context, uri: Uri): Pair<String, String>? = encodeForUpload(context, uri)
