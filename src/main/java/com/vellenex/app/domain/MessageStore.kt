/*
 * Saves the message list as a single JSON string, plus a separate set of read ids, in one
 * SharedPreferences file. Every method is synchronized on the instance, so add reads, merges and
 * writes back without other calls on this object running in between.
 */
package com.vellenex.app.domain

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 本机消息中心的存储（SharedPreferences + JSON）。
 *
 * 消息按时间倒序保存，最多保留 [MAX] 条，避免无限膨胀。
 */
class MessageStore(context: Context) {

  private val prefs: SharedPreferences =
    context.getSharedPreferences("vellenex_messages", Context.MODE_PRIVATE)
  private val gson = Gson()
  private val type = object : TypeToken<List<AppMessage>>() {}.type

  /** 读全部消息（新→旧）。 */
  @Synchronized
  fun all(): List<AppMessage> {
    val raw = prefs.getString(KEY, null) ?: return emptyList()
    // Unparseable JSON, or a parse that yields null, gives an empty list instead of throwing.
    return runCatching { gson.fromJson<List<AppMessage>>(raw, type) ?: emptyList() }
      .getOrDefault(emptyList())
  }

  /** 追加一条消息，超出 [MAX] 条则裁掉最旧的。 */
  @Synchronized
  fun add(title: String, body: String, kind: String) {
    // The whole list is re-sorted by time. With MAX at 200, the 201st and oldest entry is dropped.
    val merged = (all() + AppMessage(title, body, System.currentTimeMillis(), kind))
      .sortedByDescending { it.atMillis }
      .take(MAX)
    prefs.edit().putString(KEY, gson.toJson(merged)).apply()
  }

  @Synchronized
  fun clear() {
    // Removes only the message list; the read-id set stays stored.
    prefs.edit().remove(KEY).apply()
  }

  /** 已标记为已读的消息 id 集合。 */
  @Synchronized
  fun readIds(): Set<String> =
    prefs.getStringSet(KEY_READ, emptySet())?.toSet() ?: emptySet()

  /** 标记单条已读（幂等）。 */
  @Synchronized
  fun markRead(id: String) {
    if (id.isBlank()) return
    // Builds a new set and writes it back instead of changing the set that preferences returned.
    prefs.edit().putStringSet(KEY_READ, readIds() + id).apply()
  }

  private companion object {
    const val KEY = "list"
    const val KEY_READ = "read_ids"
    const val MAX = 200
  }
}
