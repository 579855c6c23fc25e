package com.vellenex.app.core.subject

import com.vellenex.app.data.family.FamilyGrantStore
import com.vellenex.app.data.privacy.AccessLogStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 「当前操作对象」会话状态 —— App 级单例。
 */
object SubjectSession {
    /**
     * Default value of the current-subject id, and the id that healthAccessFor and
     * transactionAccessFor always treat as fully visible.
     */
    const val SELF_ID = "sub-001"

    /**
     * Combined with SELF_PROFILE in the init block, with the self row placed first.
     */
    private val DEMO_FAMILY_PROFILES = listOf(
        SubjectProfile(
            "sub-002", "林建国", 67, "男", SubjectRelation.Family, "父亲", 35,
            "家属 · 健康数据未授权，交易进度已授权"
        ),
        SubjectProfile(
            "sub-004", "林秀兰", 63, "女", SubjectRelation.Family, "母亲", 300,
            "家属 · 健康数据已授权（仅血压）"
        ),
    )

    private val SELF_PROFILE = SubjectProfile(
        SELF_ID, "林晚", 38, "女", SubjectRelation.Self, "本人", 160,
        "本人 · 全部资料可查看"
    )

    // 账号级存储，用于持久化当前主体 id。
    var prefs: SubjectPrefs? = null
        private set

    // 主体列表；本人行可由 setSelfIdentity 更新。
    var profiles: List<SubjectProfile> = emptyList()
        private set

    /**
     * Replaces only the row whose id is SELF_ID. Every other row is kept as is, and the list order
     * stays the same.
     */
    fun setSelfIdentity(name: String?, gender: String?, age: Int?) {
        // A null or blank name becomes "本人". The gender is trimmed, and null becomes an empty
        // string.
        val cleanName = name?.trim().orEmpty().ifBlank { "本人" }
        val cleanGender = gender?.trim().orEmpty()
        // Any age outside 1..120, or null, is stored as 0. For example, 150 becomes 0 and 38 stays
        // 38.
        val cleanAge = age?.takeIf { it in 1..120 } ?: 0
        profiles = profiles.map { profile ->
            if (profile.id == SELF_ID) {
                profile.copy(
                    name = cleanName,
                    gender = cleanGender,
                    age = cleanAge,
                    note = "本人 · 全部资料可查看",
                )
            } else {
                profile
            }
        }
    }

    /** 注入账号级存储，并恢复上次保存的当前主体（若仍在列表中）。 */
    fun attachPrefs(store: SubjectPrefs) {
        prefs = store
        val saved = store.loadSubjectId()
        // A saved id is applied only if it still matches a profile. Otherwise the current id is
        // left unchanged.
        if (saved != null && profiles.any { it.id == saved }) _currentId.value = saved
    }

    // 当前操作对象 id，默认本人。
    private val _currentId = MutableStateFlow(SELF_ID)

    val currentId: StateFlow<String> = _currentId.asStateFlow()

    /** 按 id 取主体，不存在 → null（不静默回退）。 */
    fun profileOf(id: String): SubjectProfile? = profiles.firstOrNull { it.id == id }

    /** 把当前操作对象切为某主体，持久化并记录访问日志。
     *
     * verifiedBy 非空时日志注明二次核验来源；切换本身不授予资料访问权，资料访问仍按逐项授权判定
     * （healthAccessFor/transactionAccessFor）。 */
    fun setCurrentSubject(id: String, verifiedBy: String? = null) {
        // An unknown id is ignored silently, so nothing is saved or logged.
        if (profiles.none { it.id == id }) return
        // The old profile must be read before _currentId changes, because the log message needs
        // its name.
        val old = current
        // Selecting the subject that is already current does nothing, so no duplicate log entry is
        // written.
        if (id == _currentId.value) return
        val now = profileOf(id) ?: return
        _currentId.value = id
        // 持久化，下次冷启动仍拉起到本账号上次所在的主体。
        prefs?.saveSubjectId(id)
        // Writes one entry for each real switch, with "本人" as the actor. The last text field
        // depends on whether verifiedBy was given.
        AccessLogStore.log(
            "本人",
            id,
            now.name,
            "切换健康主体：${old.name} → ${now.name}",
            "账号本人操作",
            (if (verifiedBy != null)
                "已二次核验（$verifiedBy）；资料访问按逐项授权"
            else
                "已重新核验主体；资料访问按逐项授权"),
            "subject_switch",
        )
    }

