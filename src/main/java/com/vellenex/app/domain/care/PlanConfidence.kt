/*
 * Ranks a plan's evidence in four levels, each with a display label.
 */
package com.vellenex.app.domain.care

/** 计划可信等级 */
enum class PlanConfidence(val label: String) {
    High("依据较完整"),
    Medium("依据一般"),
    Low("依据不足"),
    Blocked("暂缓推荐"),
}
