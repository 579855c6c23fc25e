/*
 * Keeps per-member alert on/off flags in a StateFlow that is mirrored to SharedPreferences as
 * JSON. attach must run first to load the saved map and enable saving; before it, changes stay in
 * memory only. set edits one flag locally, refresh replaces the whole map with the server's list
 * in the background, and setRemote writes one flag to the server and then merges the server's
 * reply.
 */
package com.vellenex.app.data.family

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.FamilyAlertPrefDto
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.UpsertFamilyAlertPrefRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 家庭成员提醒规则存储。
 *
 * 内存 StateFlow + SharedPreferences 备份。结构为
 * {"memberId": {"alertKey": enabled}}。
 *
 * alertKey 规则:
 * - "red_flag" —— 就医提醒 / 急症提示
 * - "missed_critical" —— 关键任务未完成
 * - "visit_status" —— 就诊状态变化
 * - "rx_returned" —— 处方审方退回
 */
object FamilyAlertStore {

    /**
     * Each pair holds an alert key and its display label.
     */
    val alertKeys: List<Pair<String, String>> = listOf(
        "red_flag" to "就医提醒 / 急症提示",
        "missed_critical" to "关键任务未完成",
        "visit_status" to "就诊状态变化",
        "rx_returned" to "处方审方退回",
    )

    /**
     * Maps member id to alert key to enabled; each change assigns a new map, so collectors see
     * every update.
     */
    private val _state = MutableStateFlow<Map<String, Map<String, Boolean>>>(emptyMap())
    val state: StateFlow<Map<String, Map<String, Boolean>>> = _state.asStateFlow()

    /**
     * Stays null until attach; persist does nothing while it is null.
     */
    @Volatile private var prefs: SharedPreferences? = null
    private const val PREFS = "vellenex_family_alerts"
    private const val KEY = "alerts_v1"
    private val gson = Gson()

    @Synchronized
    fun attach(context: Context) {
        // Only the first call loads, and later contexts are ignored.
        if (prefs != null) return
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs?.getString(KEY, null)
        if (!raw.isNullOrBlank()) {
            val type = object : TypeToken<Map<String, Map<String, Boolean>>>() {}.type
            // Malformed JSON is swallowed and leaves the state unchanged.
            runCatching { gson.fromJson<Map<String, Map<String, Boolean>>>(raw, type) }
                .getOrNull()?.let { _state.value = it }
        }
    }

    /** 该成员该类型提醒是否开启（默认关）。 */
    fun enabled(memberId: String, key: String): Boolean =
        _state.value[memberId]?.get(key) ?: false

    /**
     * Blank ids are ignored and the member's other keys are kept, e.g. {"a":{"red_flag":true}}
     * with set("a","visit_status",false) gives {"a":{"red_flag":true,"visit_status":false}}.
     */
    fun set(memberId: String, key: String, on: Boolean) {
        if (memberId.isBlank() || key.isBlank()) return
        val current = _state.value.toMutableMap()
        val m = current[memberId].orEmpty() + (key to on)
        current[memberId] = m
        _state.value = current
        persist()
    }

    /** 从服务端拉家庭提醒偏好,覆盖本地。 */
    fun refresh(api: VellenexApi, ownerSubjectId: String, scope: CoroutineScope) {
        if (ownerSubjectId.isBlank()) return
        scope.launch {
            // A failed call is silently dropped and the local state is kept.
            runCatching { ApiClient.unwrap(api.familyAlertPrefs(ownerSubjectId)) }
                .onSuccess { applyServer(it.items) }
        }
    }

    /** 改一项提醒规则并写到服务端,成功后按服务端返回更新本地。 */
    suspend fun setRemote(
        api: VellenexApi,
        ownerSubjectId: String,
        memberId: String,
        alertKey: String,
        enabled: Boolean,
    ): Result<Unit> = kotlin.runCatching {
        // error throws before any network call, so the Result becomes a failure.
        if (memberId.isBlank() || alertKey.isBlank()) error("缺少成员或提醒类型")
        val dto = ApiClient.unwrap(
            api.putFamilyAlertPref(
                memberId,
                UpsertFamilyAlertPrefRequest(ownerSubjectId, alertKey, enabled),
            )
        )
        val current = _state.value.toMutableMap()
        // Stores the key and value the server returned, not the ones requested.
        current[memberId] = current[memberId].orEmpty() + (dto.alertKey to dto.enabled)
        _state.value = current
        persist()
    }

    /**
     * Replaces the whole state, so members missing from the reply are dropped; items
     * (m1,red_flag,true), (m1,visit_status,false), (m2,rx_returned,true) give
     * {m1:{red_flag:true,visit_status:false}, m2:{rx_returned:true}}, and a repeated key keeps its
     * last value.
     */
    private fun applyServer(items: List<FamilyAlertPrefDto>) {
        val m = linkedMapOf<String, MutableList<FamilyAlertPrefDto>>()
        items.forEach { m.getOrPut(it.memberId) { mutableListOf() }.add(it) }
        _state.value = m.mapValues { (_, v) -> v.associate { it.alertKey to it.enabled } }
        persist()
    }

    private fun persist() {
        // apply writes to disk asynchronously.
        prefs?.edit()?.putString(KEY, gson.toJson(_state.value))?.apply()
    }
}
