/*
 * Private suspending wrapper that returns decodePreview's nullable bitmap for the uri unchanged.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap

private suspend fun decodePreviewTask(context: Context, uri: Uri): ImageBitmap? = decodePreview(context, uri)
