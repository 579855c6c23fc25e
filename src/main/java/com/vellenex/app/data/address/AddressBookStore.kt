/*
 * Holds the address book as an in-memory list published through a StateFlow and mirrored as one
 * JSON string in SharedPreferences. attach() has to run before anything is saved, because
 * persist() writes nothing while prefs is null. Each change builds a new list, assigns it to
 * state, then calls persist(). Changes keep one default per subject. Checkout queries first narrow
 * the list by allowed subjects and by family grants from FamilyGrantStore, then pick a default
 * through a fallback chain.
 */
package com.vellenex.app.data.address

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.data.family.FamilyGrantStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 收货地址簿。支持给自己，也支持给监护人/家庭成员填地址。
 */
object AddressBookStore {

    private const val PREFS = "vellenex_addresses"
    private const val KEY = "addresses_v1"

    // 主事人（自己）的固定主体 id
    const val SELF_ID = "sub-001"

    /**
     * Stays null until attach(), so changes made before then only live in memory.
     */
    @Volatile private var prefs: SharedPreferences? = null
    private val gson = Gson()

    private val _state = MutableStateFlow<List<Address>>(emptyList())
    val state: StateFlow<List<Address>> = _state.asStateFlow()

    /**
     * 预置默认地址簿 = 空。
     *
     * attach() 在 SharedPreferences 为空、解析失败或解析结果为空时使用 DEFAULTS。
     */
    private val DEFAULTS: List<Address> = emptyList()

    /** 残留 demo 地址的 id 集合。 */
    private val DEMO_ADDRESS_IDS = setOf("addr-01", "addr-02", "addr-03", "addr-04")

    /** 把残留 demo 地址(addr-01~04)从当前 state + SharedPreferences 清掉(幂等)。 */
    @Synchronized
    fun purgeDemoDefaults() {
        val filtered = _state.value.filter { it.id !in DEMO_ADDRESS_IDS }
        // When no demo id matched, it returns without reassigning state or writing prefs, which is
        // what makes repeat calls harmless.
        if (filtered.size == _state.value.size) return
        _state.value = filtered
        persist()
    }

    @Synchronized
    fun attach(context: Context) {
        // Any later attach() returns here, so stored data is loaded at most once per process.
        if (prefs != null) return
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs?.getString(KEY, null)
        // A missing or blank stored value writes the empty DEFAULTS back, so the key exists from
        // then on.
        if (raw.isNullOrBlank()) {
            _state.value = DEFAULTS
            persist()
        } else {
            // Malformed JSON becomes null through runCatching and an empty list is rejected by
            // takeIf. Both fall back to DEFAULTS without persisting, so the stored string is left
            // as it was.
            runCatching {
                gson.fromJson<List<Address>>(
                    raw,
                    object : TypeToken<List<Address>>() {}.type
                )
            }.getOrNull()?.takeIf { it.isNotEmpty() }?.let { parsed ->
                _state.value = parsed
            } ?: run {
                _state.value = DEFAULTS
            }
        }
    }

    /** 登出清空(本地 SharedPreferences + 内存 state)，防止多账号切换时残留前一个账号的地址簿。*/
    @Synchronized
    fun clearLocal() {
        _state.value = emptyList()
        persist()
    }

    // ---- 查询 ----
    fun byId(id: String): Address? = _state.value.firstOrNull { it.id == id }

    fun defaultAddressFor(subjectId: String): Address? {
        val mine = _state.value.filter { it.subjectId == subjectId }
        // If a subject has A(isDefault=false) and B(isDefault=true), this returns B. If neither is
        // default, it returns A, the first in list order.
        return mine.firstOrNull { it.isDefault } ?: mine.firstOrNull()
    }

    /** 主事人能不能用这条地址下单：给自己 = 自用；给老人 = 必须开了 address 授权。 */
    fun canUse(addr: Address): Boolean {
        // Your own addresses are always usable. For any other subject, a missing "address" grant
        // counts as false.
        if (addr.subjectId == SELF_ID) return true
        val grants = FamilyGrantStore.grantsFor(addr.subjectId)
        return grants["address"] == true
    }

