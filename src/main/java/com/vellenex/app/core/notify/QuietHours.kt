package com.vellenex.app.core.notify

import android.content.Context
import java.time.LocalTime

/**
 * 静默期 22:00-07:00 的推送决策中枢.
 *
 * 静默期内,非 P0 推送延后送达.
 * P0 无视静默期.开关关闭后一律立即送达.
 */
object QuietHours {

    // 静默期起止(24h):22:00 起,07:00 止.
    const val START_HOUR = 22
    /**
     * This end hour is exclusive, so delivery resumes at 07:00 exactly.
     */
    const val END_HOUR = 7

    // SharedPreferences 文件名 & 开关键.
    const val PREFS_NAME = "vellenex_me_settings"
    const val PREFS_KEY = "quiet_hours"

    // 静默期非 P0 推送的标签.
    const val DEFERRED_LABEL = "静默期 · 延后提醒"

    /** 优先级:P0(立即送达,无视静默期)/ 非 P0(静默期内延后). */
    enum class Priority { P0, NonP0 }

    /** now 是否落在静默期 [22:00, 次日 07:00).纯函数. */
    fun isInQuietHours(now: LocalTime = LocalTime.now()): Boolean {
        val hour = now.hour
        // The window wraps past midnight, so the test uses OR, not AND. Only the hour is compared:
        // 23:30 (hour 23 ≥ 22) and 06:59 (hour 6 < 7) are quiet, and 07:00 is not.
        return hour >= START_HOUR || hour < END_HOUR
    }

    /**
     * 综合优先级与开关,决定本条推送现在是否送达.
     * @param priority P0 / 非 P0
     * @param now 当前时间(注入,便于测试)
     * @param featureEnabled 静默期开关(false = 不区分,一律送达)
     * @return 立即送达则 true;延后则 false
     */
    fun shouldDeliver(
        priority: Priority,
        now: LocalTime = LocalTime.now(),
        featureEnabled: Boolean = true,
    ): Boolean {
        // 开关关闭:一律立即送达.
        if (!featureEnabled) return true
        // P0 无视静默期,立即送达.
        if (priority == Priority.P0) return true
        // 静默期外,正常送达;静默期内,延后.
        return !isInQuietHours(now)
    }

    /** 静默期开关是否开启(读 SharedPreferences;缺省 true). */
    fun isFeatureEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREFS_KEY, true)

    /**
     * 由推送 data 的 type + 标题/正文判定优先级 — 委托给 [QuietHoursPriorityRules].
     */
    fun resolvePriority(type: String?, title: String, body: String): Priority =
        if (QuietHoursPriorityRules.isP0(type, title, body)) Priority.P0 else Priority.NonP0
}
