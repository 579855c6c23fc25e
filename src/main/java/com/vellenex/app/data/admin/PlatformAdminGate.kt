/*
 * Decides whether the signed-in account may see the organisation-admin entry. Each phone is first
 * reduced to its digits. It is then matched against one built-in number, and then against a
 * comma-separated set kept in private SharedPreferences, which addExtraAdminPhone extends.
 */
package com.vellenex.app.data.admin

import android.content.Context
import com.vellenex.app.api.ProductionApi

/** 本应用内「机构管理」入口 — **仅**特定手机号（或已加入额外号码）可见 */
object PlatformAdminGate {
    const val SEED_SUPER_ADMIN_PHONE = "13000000000"
    private const val PREFS = "vellenex_platform_admin"
    private const val KEY_EXTRA_PHONES = "extra_org_admin_phones"

    /**
     * Keeps only digit characters, so spaces, dashes or a leading plus do not affect matching;
     * null gives an empty string.
     */
    fun normalizePhone(raw: String?): String =
        (raw ?: "").filter { it.isDigit() }

    fun isOrgAdmin(phone: String?): Boolean {
        val n = normalizePhone(phone)
        // A null, empty or digitless phone is never an admin, even if the stored set were to
        // contain an empty entry.
        if (n.isEmpty()) return false
        // Only the built-in number passes here; stored extra numbers are checked by the Context
        // overload.
        if (n == normalizePhone(SEED_SUPER_ADMIN_PHONE)) return true
        return false
    }

    fun isOrgAdmin(context: Context): Boolean {
        val acc = ProductionApi.accountPhone(context)
        if (isOrgAdmin(acc)) return true
        // The extra numbers are re-read and normalized on every call, and blank pieces from empty
        // or trailing commas are dropped.
        val extra = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_EXTRA_PHONES, "")
            .orEmpty()
            .split(',')
            .map { normalizePhone(it) }
            .filter { it.isNotEmpty() }
            .toSet()
        return normalizePhone(acc) in extra
    }

    /** 追加额外管理员号码（不足 11 位数字时忽略） */
    fun addExtraAdminPhone(context: Context, phone: String) {
        val n = normalizePhone(phone)
        // Input with fewer than 11 digits is ignored silently; longer numbers are kept as they
        // are.
        if (n.length < 11) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val extras = prefs.getString(KEY_EXTRA_PHONES, "")
            .orEmpty()
            .split(',')
            .map { normalizePhone(it) }
            .filter { it.isNotEmpty() }
            .toMutableSet()
        // The set drops duplicates, so adding the same number twice stores it once.
        extras.add(n)
        prefs.edit().putString(KEY_EXTRA_PHONES, extras.joinToString(",")).apply()
    }
}
