package com.vellenex.app.ui.nextstep

/**
 * 「下一步」行的跳转目标。
 *
 * 闭集：routeConstant 穷举映射，新增目标漏映射会编译失败。
 */
enum class NextStepTarget {
    Devices,
    SleepDetail,
    Report,
    Measure,
    Baseline,
    Trends,
    /** 当前方案。 */
    Plan,
    Recommendation,
    /**
     * The mall row's "我的订单" secondary action points here.
     */
    Me,
    Support,

    /** 购物车；routeConstant 不为其提供路由。 */
    Cart,
}
