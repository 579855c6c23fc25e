/*
 * Keeps an opt-in app lock switch in private SharedPreferences and leaves the actual unlock to the
 * device keyguard credential. Enabling is refused when the device has no secure lock, and
 * confirmIntent returns null in that case. The timing checks are pure comparisons of
 * caller-supplied millisecond timestamps. A start of zero never locks. For example, pausedAt 1_000
 * and now 61_000 gives 60_000, which reaches the background threshold and locks.
 */
package com.vellenex.app.core.security

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent

/**
 * 应用内锁.
 *
 * 复用 Android 设备凭证而非自建密码.本地**开关**是可选的(SharedPreferences
 * 持久化);解锁瞬态不存在这里.
 */
object AppLock {
    private const val PREFS = "vellenex_app_lock"
    private const val KEY_ENABLED = "enabled"

    /** 空闲即锁:无交互超此即锁. */
    const val IDLE_LOCK_MS = 10 * 60_000L

    /** 后台即锁阈值:暂停超此即锁(瞬切不锁). */
    private const val BACKGROUND_LOCK_MS = 60_000L

    /**
     * Defaults to false, so the lock stays off until a setEnabled(true) call succeeds.
     */
    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    /** 开启前必须有设备凭证;无,返回 false(不开启一个解不了的锁). */
    fun setEnabled(context: Context, enabled: Boolean): Boolean {
        // Only enabling needs a credential; disabling always writes and returns true. On a device
        // without a PIN, enabled=true returns false and stores nothing.
        if (enabled && !hasDeviceCredential(context)) return false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_ENABLED, enabled).apply()
        return true
    }

    /** 由 KeyguardManager 读设备安全状态;无 = 用户无 PIN/图案 → 应用锁无法工作. */
    fun hasDeviceCredential(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager ?: return false
        return km.isDeviceSecure
    }

    /**
     * 系统解锁界面("confirm credential")的 Intent,或 null(无凭证/无
     * KeyguardManager).
     */
    fun confirmIntent(context: Context): Intent? {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager ?: return null
        if (!km.isDeviceSecure) return null
        return km.createConfirmDeviceCredentialIntent(
            "解锁示例应用", "查看健康数据需要验证本机身份"
        )
    }

    /** 暂停时长是否达到 [BACKGROUND_LOCK_MS]? */
    fun shouldLockAfterBackground(pausedAt: Long, now: Long): Boolean =
        pausedAt > 0 && (now - pausedAt) >= BACKGROUND_LOCK_MS

    /** 无用户交互时长是否达到 [IDLE_LOCK_MS]? */
    fun shouldLockAfterIdle(lastInteraction: Long, now: Long): Boolean =
        lastInteraction > 0 && (now - lastInteraction) >= IDLE_LOCK_MS
}
