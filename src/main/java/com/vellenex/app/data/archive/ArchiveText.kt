/*
 * Loads a UTF-8 asset as one string, trying the gzip variant first and falling back to the plain
 * asset, whose open error propagates if that is missing too.
 */
package com.vellenex.app.data.archive

import android.content.Context
import java.io.BufferedReader
import java.util.zip.GZIPInputStream

/** Reads a text asset, preferring a gzip-compressed `<name>.gz` variant when present. */
object ArchiveText {
    fun read(context: Context, name: String): String {
        val gz = runCatching { context.assets.open("$name.gz") }.getOrNull()
        if (gz != null) return gz.use { input ->
            BufferedReader(GZIPInputStream(input).reader(Charsets.UTF_8), 8192).use { it.readText() }
        }
        return context.assets.open(name).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
