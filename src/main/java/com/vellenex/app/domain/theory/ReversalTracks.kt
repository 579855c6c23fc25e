/*
 * Maps an evidence tier to a track after trimming and uppercasing, so " b" gives Improvement, and
 * null or unknown tiers give FollowUp.
 */
package com.vellenex.app.domain.theory

object ReversalTracks {

    const val DEFINITION =
        "「逆转」只指批准窗口内指标进入目标区间并维持；未达窗口只记改善或随访。"

    fun of(tier: String?): ReversalTrack =
        when (tier?.trim()?.uppercase()) {
            "A" -> ReversalTrack.Reversal
            "B" -> ReversalTrack.Improvement
            else -> ReversalTrack.FollowUp
        }
}
