package com.vellenex.app.data.privacy

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.ConsentDto
import com.vellenex.app.api.ConsentListDto
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.UpsertConsentRequest
import java.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 同意状态进程内单例 + 离线待同步。
 *
 * 关键设计：
 *  - **离线待同步**：本地授予/撤销立即生效，并把 scope 加入 [pending] 集合；
 *    refresh 后会调用 [submitPending] 重放到后端。
 *  - **subjectId 区隔**：items / pending 都按 subjectId 隔离；换主体不串数据。
 *  - **pending key 格式**：`<subjectId>|<scope>`，便于反向拆分。
 *  - **持久化待同步**：pending 集合写入 SharedPreferences（多 subject 合并一份 set），
 *    每个 key 的授予/撤销值也以同名 key 写入；
 *    由 [attach] 注入 Context 后从磁盘恢复。pending 变更后立即刷盘。
 *  - **本地 vs 远端冲突**：刷新时若某 scope 已在 pending，远端返回的该 scope 值
 *    不覆盖本地值；本地条目保留到下一次提交成功。
 */
object ConsentStore {

    private const val PREFS = "vellenex_consent"
    private const val KEY_PENDING = "pending_v1"
    /** 离线本地补写用的占位 policyVersion。 */
    const val PENDING_POLICY = "local-pending-sync"

    /** SharedPreferences 持久化句柄；attach 前为 null（仅内存态）。 */
    @Volatile
    private var prefs: android.content.SharedPreferences? = null

    private val _items = MutableStateFlow<List<ConsentDto>>(emptyList())
    val items: StateFlow<List<ConsentDto>> = _items.asStateFlow()

    private val _reachable = MutableStateFlow(false)
    val reachable: StateFlow<Boolean> = _reachable.asStateFlow()

    /** format：`<subjectId>|<scope>`。待上线后由 [submitPending] 推送。 */
    private val _pending = MutableStateFlow<Set<String>>(emptySet())
    val pending: StateFlow<Set<String>> = _pending.asStateFlow()

    /**
     * 注入 Context 并恢复持久化的离线待同步集合。
     * 重复 attach 安全（仅第一次生效）。
     */
    @Synchronized
    fun attach(context: Context) {
        // The first Context wins; @Synchronized keeps two concurrent calls from both loading and
        // overwriting pending.
        if (prefs != null) return
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        // The returned set is copied with toSet, so later edits never touch the instance
        // SharedPreferences handed out.
        _pending.value = p.getStringSet(KEY_PENDING, emptySet())?.toSet().orEmpty()
    }

    /** 当前 subjectId 下的待同步 scope 集合。 */
    fun pendingScopes(subjectId: String): Set<String> {
        // The prefix includes the separator, so subject "u1" does not match keys of "u12";
        // "u1|email" yields "email".
        return _pending.value
            .filter { it.startsWith("$subjectId|") }
            .map { it.substringAfter('|') }
            .toSet()
    }

