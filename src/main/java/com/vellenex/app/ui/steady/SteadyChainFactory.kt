/*
 * Turns a subject's journey state, goal and plan progress into five fixed summary rows covering
 * knowledge, plan, services, packages and single items, and separately tallies finished tasks per
 * method. build narrows the journey to the subject's first active instance, its active
 * entitlements and the order that instance points to, then reads required product names from that
 * order's lines. Each row falls back to fixed placeholder text when its source data is absent, so
 * the list always has five rows.
 */
package com.vellenex.app.ui.steady

import com.vellenex.app.core.nav.R
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.mock.MockContent
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.WuMethod

object SteadyChainFactory {
    fun build(
        journey: JourneyState,
        subjectId: String,
        goal: String?,
        stageTitle: String?,
        requiredDone: Int,
        requiredTotal: Int,
        gateLabel: String?,
        todayTasks: List<Task>,
    ): List<SteadyChainRow> {
        // Only the first instance whose status string equals "active" is used; with none, the
        // order lookup below compares ids against null.
        val instance = journey.instances.firstOrNull { it.subjectId == subjectId && it.status == "active" }
        val entitlements = journey.entitlements.filter { it.subjectId == subjectId && it.activation == EntitlementActivation.Active }
        val order = journey.orders.firstOrNull { it.id == instance?.orderId }
        val orderLines = order?.lines.orEmpty()
        // distinct keeps first-seen order: required product lines A, A, B give [A, B], which the
        // last row shows as a count of 2.
        val requiredProducts = orderLines.filter { it.kind == "product" && it.required }.map { it.name }.distinct()

        // Branches are tried in order, so a goal matching several keywords takes the first list;
        // an unmatched or null goal gives no keywords.
        val keywords = when {
            goal?.contains("睡眠") == true -> listOf("睡眠", "失眠", "咖啡因")
            goal?.contains("糖") == true -> listOf("血糖", "糖代谢", "饮食")
            goal?.contains("血压") == true -> listOf("血压", "高血压")
            goal?.contains("尿酸") == true -> listOf("尿酸", "痛风")
            else -> emptyList()
        }
        // Falls back from a keyword match, to a title containing the goal's first two characters,
        // to the first unit; unit is null only when the list is empty.
        val unit = MockContent.knowledgeUnits.firstOrNull { k -> keywords.any { k.title.contains(it) } }
            ?: MockContent.knowledgeUnits.firstOrNull { k -> !goal.isNullOrBlank() && k.title.contains(goal.take(2)) }
            ?: MockContent.knowledgeUnits.firstOrNull()

        val packageName = instance?.packageName?.ifBlank { null } ?: "按慢病解析结论匹配路径与组合"
        val serviceName = entitlements.firstOrNull()?.name ?: "购买套餐后生成服务权益"
        // Null for a missing or blank label, so listOfNotNull drops it from the plan row's
        // explanation.
        val gateSuffix = gateLabel?.takeIf { it.isNotBlank() }?.let { "阶段条件：$it" }

        return listOf(
            SteadyChainRow(
                "慢病科普",
                unit?.let { "今日 · ${it.readMinutes} 分钟" } ?: "待生成",
                unit?.title ?: "按关注病种与缺失的资料排序",
                unit?.summary?.firstOrNull()?.let { "$it · 按关注方向与缺失的资料" } ?: "完成目标与建档后生成",
                "app/knowledge",
            ),
            SteadyChainRow(
                "管理方案",
                stageTitle?.ifBlank { null } ?: "未开始",
                "今日必做 $requiredDone/$requiredTotal 项",
                listOfNotNull(gateSuffix, "自管主链 · 一次只调整一个变量，医疗内容不改写").joinToString(" · "),
                "app/plan?tab={tab}",
            ),
            SteadyChainRow(
                "我的服务",
                if (entitlements.isEmpty()) "待开通" else "${entitlements.size} 项生效",
                serviceName,
                entitlements.firstOrNull()?.let { "${it.owner.ifBlank { "负责人待分配" }} · 有效期至 ${it.validUntil.ifBlank { "按权益规则" }}" } ?: "权益明细、核销记录与负责人统一在我的服务",
                "app/service",
            ),
            SteadyChainRow(
                "改善套餐（可选）",
                instance?.tierName?.ifBlank { null } ?: "按你的情况匹配",
                packageName,
                instance?.let { "${it.reviewCadence.ifBlank { "按复盘节奏" }} · 挂管理方案下 · 不按疾病标签反向推销" } ?: "可选升级：先自管，再按待补项选档；不以病种名称直接卖套餐",
                R.packagesRoute(),
            ),
            SteadyChainRow(
                "单品",
                if (requiredProducts.isEmpty()) "按待补项匹配" else "${requiredProducts.size} 件",
                requiredProducts.firstOrNull() ?: "AI 适配后可选 · 单品目录",
                when {
                    // The first product is already the headline, so only the rest are listed: [A,
                    // B, C] yields B、C.
                    requiredProducts.size > 1 -> "AI 适配后可选 · 来自当前匹配套餐的包含项 · ${requiredProducts.drop(1).joinToString("、")}"
                    requiredProducts.size == 1 -> "AI 适配后可选 · 来自当前匹配套餐的包含项 · 需逐项核对适用性"
                    else -> "待补项不直接等于购买需求；AI 只做适配与排序，已有用品可继续用"
                },
                "app/mall",
            ),
        )
    }
}

/**
 * Returns (done, total) per method in enum declaration order, which the LinkedHashMap keeps; a
 * method with no tasks maps to 0 to 0.
 */
fun methodProgressOf(tasks: List<Task>): Map<WuMethod, Pair<Int, Int>> {
    val out = LinkedHashMap<WuMethod, Pair<Int, Int>>()
    for (m in WuMethod.entries) {
        val scoped = tasks.filter { it.method == m }
        out[m] = scoped.count { it.status == TaskStatus.Done } to scoped.size
    }
    return out
}
