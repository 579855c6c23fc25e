/*
 * Keeps a capped local queue of analytics events as one JSON array string in SharedPreferences.
 * track gates each event through AnalyticsGate using the snapshot from setHealthDataAllowed,
 * filters and trims properties, then rewrites the whole array. init must run first.
 */
package com.vellenex.app.core.analytics

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

// 本地埋点队列：剔除 PII 字段，值截断后存入 SharedPreferences。
object FsAnalytics {
    private const val PREFS = "vellenex_analytics"
    private const val KEY = "queue"
    private const val MAX = 50
    private var appContext: Context? = null
    private var healthAllowed = false            // health_data 授权快照（由 setter 注入）

    fun init(context: Context) { appContext = context.applicationContext }
    fun setHealthDataAllowed(allowed: Boolean) { healthAllowed = allowed }

    /**
     * Matches substrings, so keys such as "userName" or "emailHash" are dropped too.
     */
    private val PII_KEY = Regex("(phone|mobile|name|address|token|email|idcard|identity|openid|unionid)", RegexOption.IGNORE_CASE)

    fun track(event: String, props: Map<String, Any?> = emptyMap()) {
        if (!AnalyticsGate.allows(event, healthAllowed)) return          // 静默拦截，不入队
        val safe = props
            .filterKeys { k -> !PII_KEY.containsMatchIn(k) }           // 剔除 PII 字段
            .mapValues { (it.value?.toString() ?: "").take(80) }
        // Checked after gating, so before init the event is silently lost.
        val ctx = appContext ?: return
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val arr = try { JSONArray(sp.getString(KEY, "[]")) } catch (_: Throwable) { JSONArray() }
        arr.put(JSONObject().apply {
            put("event", event); put("props", JSONObject(safe)); put("at", System.currentTimeMillis())
        })
        // The oldest entries go first: if the 51st is appended, index 0 is removed and 50 remain.
        while (arr.length() > MAX) arr.remove(0)                         // 仅保留最近 MAX 条
        sp.edit().putString(KEY, arr.toString()).apply()
    }
}
