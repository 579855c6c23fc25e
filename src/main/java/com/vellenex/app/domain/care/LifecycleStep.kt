/*
 * Defines the ordered care lifecycle, where each step carries a zero-based index equal to its
 * declaration position, display texts and a navigation route; `all` returns the steps in that same
 * order.
 */
package com.vellenex.app.domain.care

import com.vellenex.app.core.nav.R

enum class LifecycleStep(
    val index: Int,
    val shortLabel: String,
    val title: String,
    val hint: String,
    val route: String,
) {
    ACQUIRE(0, "获客", "获客入口", "了解安康馆与进入服务", R.aboutRoute("overview")),
    ASSESS(1, "评估", "初诊评估", "目标选择与渐进建档", "app/onboarding"),
    /**
     * This route keeps a literal {tab} placeholder, so it is a template rather than a ready
     * destination.
     */
    PLAN(2, "方案", "辨证与方案", "关注病种并启动自管", "app/plan?tab={tab}"),
    EXECUTE(3, "执行", "治疗执行", "完成今日必做与生活任务", "app/tasks"),
    REVIEW(4, "复评", "复诊复评", "阶段复盘与医师随访", "app/review"),
    MONITOR(5, "监测", "居家监测", "绑定戒指并同步体征", "app/device-hub"),
    MEMBER(6, "会员", "功能食品 / 会员", "改善套餐旁路或单品商城", R.packagesRoute()),
    LONGTERM(7, "长期", "长期稳态管理", "改善跟踪与家庭协同", "app/reverse-tracking");

    companion object {
        val all: List<LifecycleStep> = entries
    }
}
