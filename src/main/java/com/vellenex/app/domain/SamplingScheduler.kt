/*
 * Keeps a device sampling profile, applies it to bonded devices and pulls device-stored history
 * into the store. The profile is read from preferences at construction, and `updateProfile` writes
 * it back there. Bind, connect, the periodic loop and `syncNow` all run `syncAllHistory` on the IO
 * dispatcher. A mutex lets only one history pass run at a time across all devices. Progress is
 * published through `syncState`, and `onSyncFinished` is called at the end of each completed pass.
 */
package com.vellenex.app.domain

import android.content.SharedPreferences
import com.vellenex.app.ble.VendorRegistry
import com.google.gson.Gson
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sampling scheduler.
 *
 * Responsibilities:
 *  - On bond / reconnect: apply the persisted [SamplingProfile] to the device.
 *  - On profile change: persist it and re-apply it to all bonded devices.
 *  - Periodically (hourly by default): pull device-stored histories into the store.
 *  - Provide [oneShot] for starting a one-time measurement.
 */
class SamplingScheduler(
    private val registry: VendorRegistry,
    private val store: SampleStore,
    appScope: CoroutineScope,
    private val prefs: SharedPreferences? = null,
) {

    companion object {
        private const val KEY_PROFILE = "sampling_profile_json"
        private val DEFAULT_PROFILE = SamplingProfile(
            hrIntervalMin = 30,
            tempIntervalMin = 30,
            hrEnabled = true,
            tempEnabled = true,
            spo2Enabled = true,
            hrvEnabled = true,
            pressureEnabled = true,
            bloodSugarEnabled = true,
            bpEnabled = true,
        )
    }

    private val scope = appScope
    private val gson = Gson()

    /**
     * Read from IO coroutines, so it is volatile; it changes only through `init` and
     * `updateProfile`.
     */
    @Volatile
    var profile: SamplingProfile = DEFAULT_PROFILE
        private set

    /**
     * Serializes history passes for every mac, so concurrent triggers queue instead of
     * interleaving device reads and state updates.
     */
    private val syncMutex = Mutex()
    private val _syncState = MutableStateFlow(HistorySyncState())
    val syncState: StateFlow<HistorySyncState> = _syncState.asStateFlow()
    /**
     * A mac is added at the end of each completed pass and removed by `syncNow` before it forces a
     * pass.
     */
    private val syncedMacs = Collections.synchronizedSet(mutableSetOf<String>())

    /** Fired after each history-sync pass finishes. Receives the mac. */
    @Volatile var onSyncFinished: ((String) -> Unit)? = null

    init {
        profile = loadProfile()
    }

    /**
     * Falls back to the default when there are no prefs, no stored key, unparseable JSON, or JSON
     * that Gson parses to null.
     */
    private fun loadProfile(): SamplingProfile {
        val raw = prefs?.getString(KEY_PROFILE, null) ?: return DEFAULT_PROFILE
        return runCatching { gson.fromJson(raw, SamplingProfile::class.java) }
            .getOrNull() ?: DEFAULT_PROFILE
    }

    /** Called when a device binds (or rebinds) — apply current profile + first sync. */
    fun onBound(mac: String) {
        // `applyNow` and the sync are separate coroutines, so the profile write and the history
        // reads are not ordered against each other.
        applyNow(mac)
        scope.launch(Dispatchers.IO) { syncAllHistory(mac) }
    }

    /** Called on connect — apply profile and refresh history. */
    fun onConnected(mac: String) {
        applyNow(mac)
        scope.launch(Dispatchers.IO) { syncAllHistory(mac) }
    }

    /**
     * Unknown macs do nothing, and adapter errors are swallowed. `profile` is read when the
     * coroutine runs, not when it is launched.
     */
    fun applyNow(mac: String): Job = scope.launch(Dispatchers.IO) {
        val bond = store.bond(mac) ?: return@launch
        runCatching {
            registry.adapterFor(bond.vendor).applySamplingProfile(profile)
        }
    }

    /**
     * The in-memory profile changes at once, while persisting and pushing to devices finish later.
     * Unlike the loop, every stored bond is used here whatever its state.
     */
    fun updateProfile(newProfile: SamplingProfile) {
        profile = newProfile
        prefs?.edit()?.putString(KEY_PROFILE, gson.toJson(newProfile))?.apply()
        // Apply to all bonded devices.
        scope.launch(Dispatchers.IO) {
            store.bonds().forEach { bond ->
                runCatching { registry.adapterFor(bond.vendor).applySamplingProfile(newProfile) }
            }
        }
    }

    /** Periodic sync loop — call once from app startup. */
    fun startSyncLoop(syncIntervalMs: Long = 60 * 60 * 1000L): Job = scope.launch(Dispatchers.IO) {
        // Initial delay of two minutes before the first pass
        delay(120_000)
        // The first pass comes two minutes after start. Each later pass starts a full interval
        // after the previous one ends, so the real period is the interval plus the pass time.
        while (isActive) {
            val bonds = store.bonds().filter { it.state == "BOUND" }
            bonds.forEach { b ->
                runCatching { syncAllHistory(b.mac) }
            }
            delay(syncIntervalMs)
        }
    }

    fun syncNow(mac: String): Job = scope.launch(Dispatchers.IO) {
        syncedMacs.remove(mac)
        syncAllHistory(mac)
    }

    private suspend fun syncAllHistory(mac: String) {
        // `withLock` is inline, so the early `return`s leave `syncAllHistory` and still release
        // the mutex.
        syncMutex.withLock {
        val bond = store.bond(mac) ?: return
        val adapter = runCatching { registry.adapterFor(bond.vendor) }.getOrNull() ?: return
        // Only pull metrics the device reports as supported, without duplicates.
        val caps = bond.capabilitiesJson?.let { json ->
            runCatching { gson.fromJson(json, Array<CapabilitySpec>::class.java)?.toList() }
                .getOrDefault(null)
        }.orEmpty()
        // For example, caps [HR supported, HR supported, SpO2 with cLevel] give [HEART_RATE].
        // Having no usable caps also gives [HEART_RATE].
        val metrics = caps
            .filter { it.supported && !it.cLevel && it.metric != null }
            .mapNotNull { it.metric }
            .distinct()
            .sortedBy { it.ordinal }
            .ifEmpty { listOf(Metric.HEART_RATE) }
        // The extra step counts the sleep read, which has no progress update of its own; only the
        // final state sets `done` to `total`.
        val total = metrics.size + 1
        val failures = mutableListOf<String>()
        var imported = 0
        // Kept so that a pass with no new records leaves the previous sync time in place.
        val lastSyncAt = _syncState.value.lastSyncAtMillis
        _syncState.value = HistorySyncState(
            running = true,
            total = total,
            message = "正在同步设备历史",
        )
        val to = Instant.now()
        val from = to.minusSeconds(7 * 24 * 3600L)
        // The caller chooses the fallback. The "after" count falls back to the "before" count, so
        // a failed count adds zero rather than a false delta.
        suspend fun historyCount(metricCode: String, fallback: Int): Int = runCatching {
            store.historyCount(
                metricCode,
                from.toEpochMilli(),
                to.toEpochMilli(),
                mac,
                null,
                false,
            )
        }.getOrDefault(fallback)

        // Read device activity info first, then pause briefly
        runCatching { adapter.readActivity() }
        delay(800)

        metrics.forEachIndexed { idx, m ->
            val beforeCount = historyCount(m.code, 0)
            val trendOk = runCatching {
                adapter.readTrend(m, from, to)
            }.isSuccess
            delay(1_200)
            // The recount happens after the fixed pause, so the delta covers records stored by
            // then. For example, 10 before and 14 after adds 4, and a lower count adds 0.
            val afterCount = historyCount(m.code, beforeCount)
            imported += (afterCount - beforeCount).coerceAtLeast(0)
            // Only a thrown `readTrend` counts as a failure; a read that returns without new
            // records does not.
            if (!trendOk) {
                failures += m.display
            }
            _syncState.value = _syncState.value.copy(
                done = idx + 1,
                failedMetrics = failures.toList(),
                message = "已同步 ${idx + 1}/$total 项",
            )
        }
        // Sync sleep history from two days ago through today
        val yesterday = LocalDate.now().minusDays(2)
        // The window runs from local midnight two days back to now. For example, on the 10th it
        // runs from 00:00 on the 8th.
        val sleepFromMillis = yesterday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val sleepToMillis = to.toEpochMilli()
        suspend fun sleepCount(fallback: Int): Int = runCatching {
            store.historyCount(Metric.SLEEP_SUMMARY.code, sleepFromMillis, sleepToMillis, mac, null, false)
        }.getOrDefault(fallback)
        val sleepBefore = sleepCount(0)
        runCatching {
            adapter.readSleepHistory(yesterday, LocalDate.now())
        }.onFailure {
            failures += "睡眠"
        }
        delay(800)
        imported += (sleepCount(sleepBefore) - sleepBefore).coerceAtLeast(0)

        val syncTime = System.currentTimeMillis()
        // Only mark the device as synced when this pass imported new records.
        if (imported > 0) {
            // The bond is matched case-insensitively, and its stored mac is passed to `touch`.
            store.bonds().firstOrNull { it.mac.equals(mac, ignoreCase = true) }?.let { b ->
                runCatching { store.touch(b.mac, syncTime, BindState.BOUND) }
            }
        }
        // Failures take priority, so a pass that imported records but missed some metrics still
        // reports the missing ones.
        val message = when {
            failures.isNotEmpty() -> "部分指标未取到：${failures.joinToString("、")}"
            imported == 0 -> "同步完成：本次无新增记录（设备可能无新数据或已断连）"
            else -> "历史同步完成：新增 $imported 条记录"
        }
        _syncState.value = HistorySyncState(
            running = false,
            done = total,
            total = total,
            lastSyncAtMillis = if (imported > 0) syncTime else lastSyncAt,
            failedMetrics = failures.toList(),
            message = message,
        )
        syncedMacs.add(mac)
        // Runs while the mutex is still held, and any exception it throws is swallowed.
        runCatching { onSyncFinished?.invoke(mac) }
        }
    }

    /** One-shot measurement. */
    fun oneShot(mac: String, metric: Metric) {
        // Nothing happens for an unbonded mac, and measurement errors are discarded.
        scope.launch(Dispatchers.IO) {
            val bond = store.bond(mac) ?: return@launch
            runCatching { registry.adapterFor(bond.vendor).startOneShotMeasurement(metric) }
        }
    }
}
