/*
 * Keeps per-member permission grants for one active account-and-owner partition, published through
 * StateFlows, with the server as the source of truth and SharedPreferences as a cache split by
 * partition. `attach` must run first: it loads the saved cache and holds first-run defaults.
 * `refresh` then activates a partition, showing its cached grants, the one-time defaults or
 * nothing, and starts a fetch whose result is applied only if that same partition is still active.
 * Writes call the server first and change state and cache only after success. Every save rewrites
 * the whole cache as one JSON string.
 */
package com.vellenex.app.data.family

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.FamilyGrantDto
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.RevokeFamilyGrantsRequest
import com.vellenex.app.api.UpsertFamilyGrantRequest
import com.vellenex.app.core.account.LocalAccountScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 家庭成员权限授予的单一来源（设备内完全隔离）。
 *
 * - `_state` 只存当前活动账号/主体的授权：真源是服务端，本地缓存只在
 *   服务端可达时刷新，服务端不可达保持上次内容（不清除）。
 * - 缓存按 (登录账号, 授权主体avatarId) 二次分区持久化。
 * - 默认授权只在首次激活且无缓存时播种一次，之后不再使用。
 */
object FamilyGrantStore {
    // ===== 存档结构 =====
    private const val PREFS = "vellenex_family_grants"
    private const val KEY_V2 = "grants_v2"
    private const val KEY_LEGACY = "grants_v1"
    /**
     * Once set, later `attach` calls never keep defaults, so defaults are seeded at most once per
     * install.
     */
    private const val KEY_DEFAULTS_SEEDED = "defaults_seeded_v1"

    private val gson = Gson()

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var prefs: SharedPreferences? = null

    // ===== 当前活动主体（账号+授权主体） =====

    /** 当前活动的「账号+授权主体」键；null = 本次会话尚未激活任何主体 */
    @Volatile
    internal var ownerKey: String? = null

    /** 当前活动主体的授权主体 avatarId */
    @Volatile
    private var activeOwnerSubjectId: String? = null

    // ===== 对外状态 =====

    /** memberId -> permission -> allowed（仅当前活动主体） */
    private val _state = MutableStateFlow<Map<String, Map<String, Boolean>>>(emptyMap())
    val state: StateFlow<Map<String, Map<String, Boolean>>> = _state.asStateFlow()

    /** 当前主体最近一次同步服务端是否成功（false = 隔离期，UI 可提示「未同步」） */
    private val _reachable = MutableStateFlow(false)
    val reachable: StateFlow<Boolean> = _reachable.asStateFlow()

    /** 进程内全量缓存：accountKey+"\n"+ownerSubjectId -> (memberId -> (permission -> allowed)) */
    private var cache: Map<String, Map<String, Map<String, Boolean>>> = emptyMap()

    /** 仅设备首次激活且无缓存时用于播种展示的默认授权（播种后立即清空，永不再用） */
    private var bootstrapDefaults: Map<String, Map<String, Boolean>> = emptyMap()

    // ===== 生命周期 =====

    @Synchronized
    fun attach(context: Context, defaults: Map<String, Map<String, Boolean>> = emptyMap()) {
        // A second call returns here and ignores any new defaults.
        if (prefs != null) return
        appContext = context.applicationContext
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        cache = readCache()
        if (!p.getBoolean(KEY_DEFAULTS_SEEDED, false)) {
            // 尚未播种过默认：延迟使用默认（首次激活后清空）
            bootstrapDefaults = defaults
        }
    }

    // ===== 读 =====

    /** 读取某成员当前授权（读活动主体；未激活则为空） */
    fun grantsFor(memberId: String): Map<String, Boolean> {
        if (ownerKey == null) return emptyMap()
        return _state.value[memberId] ?: emptyMap()
    }

    // ===== 同步（服务端 -> 缓存） =====

    /**
     * 用某授权主体身份向服务端拉取授权，激活对应的账号+主体分区。
     * 幂等：同一主体重复调用只刷新，不会丢数据。
     */
    fun refresh(api: VellenexApi, ownerSubjectId: String, scope: CoroutineScope) {
        if (ownerSubjectId.isBlank()) return
        val key = keyFor(ownerSubjectId)
        activate(key, ownerSubjectId)
        scope.launch {
            val remote = runCatching { ApiClient.unwrap(api.familyGrants(ownerSubjectId)) }
            // `key` is captured before launch, so a response that arrives after another account or
            // subject was activated changes neither state nor the reachable flag.
            if (remote.isSuccess && ownerKey == key) {
                applyServer(key, remote.getOrThrow().items)
                _reachable.value = true
            }
            // 服务端不可达：保持上次缓存，不清除
            if (remote.isFailure && ownerKey == key) {
                _reachable.value = false
            }
        }
    }

    // ===== 写（先远端、成功后再更新本地） =====

    /**
     * 成员级授权/收回（按 owner 身份）。仅在远端成功后才更新本地，
     * 失败不改本地，避免出现「本地多了授权、服务端没有」的幻影。
     */
    suspend fun setGrantRemote(
        api: VellenexApi,
        ownerSubjectId: String,
        memberId: String,
        permission: String,
        allowed: Boolean,
    ): Result<Unit> = runCatching {
        check(memberId.isNotBlank() && permission.isNotBlank()) { "缺少成员或权限" }
        val key = keyFor(ownerSubjectId)
        // Checked before the request so nothing is sent for a partition that is no longer active.
        check(ownerKey == key) { "账号或主体已切换，请重新进入家庭授权" }
        ApiClient.unwrap(api.putFamilyGrant(memberId, UpsertFamilyGrantRequest(ownerSubjectId, permission, allowed)))
        // Checked again because the partition may switch during the network call; in that case the
        // server is already changed but this device's state and cache are not.
        check(ownerKey == key) { "账号或主体已切换，本次授权未写入本机" }
        val next = _state.value.toMutableMap()
        // Merges one permission into the member's map, e.g. {"a":true} plus ("b" to false) gives
        // {"a":true,"b":false}.
        next[memberId] = (next[memberId] ?: emptyMap()) + (permission to allowed)
        _state.value = next
        writeOwner(key, next)
        return@runCatching
    }

