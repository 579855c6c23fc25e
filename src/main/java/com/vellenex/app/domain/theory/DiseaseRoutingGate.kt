/*
 * Turns an OverallSteadyEvaluator snapshot, the user's confirmed focus ids and any current
 * selection into a Decision about picking a primary disease. Selection opens only when the overall
 * state is Disordered and at least one focus is confirmed. Every other path returns canSelect
 * false and a null selection.
 */
package com.vellenex.app.domain.theory

/** 整体判读失序时才开放病种路由；候选只取本人已确认的关注方向（去重后最多 3 个），关注不等于确诊 */
object DiseaseRoutingGate {

    enum class State(val label: String) {
        Closed("病种路由关闭"),
        AwaitingEvidence("整体证据待补"),
        AwaitingFocus("等待确认关注方向"),
        Open("可选择主关注病种"),
        RiskPaused("风险优先 · 暂停病种路由"),
    }

    data class Decision(
        val state: State,
        val candidates: List<String>,
        val selectedId: String?,
        val canSelect: Boolean,
        val reason: String,
    )

    fun evaluate(
        overall: OverallSteadyEvaluator.Snapshot,
        confirmedFocusIds: List<String>,
        selectedId: String?,
    ): Decision {
        /**
         * distinct keeps the first occurrence of each id, then take(3) caps the list; for example
         * [a, b, a, c, d] becomes [a, b, c].
         */
        val confirmed = confirmedFocusIds.distinct().take(3)
        /**
         * A prior selection survives only if it is still among the capped candidates; selecting d
         * in the example above yields null.
         */
        val selected = selectedId?.takeIf { it in confirmed }
        /**
         * With no else branch, this when expression must cover every overall state.
         */
        return when (overall.state) {
            OverallSteadyEvaluator.State.RiskPriority -> Decision(
                state = State.RiskPaused,
                candidates = confirmed,
                selectedId = null,
                canSelect = false,
                reason = "先处理风险提示；不新增病种加量或个性化推荐。",
            )
            OverallSteadyEvaluator.State.Insufficient -> Decision(
                state = State.AwaitingEvidence,
                candidates = confirmed,
                selectedId = null,
                canSelect = false,
                reason = "整体证据不足；先补充资料，不推断慢病。",
            )
            OverallSteadyEvaluator.State.Stable,
            OverallSteadyEvaluator.State.Observing -> Decision(
                state = State.Closed,
                candidates = confirmed,
                selectedId = null,
                canSelect = false,
                reason = "当前未达到整体失序门控；继续整体观察并维持既有计划。",
            )
            // Passing the disorder gate is not enough; an empty confirmed list waits for the user
            // rather than choosing a disease automatically.
            OverallSteadyEvaluator.State.Disordered -> when {
                confirmed.isEmpty() -> Decision(
                    state = State.AwaitingFocus,
                    candidates = emptyList(),
                    selectedId = null,
                    canSelect = false,
                    reason = "整体失序门控通过；请先确认关注方向，不自动选病。",
                )
                else -> Decision(
                    state = State.Open,
                    candidates = confirmed,
                    selectedId = selected,
                    canSelect = true,
                    reason = "仅从本人已确认的关注方向中选择；关注不等于确诊。",
                )
            }
        }
    }
}