    /**
     * 当前主体。currentId 指向一个不存在的 profile 时回落首项（本人）。
     */
    val current: SubjectProfile
        get() = profiles.firstOrNull { it.id == _currentId.value } ?: profiles.first()

    /**
     * Separate from the subject id. It changes only through setDeniedPreview and resetToSelf.
     */
    private val _deniedPreview = MutableStateFlow(false)
    val deniedPreview: StateFlow<Boolean> = _deniedPreview.asStateFlow()

    fun setDeniedPreview(v: Boolean) { _deniedPreview.value = v }

    /** 回到本人视角。 */
    fun resetToSelf() {
        // Unlike setCurrentSubject, this always writes the id to prefs and never writes an access
        // log entry.
        _currentId.value = SELF_ID
        _deniedPreview.value = false
        prefs?.saveSubjectId(SELF_ID)
    }

    // 家属的初始授权配置：健康数据是否授权及其范围、交易进度、地址。
    private data class FamilyGrant(
        val healthAllowed: Boolean, val scope: List<String>,
        val transactionAllowed: Boolean, val addressAllowed: Boolean,
    )
    /**
     * Read in two places: by initialFamilyGrants to build the initial switches, and by
     * healthAccessFor to get the health scope.
     */
    private val familyGrants = mapOf(
        "sub-002" to FamilyGrant(healthAllowed = false, scope = emptyList(), transactionAllowed = true, addressAllowed = false),
        "sub-004" to FamilyGrant(healthAllowed = true, scope = listOf("血压"), transactionAllowed = true, addressAllowed = true),
    )

    /**
     * This block must stay above initialFamilyGrants, because that initializer reads profiles. If
     * the initializer ran first, it would see the empty list and produce an empty map.
     */
    init {
        profiles = listOf(SELF_PROFILE) + DEMO_FAMILY_PROFILES
    }

    /** 初始授权快照：家属 → 各授权 key 初始 ON/OFF。
     *  health←healthAllowed；alert/task 初始关闭；pay←transactionAllowed；address←addressAllowed。 */
    val initialFamilyGrants: Map<String, Map<String, Boolean>> = profiles
        .filter { it.relation == SubjectRelation.Family }
        .associate { p ->
            val grant = familyGrants[p.id]
            // For example, sub-002 maps to health=false, alert=false, task=false, pay=true,
            // address=false.
            p.id to mapOf(
                "health" to (grant?.healthAllowed ?: false),
                "alert" to false,
                "task" to false,
                "pay" to (grant?.transactionAllowed ?: false),
                "address" to (grant?.addressAllowed ?: false),
            )
        }

    /** 某主体的健康数据访问结果：本人全部可见；家属及未知主体按 FamilyGrantStore 的 health 授权，
     *  范围取初始配置的 scope，空则为全部。 */
    fun healthAccessFor(subjectId: String): com.vellenex.app.core.subject.HealthAccess {
        val p = profileOf(subjectId)
        // A subject counts as self either by the SELF_ID id or by a Self relation.
        if (subjectId == SELF_ID || p?.relation == SubjectRelation.Self) return HealthAccess(true, listOf("全部"))
        // The live switch comes from FamilyGrantStore, not from the initial configuration. A
        // missing "health" key counts as denied.
        val checkGrantActive = FamilyGrantStore.grantsFor(subjectId)["health"] ?: false
        if (!checkGrantActive) return HealthAccess(false, emptyList())
        // An id with no configured grant falls back to the scope "全部". For example, sub-004 with
        // health turned on gets ["血压"].
        val cfg = familyGrants[subjectId] ?: FamilyGrant(true, listOf("全部"), true, true)
        val scopeAllowed = cfg.scope.ifEmpty { listOf("全部") }
        return HealthAccess(true, scopeAllowed)
    }

    /** 某主体的交易进度访问结果：本人可见；家属及未知主体按 FamilyGrantStore 的 pay 授权。 */
    fun transactionAccessFor(subjectId: String): Boolean {
        val p = profileOf(subjectId)
        if (subjectId == SELF_ID || p?.relation == SubjectRelation.Self) return true
        // Only the live "pay" switch decides the result. A missing key means no access.
        return FamilyGrantStore.grantsFor(subjectId)["pay"] ?: false
    }

}
