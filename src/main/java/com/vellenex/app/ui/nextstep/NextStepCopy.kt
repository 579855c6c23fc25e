package com.vellenex.app.ui.nextstep

/**
 * 「下一步」行的展示文案。
 *
 * @property title 动作主题
 * @property desc 解释为什么 + 数据口径
 * @property primaryText 主 CTA 文字
 * @property primaryTarget 主 CTA 跳转目标；[NextStepTarget.Cart] 表示购物车
 * @property secondaryText 次 CTA 文字
 * @property secondaryTarget 次 CTA 跳转目标
 * @property tone 语义色
 */
data class NextStepCopy(
    val title: String,
    val desc: String,
    val primaryText: String,
    val primaryTarget: NextStepTarget,
    val secondaryText: String,
    val secondaryTarget: NextStepTarget,
    val tone: NextStepTone,
)
