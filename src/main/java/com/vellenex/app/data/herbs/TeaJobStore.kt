/*
 * Keeps a list of herbal tea jobs in memory as a StateFlow and mirrors the whole list as one JSON
 * string in SharedPreferences. Each change first calls refresh to reload the stored list, then
 * writes the full new list back, so collectors of items see every update. Jobs are created locally
 * by submit or recordFromOrder and placed newest first. advance moves a job along the fixed status
 * sequence, reject marks it rejected, and sync merges server copies into the local list. push only
 * sends one job to the backend and leaves local state alone.
 */
package com.vellenex.app.data.herbs

import android.content.Context
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.TeaJobDto
import com.vellenex.app.api.TeaJobRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 草药生成任务 store,经 SharedPreferences 落本机 */
object TeaJobStore {
  private const val PREFS = "vellenex_herbal_tea"
  private const val KEY = "jobs"
  private val gson = Gson()
  /**
   * The only writable copy of the list; items exposes it read-only.
   */
  private val _items = MutableStateFlow<List<TeaJob>>(emptyList())
  val items: StateFlow<List<TeaJob>> = _items.asStateFlow()

  // 状态:pending_review→reviewed→dispensing→decocting→released
  private val FLOW = listOf("pending_review", "reviewed", "dispensing", "decocting", "released")

  fun refresh(context: Context) {
    val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
    // Missing, blank or unparsable stored JSON all leave an empty list rather than throwing.
    _items.value = if (raw.isNullOrBlank()) emptyList()
      else runCatching { gson.fromJson<List<TeaJob>>(raw, object : TypeToken<List<TeaJob>>() {}.type) }.getOrNull() ?: emptyList()
  }

  fun submit(context: Context, sku: HerbalTeaSku, state: TeaCustomizeState, fulfill: TeaFulfill): TeaJob {
    refresh(context)
    val job = TeaJob(
      id = "tea-job-" + UUID.randomUUID().toString(),
      skuId = sku.id, skuName = sku.name,
      fulfill = if (fulfill == TeaFulfill.Granule) "granule" else "decoction",
      snapshot = HerbalTeaEngine.snapshot(state, sku, fulfill),
      priceFen = HerbalTeaEngine.priceFen(sku, fulfill, state),
      status = "pending_review", createdAt = System.currentTimeMillis(),
    )
    // The new job goes in front, so the list stays newest first.
    val list = listOf(job) + _items.value
    _items.value = list
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, gson.toJson(list)).apply()
    return job
  }

  /** 提交草药单到后端;失败时静默忽略 */
  suspend fun push(api: VellenexApi, subjectId: String, job: TeaJob) {
    runCatching {
      ApiClient.unwrap(
        api.createTeaJob(
          TeaJobRequest(
            jobId = job.id, subjectId = subjectId, skuId = job.skuId, skuName = job.skuName,
            fulfill = job.fulfill, snapshot = job.snapshot, priceFen = job.priceFen,
          )
        )
      )
    }
  }

  /** 拉后端草药单(合并进本地视图) */
  suspend fun sync(context: Context, api: VellenexApi, subjectId: String) {
    refresh(context)
    // If the fetch or unwrap fails, this returns early and the reloaded local list is kept
    // unchanged.
    val remote = runCatching { ApiClient.unwrap(api.teaJobs(subjectId)).items.map { it.toLocal() } }.getOrNull() ?: return
    val remoteIds = remote.map { it.id }.toSet()
    // A server copy replaces the local job with the same id, so remote status and rejectReason
    // win; jobs only on this device are kept.
    val localOnly = _items.value.filter { it.id !in remoteIds }
    persist(context, (remote + localOnly).sortedByDescending { it.createdAt })
  }

  private fun TeaJobDto.toLocal(): TeaJob = TeaJob(
    id = jobId, skuId = skuId, skuName = skuName, fulfill = fulfill, snapshot = snapshot,
    priceFen = priceFen, status = status, rejectReason = rejectReason,
    createdAt = runCatching { Instant.parse(createdAt).toEpochMilli() }.getOrDefault(0L),
  )

  /** 按订单登记本地生成任务 —— 防重复登记(已存在时返回 null) */
  fun recordFromOrder(context: Context, jobId: String, skuId: String, skuName: String, fulfill: String, snapshot: String, priceFen: Int): TeaJob? {
    refresh(context)
    // A repeated jobId returns null and leaves the stored list as it was.
    if (_items.value.any { it.id == jobId }) return null
    val job = TeaJob(
      id = jobId, skuId = skuId, skuName = skuName,
      fulfill = if (fulfill == "granule") "granule" else "decoction",
      snapshot = snapshot, priceFen = priceFen,
      status = "pending_review", createdAt = System.currentTimeMillis(),
    )
    val list = listOf(job) + _items.value
    persist(context, list)
    return job
  }

  /** 推进下一状态;已是末态或状态未知时原样返回 */
  fun advance(context: Context, id: String): TeaJob? {
    refresh(context)
    val idx = _items.value.indexOfFirst { it.id == id }
    if (idx < 0) return null
    val cur = _items.value[idx]
    val pos = FLOW.indexOf(cur.status)
    // For example, decocting at position 3 becomes released, while released at position 4, the
    // last index, is returned as is; an unknown status gives -1 and is also returned unchanged.
    if (pos < 0 || pos >= FLOW.lastIndex) return cur
    val updated = cur.copy(status = FLOW[pos + 1])
    val list = _items.value.toMutableList().also { it[idx] = updated }
    persist(context, list)
    return updated
  }

  /** 打回:reason 去首尾空白后 ≥5 字 */
  fun reject(context: Context, id: String, reason: String): TeaJob? {
    // Checked before any reload, so a reason like "  abc  ", which trims to 3 characters, returns
    // null without touching storage.
    if (reason.trim().length < 5) return null
    refresh(context)
    val idx = _items.value.indexOfFirst { it.id == id }
    if (idx < 0) return null
    val updated = _items.value[idx].copy(status = "rejected", rejectReason = reason.trim())
    val list = _items.value.toMutableList().also { it[idx] = updated }
    persist(context, list)
    return updated
  }

  /**
   * Updates the flow and then writes asynchronously with apply, so the in-memory list changes
   * before the disk write finishes.
   */
  private fun persist(context: Context, items: List<TeaJob>) {
    _items.value = items
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, gson.toJson(items)).apply()
  }
}