    /** 成员级全部收回，幂等 */
    suspend fun revokeAllRemote(
        api: VellenexApi,
        ownerSubjectId: String,
        memberId: String,
    ): Result<Unit> = runCatching {
        check(memberId.isNotBlank()) { "缺少成员" }
        val key = keyFor(ownerSubjectId)
        check(ownerKey == key) { "账号或主体已切换，请重新进入家庭授权" }
        val resp = ApiClient.unwrap(api.revokeFamilyGrants(memberId, RevokeFamilyGrantsRequest(ownerSubjectId)))
        check(ownerKey == key) { "账号或主体已切换，本次撤回未写入本机" }
        val next = _state.value.toMutableMap()
        // The member's map is replaced by whatever the server returns after revoking, not simply
        // emptied.
        next[memberId] = resp.items.associate { it.permission to it.allowed }
        _state.value = next
        writeOwner(key, next)
        return@runCatching
    }

    // ===== 内部 =====

    private fun keyFor(ownerSubjectId: String): String =
        (appContext?.let(LocalAccountScope::currentAccount) ?: "anonymous") + "\n" + ownerSubjectId

    @Synchronized
    private fun activate(key: String, ownerSubjectId: String) {
        // Activating the same key again keeps the current state and reachable flag, which makes
        // repeated `refresh` calls harmless.
        if (ownerKey == key) return
        ownerKey = key
        activeOwnerSubjectId = ownerSubjectId
        val cached = cache[key]
        if (cached != null) {
            // 已同步过：展示缓存（无感首显，之后会被服务端结果覆盖）
            _state.value = cached
        } else if (bootstrapDefaults.isNotEmpty()) {
            // 首次无缓存：展示一次默认授权，并立即写入本地缓存（之后永不再用默认）
            _state.value = bootstrapDefaults
            // Defaults are saved under this partition before being cleared, so the next activation
            // of it finds them as ordinary cache.
            writeOwner(key, bootstrapDefaults)
            bootstrapDefaults = emptyMap()
            prefs?.edit()?.putBoolean(KEY_DEFAULTS_SEEDED, true)?.apply()
        } else {
            _state.value = emptyMap()
        }
        // Each newly activated partition counts as unsynced until its own fetch succeeds.
        _reachable.value = false
    }

    /** 仅接受当前活动授权主体返回的数据，防止旧请求跨主体污染 state/cache。 */
    internal fun applyServer(key: String, items: List<FamilyGrantDto>) {
        val activeOwner = activeOwnerSubjectId
        // Items with a blank owner are kept, and a null active owner keeps every item.
        val owned = items.filter { dto ->
            activeOwner == null || dto.ownerSubjectId.isBlank() || dto.ownerSubjectId == activeOwner
        }
        // E.g. (m1,p1,true),(m1,p2,false),(m2,p1,true) become {m1:{p1:true,p2:false},
        // m2:{p1:true}}; for a repeated member and permission pair, `associate` keeps the last
        // value.
        val server = owned.groupBy { it.memberId }
            .mapValues { entry -> entry.value.associate { it.permission to it.allowed } }
        // The whole state is replaced, so members missing from the response drop out.
        _state.value = server
        writeOwner(key, server)
    }

    private fun readCache(): Map<String, Map<String, Map<String, Boolean>>> {
        val p = prefs ?: return emptyMap()
        // 新结构优先
        val type2 = object : TypeToken<Map<String, Map<String, Map<String, Boolean>>>>() {}.type
        // The V2 store wins; if parsing fails, reading falls through to the legacy key.
        p.getString(KEY_V2, null)?.takeIf { it.isNotBlank() }?.let { json ->
            runCatching { gson.fromJson<Map<String, Map<String, Map<String, Boolean>>>>(json, type2) }
                .getOrNull()?.let { return it }
        }
        // 迁移：旧结构（memberId -> perms）落入隔离 legacy 桶，绝不冒充服务端内容
        val type1 = object : TypeToken<Map<String, Map<String, Boolean>>>() {}.type
        p.getString(KEY_LEGACY, null)?.takeIf { it.isNotBlank() }?.let { json ->
            val legacy = runCatching { gson.fromJson<Map<String, Map<String, Boolean>>>(json, type1) }.getOrNull()
            // Real keys always contain "\n", so the "legacy" bucket can never match a partition
            // and is never shown.
            if (legacy != null && legacy.isNotEmpty()) return mapOf("legacy" to legacy)
        }
        return emptyMap()
    }

    private fun writeOwner(key: String, grants: Map<String, Map<String, Boolean>>) {
        // Every save drops the legacy bucket from memory and, by removing KEY_LEGACY, from storage
        // too.
        cache = (cache.filterKeys { it != "legacy" }) + (key to grants)
        prefs?.edit()
            ?.putString(KEY_V2, gson.toJson(cache))
            ?.remove(KEY_LEGACY)
            ?.apply()
    }

    // ===== 单测用：复位（不触 Android，只清内存态） =====

    internal fun resetForTest() {
        // Prefs and appContext stay set, so `attach` remains a no-op after a reset.
        ownerKey = null
        activeOwnerSubjectId = null
        cache = emptyMap()
        bootstrapDefaults = emptyMap()
        _state.value = emptyMap()
        _reachable.value = false
    }
}
