/*
 * Keeps an in-memory, process-wide log of simulated sign-up intents. Each call stamps the entry
 * with wall-clock time, appends it to a synchronized list and writes one info log line. Nothing is
 * persisted.
 */
package com.vellenex.app.ui.member

import android.util.Log

/** 本机记录的一条模拟签约 / 续费意向：不扣款，不上送，合同不确认。 */
internal data class SimulatedMemberIntent(
    val mode: String,
    val subjectId: String,
    val tierName: String,
    val annualFeeYuan: String,
    val subscriptionId: String,
    val recordedAtMs: Long,
)

/** 本进程内记下的模拟意向，按记录先后排列。 */
internal val simulatedMemberIntents: MutableList<SimulatedMemberIntent> =
    java.util.Collections.synchronizedList(ArrayList())

/**
 * 非沙箱支付意图时调用：mode 为 "new"（新签）或 "renew"（续费），只在本机记录。
 */
internal fun recordSimulatedMemberIntent(
    mode: String,
    subjectId: String,
    tierName: String,
    annualFeeYuan: String,
    subscriptionId: String,
) {
    /**
     * The synchronized wrapper makes this single append atomic. Code that iterates the list must
     * synchronize on the list itself.
     */
    simulatedMemberIntents += SimulatedMemberIntent(
        mode, subjectId, tierName, annualFeeYuan, subscriptionId, System.currentTimeMillis(),
    )
    Log.i("MemberScreens", "simulated $mode intent: $subscriptionId ($tierName ¥$annualFeeYuan) for $subjectId")
}
