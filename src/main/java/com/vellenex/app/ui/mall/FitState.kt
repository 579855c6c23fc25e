package com.vellenex.app.ui.mall

import com.vellenex.app.core.ui.FsTone

/** 商品对当前成员的适配状态，附展示文案与色调。 */
enum class FitState(val metaLabel: String, val tone: FsTone) {
    /** 已适配 */
    Eligible("已适配", FsTone.Jade),
    /** 不建议 */
    Blocked("不建议", FsTone.Risk),
    /** 待复核 */
    NeedsReview("待复核", FsTone.Gold),
    /** 资料不足 */
    Unknown("资料不足", FsTone.Neutral),
}
