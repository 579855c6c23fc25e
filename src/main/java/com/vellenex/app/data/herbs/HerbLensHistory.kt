/*
 * Keeps a newest-first history of herb recognition results. add saves an optional downscaled JPEG
 * thumbnail, puts the new entry ahead of the entries that list reads back, trims the list and
 * rewrites the JSON array. Thumbnail files are named by entry id, so thumbFile is the only link
 * between stored records and images.
 */
package com.vellenex.app.data.herbs

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 识草镜识别历史 —— 本地 SharedPreferences + 缩略图落盘。
 *
 * 纯本地：SharedPreferences 存 JSON 数组，
 * 缩略图压缩后存 filesDir/herb_history/{id}.jpg。上限 [MAX] 条，超出丢最旧并顺带
 * 删缩略图。非对象或缺 result 的记录跳过；解析出错时整体返回空列表。
 */
object HerbLensHistory {

    private const val PREFS = "herb_lens_history"
    private const val KEY = "entries"
    /**
     * With 20 entries already stored, add keeps the new entry plus the 19 newest and drops the
     * last stored one.
     */
    private const val MAX = 20
    private const val THUMB_DIR = "herb_history"

    data class Entry(
        val id: String,
        val atMillis: Long,
        val thumb: File?,                // 缩略图；落盘失败时为 null（条目仍可看）
        val result: HerbLensApi.HerbLensResult,
    ) {
        /**
         * The first candidate counts as the top match; with no candidates the name falls back to a
         * fixed label and the confidence to 0.0.
         */
        val topName: String get() = result.candidates.firstOrNull()?.name ?: "未识别"
        val topConfidence: Double get() = result.candidates.firstOrNull()?.confidence ?: 0.0
    }

    fun list(context: Context): List<Entry> {
        // A missing or blank value returns an empty list before any JSON parsing.
        val raw = prefs(context).getString(KEY, null)?.takeIf { it.isNotBlank() } ?: return emptyList()
        return try {
            val out = mutableListOf<Entry>()
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val resultJson = o.optJSONObject("result") ?: continue
                val id = o.optString("id")
                out.add(
                    Entry(
                        id = id,
                        atMillis = o.optLong("at"),
                        thumb = thumbFile(context, id).takeIf { it.isFile },
                        result = HerbLensApi.fromJson(resultJson),
                    ),
                )
            }
            out
        } catch (e: Throwable) {
            emptyList()
        }
    }

    /** 追加一条（缩略图压缩落盘）；返回该条 entry。 */
    fun add(context: Context, result: HerbLensApi.HerbLensResult, thumb: Bitmap?): Entry {
        val id = UUID.randomUUID().toString()
        val thumbFile = thumb?.let { saveThumb(context, id, it) }
        val entry = Entry(id, System.currentTimeMillis(), thumbFile, result)
        // The new entry goes first, so stored order is newest first and take keeps the newest.
        val kept = (listOf(entry) + list(context)).take(MAX)
        // 被顶掉的条目顺带删缩略图
        val keepIds = kept.map { it.id }.toSet()
        // list is read again before save, so it still returns the entries from before the add;
        // those not kept lose their thumbnails.
        list(context).filter { it.id !in keepIds }.forEach {
            thumbFile(context, it.id).takeIf(File::isFile)?.delete()
        }
        save(context, kept)
        return entry
    }

    fun clear(context: Context) {
        // Only the thumbnails of entries that list returns are deleted here.
        list(context).forEach { thumbFile(context, it.id).takeIf(File::isFile)?.delete() }
        prefs(context).edit().remove(KEY).apply()
    }

    fun thumbFile(context: Context, id: String): File =
        File(File(context.filesDir, THUMB_DIR), "$id.jpg")

    private fun save(context: Context, entries: List<Entry>) {
        val arr = JSONArray()
        for (e in entries) {
            arr.put(
                JSONObject()
                    .put("id", e.id)
                    .put("at", e.atMillis)
                    .put("result", HerbLensApi.toJson(e.result)),
            )
        }
        // Thumbnail paths are not stored; list derives them from the id each time.
        prefs(context).edit().putString(KEY, arr.toString()).apply()
    }

    private fun saveThumb(context: Context, id: String, bmp: Bitmap): File? = try {
        val dir = File(context.filesDir, THUMB_DIR).apply { mkdirs() }
        val file = File(dir, "$id.jpg")
        val maxSide = 240
        // Scales so the longer side is 240 px: a 960x480 image gives s = 0.25 and a 240x120
        // thumbnail, while smaller images are written unchanged.
        val scaled = if (maxOf(bmp.width, bmp.height) > maxSide) {
            val s = maxSide.toFloat() / maxOf(bmp.width, bmp.height)
            Bitmap.createScaledBitmap(
                bmp,
                (bmp.width * s).toInt().coerceAtLeast(1),
                (bmp.height * s).toInt().coerceAtLeast(1),
                true,
            )
        } else bmp
        FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        // Only the scaled copy is recycled, so the caller's bitmap stays usable.
        if (scaled !== bmp) scaled.recycle()
        file
    } catch (e: Throwable) {
        null
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
