/*
 * Forwards super-admin checks, by phone or by Context, to PlatformAdminGate's org-admin test, and
 * masks phone numbers for display. For example, an 11-digit number keeps 3 leading and 4 trailing
 * digits, while a 6-character input yields only "****".
 */
package com.vellenex.app.domain.care

import android.content.Context

import com.vellenex.app.data.admin.PlatformAdminGate

/**
 * 超管判断委托 [PlatformAdminGate]；本对象另提供 [maskedPhone] 手机号掩码。
 */
object SuperAdminGate {
    /** 掩码默认展示用手机号。 */
    const val PRIMARY_PHONE = "19900000000"

    /** 委托 [PlatformAdminGate]。 */
    fun isSuperAdminPhone(phone: String?): Boolean = PlatformAdminGate.isOrgAdmin(phone)

    /**
     * Same delegation as the phone overload, using a Context instead.
     */
    fun isSuperAdmin(context: Context): Boolean = PlatformAdminGate.isOrgAdmin(context)

    /** 保留前 3 位与后 4 位，中间以 `****` 代替；不足 7 位时只返回 `****`。 */
    fun maskedPhone(phone: String = PRIMARY_PHONE): String =
        if (phone.length >= 7) "${phone.take(3)}****${phone.takeLast(4)}" else "****"
}
