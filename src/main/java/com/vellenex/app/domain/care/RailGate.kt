/*
 * Decides whether a purchase rail is open by reading its matching flag. When the flag is on, it
 * returns allowed with an empty message; when it is off, it returns a refusal with a rail-specific
 * plain-language explanation.
 */
package com.vellenex.app.domain.care

/**
 * [PurchaseRail] 购买入口门控。默认读取 [OpsFeatureFlags.snapshot]；
 * 通道关闭时 [RailGateResult.userMessage] 为给用户的白话说明。
 */
object RailGate {
    /**
     * Flags default to a fresh snapshot on each call, and callers may pass their own OpsFlags.
     * Because the when is exhaustive over PurchaseRail, adding a rail requires a new branch here.
     */
    fun check(rail: PurchaseRail, flags: OpsFlags = OpsFeatureFlags.snapshot()): RailGateResult =
        when (rail) {
            PurchaseRail.IHospital ->
                if (flags.railIhospital) {
                    // The message is meaningful only when allowed is false.
                    RailGateResult(true, "")
                } else {
                    RailGateResult(
                        false,
                        "互联网复诊通道暂未开放。可改约实体门诊，或稍后再试；平台不会假装正在接诊。",
                    )
                }
            PurchaseRail.Pharmacy3p ->
                if (flags.railPharmacy3p) {
                    RailGateResult(true, "")
                } else {
                    RailGateResult(
                        false,
                        "处方药购买通道暂未开放。已开具的处方仍可查看；请改走实体药房或等待通道恢复。",
                    )
                }
            PurchaseRail.CrossBorder ->
                if (flags.railCrossborder) {
                    RailGateResult(true, "")
                } else {
                    RailGateResult(
                        false,
                        "跨境专区备案中，暂不可下单。清单与试算可稍后查看，不会生成待支付订单。",
                    )
                }
        }
}
