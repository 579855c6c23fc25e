/*
 * Decides whether an analytics event may be recorded. Events named in HEALTH_EVENTS pass only when
 * the health flag is true, and every other event name always passes. healthAllowed builds that
 * flag from a consent summary, and FsAnalytics.track checks allows before it queues anything.
 */
package com.vellenex.app.core.analytics

// 发送前授权校验：健康类事件必须有 health_data 显式授权，
// 否则该事件被静默拦截，不出现在 FsAnalytics 本地队列中。
object AnalyticsGate {
    /**
     * Matched exactly and case-sensitively: a granted scope counts only if its string equals one
     * of these three.
     */
    val HEALTH_SCOPES = setOf("个人健康分析", "设备采集", "医疗就诊")

    /**
     * Names are compared exactly, so any event name not listed here is recorded whatever the
     * consent.
     */
    val HEALTH_EVENTS = setOf(
        "home_verdict_view", "task_record", "task_undo", "task_skip",
        "plan_decision_view", "plan_decision_cta", "family_alert_view",
        "care_message_view",
        "recommendation_impression", "recommendation_click", "recommendation_dismiss",
        "med_reminder_ack",
        "lab_upload_start", "lab_kimi_result", "lab_user_confirm", "lab_manual_fallback",
        "diet_restriction_view", "plan_upgrade_applied",
        "situational_rx_open", "situational_gap_mall", "situational_referral_open",
        "awareness_stamp_view", "awareness_chain_open", "awareness_terminal_view",
    )

    /** 授权摘要 [(scope, allowed)]  → health_allowed */
    fun healthAllowed(scopes: List<Pair<String, Boolean>>): Boolean =
        scopes.any { (s, a) -> a && s in HEALTH_SCOPES }

    /** 非健康事件恒放行；健康事件须 health_allowed=true */
    fun allows(event: String, healthAllowed: Boolean): Boolean =
        event !in HEALTH_EVENTS || healthAllowed
}