    /**
     * 结账可用地址 = 自己的 + 付款方的 + 收货主体的，且须通过 canUse（给老人需开了 address 授权）。
     */
    fun checkoutCandidates(
        recipientSubjectId: String? = null,
        payerSubjectId: String? = null
    ): List<Address> {
        // SELF_ID is always in the set, so your own addresses stay candidates whatever the
        // recipient or payer.
        val allowed = buildSet {
            add(SELF_ID)
            if (!payerSubjectId.isNullOrBlank()) add(payerSubjectId)
            if (!recipientSubjectId.isNullOrBlank()) add(recipientSubjectId)
        }
        return _state.value.filter { it.subjectId in allowed && canUse(it) }
    }

    /**
     * 结账默认地址。
     * 回退链：① 收货主体的默认 → ② 付款方（非自己）的默认 → ③ 给自己的默认 → ④ 任一条。
     */
    fun checkoutDefaultAddress(
        recipientSubjectId: String? = null,
        payerSubjectId: String? = null
    ): Address? {
        // Every step below picks only from these filtered candidates, so an address without a
        // grant is never returned.
        val candidates = checkoutCandidates(recipientSubjectId, payerSubjectId)
        // ① 本次下单主体自己的默认
        val forRecipient = recipientSubjectId?.takeIf { it.isNotBlank() }
            ?.let { rid -> candidates.firstOrNull { it.subjectId == rid && it.isDefault } }
        if (forRecipient != null) return forRecipient
        // ② 付款方的默认
        val forPayer = payerSubjectId?.takeIf { it.isNotBlank() && it != SELF_ID }
            ?.let { pid -> candidates.firstOrNull { it.subjectId == pid && it.isDefault } }
        if (forPayer != null) return forPayer
        // ③ 否则：自己的默认
        val self = candidates.firstOrNull { it.subjectId == SELF_ID && it.isDefault }
        if (self != null) return self
        // ④ 任一条
        return candidates.firstOrNull()
    }

    // ---- 变更 ----

    fun upsert(input: Address) {
        var nxt = _state.value.toMutableList()
        val idx = nxt.indexOfFirst { it.id == input.id }
        // An edited address keeps its position, and a new one is appended at the end.
        if (idx >= 0) nxt[idx] = input else nxt.add(input)
        // 同一主事人只能一条 isDefault=true
        if (input.isDefault) {
            // For example, with A(default) and B for the same subject, upserting B with
            // isDefault=true turns A to false.
            nxt = nxt.map {
                if (it.subjectId == input.subjectId && it.id != input.id)
                    it.copy(isDefault = false) else it
            }.toMutableList()
        }
        // 如果同一主事人没有任何 default → 把第一条设成默认
        if (!nxt.any { it.subjectId == input.subjectId && it.isDefault }) {
            val firstId = nxt.firstOrNull { it.subjectId == input.subjectId }?.id
            nxt = nxt.map {
                if (it.id == firstId) it.copy(isDefault = true) else it
            }.toMutableList()
        }
        _state.value = nxt
        persist()
    }

    fun setDefault(id: String) {
        val tgt = byId(id) ?: return
        // Sets the target to true and its siblings to false, leaving other subjects untouched. An
        // unknown id changes nothing.
        _state.value = _state.value.map {
            if (it.subjectId == tgt.subjectId) it.copy(isDefault = it.id == id) else it
        }
        persist()
    }

    fun remove(id: String) {
        val tgt = byId(id) ?: return
        var nxt = _state.value.filterNot { it.id == id }
        // 被删的是默认 → 把同主事人第一条设成默认
        if (!nxt.any { it.subjectId == tgt.subjectId && it.isDefault }) {
            val firstId = nxt.firstOrNull { it.subjectId == tgt.subjectId }?.id
            if (firstId != null) {
                nxt = nxt.map {
                    if (it.id == firstId) it.copy(isDefault = true) else it
                }
            }
        }
        _state.value = nxt
        persist()
    }

    private fun persist() {
        // Serializes the whole list every time. apply() writes in the background.
        prefs?.edit()?.putString(KEY, gson.toJson(_state.value))?.apply()
    }
}