    /**
     * 拉取远端最新同意状态并发射到 [items]，随后重放待同步条目。
     * **保留本地未同步条目**：合并时，若某 scope 当前已在 pending 中（即用户刚在本地
     * 授予/撤销），远端返回的旧值不覆盖本地意图；本地意图在下次 submitPending 成功后
     * 才会被远端覆盖。网络失败时不清空本地已发射内容。
     */
    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        if (subjectId.isBlank()) return
        scope.launch {
            val result: Result<ConsentListDto> = try {
                val resp = api.consents(subjectId)
                Result.success(ApiClient.unwrap(resp))
            } catch (e: Throwable) {
                Result.failure(e)
            }
            result.onSuccess { dto ->
                val pendingHere = pendingScopes(subjectId)
                val merged = mergePending(subjectId, dto.items, pendingHere)
                _items.value = merged
                _reachable.value = true
            }
            result.onFailure {
                _reachable.value = false
            }
            // Replay runs even when the fetch failed, so queued changes get a retry on every
            // refresh.
            submitPending(api, subjectId)
        }
    }

    /** 清空缓存与持久化的待同步集合。 */
    fun clear() {
        _items.value = emptyList()
        _reachable.value = false
        _pending.value = emptySet()
        // Clears the persisted set and granted values but keeps the handle, so later pending
        // writes still persist.
        prefs?.edit()?.clear()?.apply()
    }

    /**
     * 切换（或首次授予）一个 scope。
     *
     * 返回 [Result]：
     *  - success：后端确认，本地 items 更新并从 pending 移除该 scope。
     *  - failure：本地状态不变，异常交由调用方处理。
     */
    suspend fun set(
        api: VellenexApi,
        subjectId: String,
        scopeName: String,
        granted: Boolean,
        policyVersion: String? = null,
    ): Result<ConsentDto> {
        return try {
            if (subjectId.isBlank() || scopeName.isBlank()) {
                // The thrown exception is caught below and returned as a failure, like a network
                // error.
                error("缺少主体或用途")
            }
            val resp = api.upsertConsent(
                UpsertConsentRequest(
                    subjectId = subjectId,
                    scope = scopeName,
                    granted = granted,
                    policyVersion = policyVersion,
                ),
            )
            val updated = ApiClient.unwrap(resp)
            _items.value = mergeRemote(updated)
            _reachable.value = true
            // 远端确认后，从 pending 移除对应 key
            removePending(subjectId, scopeName)
            Result.success(updated)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    /**
     * 仅本地生效：把 scopes 写入 items + pending，并把 [reachable] 置为 false。
     */
    fun grantLocally(subjectId: String, scopes: List<String>, granted: Boolean = true) {
        if (subjectId.isBlank() || scopes.isEmpty()) return
        // ISO-8601 UTC text, used for both the grant or withdrawal time and updatedAt.
        val now = Instant.now().toString()
        val pseudo = scopes.map { scopeName ->
            ConsentDto(
                consentId = "local-$subjectId-$scopeName",
                subjectId = subjectId,
                scope = scopeName,
                granted = granted,
                policyVersion = PENDING_POLICY,
                grantedAt = if (granted) now else null,
                withdrawnAt = if (!granted) now else null,
                updatedAt = now,
            )
        }
        // 用 pseudo 替换已存在的 scope；其余保留。
        val current = _items.value
        // Pseudo items come first and replace any item with the same subject and scope.
        val merged = pseudo + current.filterNot { e ->
            pseudo.any { p -> p.subjectId == e.subjectId && p.scope == e.scope }
        }
        _items.value = merged.sortedBy { it.scope }
        _pending.value = _pending.value + scopes.map { "$subjectId|$it" }
        persistPending()
        // Each pending key's granted value is kept on disk too, so a replay after a restart sends
        // the user's choice (a withdrawal stays a withdrawal).
        prefs?.edit()?.apply { scopes.forEach { putBoolean("$subjectId|$it", granted) } }?.apply()
        // Local writes mark the store unreachable until a remote call succeeds.
        _reachable.value = false
    }

    /**
     * 把 [pending] 重放到后端。逐条成功则移除；失败保留下次再试。
     * @return 还剩多少条未同步
     */
    suspend fun submitPending(api: VellenexApi, subjectId: String): Int {
        val scopes = pendingScopes(subjectId)
        for (scope in scopes) {
            // 取出本地状态（可能为授予或撤销）
            val entry = _items.value.firstOrNull { it.subjectId == subjectId && it.scope == scope }
            // The value stored on disk by grantLocally comes first (after a restart the item is
            // gone or holds the remote value); without it, the local item's, else granted.
            val state = prefs?.takeIf { it.contains("$subjectId|$scope") }?.getBoolean("$subjectId|$scope", true)
                ?: entry?.granted ?: true  // 默认按 grant 处理
            val result: Result<ConsentDto> = try {
                val resp = api.upsertConsent(
                    UpsertConsentRequest(
                        subjectId = subjectId,
                        scope = scope,
                        granted = state,
                        policyVersion = null,
                    ),
                )
                Result.success(ApiClient.unwrap(resp))
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // 仍失败：继续尝试下一条；保留本地未同步
                Result.failure(e)
            }
            result.onSuccess { updated ->
                _items.value = mergeRemote(updated)
                removePending(subjectId, scope)
                _reachable.value = true
            }
        }
        // Counts only this subject's keys still pending after this pass, including ones that
        // failed.
        return pendingScopes(subjectId).size
    }

    /**
     * 用远端确认的一条覆盖本地同 subjectId + scope 的条目，结果按 scope 排序。
     */
    private fun mergeRemote(updated: ConsentDto): List<ConsentDto> {
        val rest = _items.value.filterNot {
            it.subjectId == updated.subjectId && it.scope == updated.scope
        }
        return (listOf(updated) + rest).sortedBy { it.scope }
    }

    /**
     * 刷新合并：远端 remote 列表与当前本地 [_items] 合并，**对仍在 pending 的 scope
     * 优先使用本地值**。其余 scope 采用远端。
     */
    private fun mergePending(
        subjectId: String,
        remote: List<ConsentDto>,
        pendingHere: Set<String>,
    ): List<ConsentDto> {
        // With nothing pending, the remote list replaces items wholesale, including items of any
        // other subject.
        if (pendingHere.isEmpty()) return remote
        // 当前本地保留这些 pending scope（按 subjectId 过滤）
        val localKept = _items.value.filter { it.subjectId == subjectId && pendingHere.contains(it.scope) }
        // A remote entry is dropped only when a local item for the same scope exists; a pending
        // scope with no local item keeps its remote value.
        val rest = remote.filterNot { r -> localKept.any { it.scope == r.scope } }
        return (localKept + rest).sortedBy { it.scope }
    }

    private fun removePending(subjectId: String, scopeName: String) {
        val key = "$subjectId|$scopeName"
        val next = _pending.value - key
        // Nothing changed, so the disk write is skipped.
        if (next == _pending.value) return
        _pending.value = next
        persistPending()
    }

    private fun persistPending() {
        // 尚未 attach 时静默 noop（仅内存态）。
        val p = prefs ?: return
        // The stored set is the whole pending state of all subjects, rewritten on each change.
        p.edit().putStringSet(KEY_PENDING, _pending.value).apply()
    }

    /** 测试只用：重置全部状态并断开持久化句柄。 */
    internal fun resetForTest() {
        _items.value = emptyList()
        _reachable.value = false
        _pending.value = emptySet()
        // Dropping the handle lets a later attach load from disk again; stored data is left
        // untouched.
        prefs = null
    }
}
