package com.vellenex.app.domain.care

/**
 * 购买通道；每条通道由 [RailGate.check] 按对应开关门控。
 */
enum class PurchaseRail {
    /** 互联网复诊购买通道。 */
    IHospital,

    /** 处方药购买通道。 */
    Pharmacy3p,

    /** 跨境通道。 */
    CrossBorder,
}
