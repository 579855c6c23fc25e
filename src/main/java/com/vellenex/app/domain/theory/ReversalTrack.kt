/*
 * Three tracks, each carrying display labels for its name, metric and goal.
 */
package com.vellenex.app.domain.theory

/** 逆转跟踪子状态（由证据阶梯确定性映射）。 */
enum class ReversalTrack(
    val label: String,
    val metricLabel: String,
    val goalLabel: String,
) {
    Reversal("逆转跟踪", "逆转指标", "逆转目标"),
    Improvement("改善跟踪", "改善指标", "改善目标"),
    FollowUp("随访跟踪", "随访指标", "随访节点"),
}
