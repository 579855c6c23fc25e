/*
 * Maps each NextStepTarget to a route string. The when has no else branch, so every enum constant
 * needs its own branch.
 */
@file:JvmName("NextStepRulesKt")

package com.vellenex.app.ui.nextstep

import com.vellenex.app.core.nav.R

/**
 * [NextStepTarget] → 导航路由。[NextStepTarget.Cart] 恒返回 null，由调用方自行处理。
 */
fun NextStepTarget.routeConstant(): String? = when (this) {
    NextStepTarget.Devices -> "app/device-hub"
    NextStepTarget.SleepDetail -> "app/sleep-detail"
    NextStepTarget.Report -> "app/report"
    NextStepTarget.Measure -> "app/measure"
    NextStepTarget.Baseline -> "app/baseline"
    NextStepTarget.Trends -> "app/trends"
    // Plan and Recommendation take their routes from R calls instead of fixed paths.
    NextStepTarget.Plan -> R.planRoute()
    NextStepTarget.Recommendation -> R.packagesRoute("recommend")
    NextStepTarget.Me -> "app/me"
    NextStepTarget.Support -> "app/support"
    NextStepTarget.Cart -> null
}
