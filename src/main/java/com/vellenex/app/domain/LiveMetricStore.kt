/*
 * Keeps an in-memory snapshot of the last 30 days of samples for each metric code and publishes it
 * through byMetric, while range, page, count, stats and deleteLocal pass their queries straight to
 * SampleStore. Nothing is polled until start() runs; it launches a loop in the given scope that
 * refreshes the snapshot once a minute, and refreshNow() runs the same refresh on demand. latest
 * and series read only the current snapshot, so they see new data only after a refresh has
 * published it.
 */
package com.vellenex.app.domain

import com.vellenex.app.core.subject.SubjectSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 全局指标实时聚合层。
 *
 * 后台每隔 [REFRESH_MS] 轮询一次各指标近 [DAYS] 天的样本，按指标编码汇总后通过 [byMetric] 下发。
 */
class LiveMetricStore(
  private val store: SampleStore,
  private val scope: CoroutineScope,
) {
  /**
   * Starts as an empty map, so latest returns null and series returns an empty list until the
   * first refresh finishes.
   */
  private val _byMetric = MutableStateFlow<Map<String, List<SampleEntity>>>(emptyMap())
  val byMetric: StateFlow<Map<String, List<SampleEntity>>> = _byMetric

  /**
   * Each call launches a separate loop, and a loop ends only when the scope is cancelled.
   */
  fun start() {
    scope.launch(Dispatchers.IO) {
      while (true) {
        // A failed refresh is swallowed and the loop goes on, so the last published snapshot stays
        // in place.
        runCatching { refresh() }
        delay(REFRESH_MS)
      }
    }
  }

  private suspend fun refresh() {
    // DAYS is a Long, so the whole product is computed in Long: 30 days is 2,592,000,000 ms, which
    // would not fit in an Int.
    val cutoff = System.currentTimeMillis() - DAYS * 24 * 60 * 60 * 1000L
    // Every code in METRICS gets a key. A code whose trend query throws maps to an empty list, so
    // one failing metric does not blank the others.
    val current = METRICS.associateWith { code ->
      runCatching { store.trend(code, cutoff) }.getOrDefault(emptyList())
    }
    // StateFlow 仅在新值与旧值不相等时才通知订阅者。
    _byMetric.value = current
  }

  /**
   * 立即刷新一次，无需等下一次轮询（最多 [REFRESH_MS]）。
   */
  suspend fun refreshNow() = refresh()

  /**
   * A null mac is handed to the store unchanged; the store takes mac last, not second.
   */
  suspend fun range(code: String, mac: String?, from: Long, to: Long): List<SampleEntity> =
    store.history(code, from, to, mac)

  suspend fun page(
    code: String,
    mac: String?,
    from: Long,
    to: Long,
    vendorDerived: Boolean?,
    excludeZero: Boolean,
    limit: Int,
    offset: Int,
  ): List<SampleEntity> =
    store.historyPage(
      code,
      from,
      to,
      mac,
      vendorDerived,
      excludeZero,
      limit,
      offset,
    )

  suspend fun count(
    code: String,
    mac: String?,
    from: Long,
    to: Long,
    vendorDerived: Boolean?,
    excludeZero: Boolean,
  ): Int =
    store.historyCount(code, from, to, mac, vendorDerived, excludeZero)

  suspend fun stats(
    code: String,
    mac: String?,
    from: Long,
    to: Long,
    vendorDerived: Boolean?,
    excludeZero: Boolean,
  ): SampleStats =
    store.historyStats(code, from, to, mac, vendorDerived, excludeZero)

  /**
   * Returns the store's count. The snapshot is not refreshed here, so byMetric can still hold
   * deleted rows until the next poll or refreshNow().
   */
  suspend fun deleteLocal(code: String, mac: String?, from: Long, to: Long): Int =
    store.deleteLocalRange(code, from, to, mac)

  /** 取该指标的最新样本（可限定 MAC；null 代表所有设备）。 */
  fun latest(code: String, mac: String?): SampleEntity? =
    _byMetric.value[code].orEmpty().lastOrNull { mac == null || it.mac.equals(mac, ignoreCase = true) }

  /** 取该指标的时间序列（可限定 MAC），最多 [limit] 个点。 */
  fun series(code: String, mac: String?, limit: Int = 200): List<SampleEntity> =
    _byMetric.value[code].orEmpty().filter { mac == null || it.mac.equals(mac, ignoreCase = true) }.takeLast(limit)

  companion object {
    /** 轮询间隔：60 秒。 */
    private const val REFRESH_MS = 60_000L
    private const val DAYS = 30L
    // The same 17 codes as Metric, in the same order. Only these codes are loaded into the
    // snapshot.
    val METRICS = listOf(
      "hr", "spo2", "hrv", "temp",
      "bp_sys", "bp_dia", "bg", "stress", "fatigue", "breath",
      "body_component", "blood_component", "gsr",
      "met", "ecg", "sleep_summary", "steps",
    )
  }
}

/**
 * 按档案与设备筛选 [LiveMetricStore.byMetric]：只留该 subject 的样本（未标注 subject 的旧样本算本机用户 [SubjectSession.SELF_ID] 的，不出现在其他档案下），
 * 选中设备时只留该设备（MAC 不区分大小写）。筛空的指标不出现在结果里。
 */
fun Map<String, List<SampleEntity>>.forSubject(subjectId: String?, mac: String?): Map<String, List<SampleEntity>> =
    mapValues { (_, samples) ->
        samples.filter { s ->
            (subjectId.isNullOrBlank() || s.subjectId.ifBlank { SubjectSession.SELF_ID } == subjectId) &&
                (mac == null || s.mac.equals(mac, ignoreCase = true))
        }
    }.filterValues { it.isNotEmpty() }
