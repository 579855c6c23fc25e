/*
 * Reads a product picture from bundled assets into a Compose ImageBitmap, running the read and
 * decode on the IO dispatcher.
 */
package com.vellenex.app.ui.mall

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decodes an asset image; any failure yields null. */
internal suspend fun loadProductImage(context: Context, path: String): ImageBitmap? = withContext(Dispatchers.IO) {
  // use closes the asset stream even if decoding throws, and a null from decodeStream passes
  // through as null.
  runCatching { context.assets.open(path).use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull()
}
