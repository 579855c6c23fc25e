/*
 * Reduces a TheoryEngine.TheorySnapshot to one overall verdict, with a reason text and a gate.
 * evaluate checks red flags first, then the steady model's state and confidence, and then the
 * number of data days. The chosen state decides both the reason and the gate, so the three always
 * agree. The object holds no state.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain

object OverallSteadyEvaluator {
    enum class State(val label: String) {
        Insufficient("待补证"),
        Observing("观察中"),
        Stable("相对稳定"),
        Disordered("整体失序"),
        RiskPriority("风险优先")
    }

    data class Snapshot(
        val state: State,
        val confidence: Double,
        val dataDays: Int,
        val sampleCount: Int,
        val coveredDomains: Int,
        val missingDomains: List<Domain>,
        val redFlags: List<String>,
        val gate: SteadyModel.Gate,
        val reason: String,
        val modelVersion: String
    )

    const val MIN_STABLE_DATA_DAYS = 5

    fun evaluate(snapshot: TheoryEngine.TheorySnapshot): Snapshot {
        val steady = snapshot.steady
        // A missing steady model or a missing zongShen counts as confidence 0.0, which is below
        // the 0.50 floor.
        val steadyConf = steady?.zongShen?.confidence ?: 0.0
        val coveredDomains = snapshot.domains.count { it.availableCount > 0 }
        // A red flag in the snapshot list or a Red gate on the steady model forces RiskPriority.
        val hasRed = snapshot.redFlags.isNotEmpty() || steady?.gate == SteadyModel.Gate.Red

        // Order matters here: a NeedsAttention model at confidence 0.4 hits the floor first and
        // yields Insufficient, not Disordered.
        val state = when {
            hasRed -> State.RiskPriority
            steady == null -> State.Insufficient
            steady.state == SteadyModel.State.Insufficient -> State.Insufficient
            steadyConf < 0.50 -> State.Insufficient
            steady.state == SteadyModel.State.NeedsAttention -> State.Disordered
            steady.state == SteadyModel.State.Fluctuating -> State.Observing
            // A Stable model with 4 data days falls through to the next branch and becomes
            // Observing; 5 or more days gives Stable.
            steady.state == SteadyModel.State.Stable && snapshot.stability.dataDays >= MIN_STABLE_DATA_DAYS ->
                State.Stable
            steady.state == SteadyModel.State.Stable -> State.Observing
            else -> State.Insufficient
        }

        val reason = when (state) {
            State.RiskPriority -> snapshot.redFlags.firstOrNull() ?: "安全规则要求优先专业评估"
            // An empty blocker list joins to a blank string, so the default text is used.
            State.Insufficient -> steady?.zongShen?.blockers?.take(2)?.joinToString("、")?.takeIf { it.isNotBlank() }
                ?: "整体证据或模型可信度不足，暂不路由病种"
            State.Observing -> steady?.zongShen?.blockers?.take(2)?.joinToString("、")?.takeIf { it.isNotBlank() }
                ?: "存在变化，继续个人基线观察"
            State.Stable -> "当前整体指标满足现有模型稳定条件；维持已确认行动"
            State.Disordered -> steady?.zongShen?.blockers?.take(3)?.joinToString("、")?.takeIf { it.isNotBlank() }
                ?: "现有整体模型提示需进入关注方向确认"
        }

        // Observing and Disordered share the Yellow gate; only the state tells them apart.
        val gate = when (state) {
            State.RiskPriority -> SteadyModel.Gate.Red
            State.Insufficient -> SteadyModel.Gate.Unknown
            State.Observing -> SteadyModel.Gate.Yellow
            State.Stable -> SteadyModel.Gate.Green
            State.Disordered -> SteadyModel.Gate.Yellow
        }

        return Snapshot(
            state = state,
            confidence = steadyConf,
            dataDays = snapshot.stability.dataDays,
            sampleCount = snapshot.stability.sampleCount,
            coveredDomains = coveredDomains,
            missingDomains = snapshot.missingDomains,
            redFlags = snapshot.redFlags,
            gate = gate,
            reason = reason,
            modelVersion = if (steady != null) "steady-model-v2.0.1" else snapshot.version
        )
    }
}
