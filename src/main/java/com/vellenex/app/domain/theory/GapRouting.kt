/*
 * Maps a gap, given as a domain and a free-text label, to a Decision holding its kind, route,
 * button text and task type. decide uses the caller's explicit kind or falls back to keyword
 * inference, then picks a fixed triple for each kind. Only evidence gaps get a further lookup by
 * domain and keyword. Product gaps also have their own eligibility check and a fallback to the
 * tasks route.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.core.nav.R
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind

/**
 * 缺口路由：按缺口类型决定跳转路由、行动文案与任务类型。
 * 人工服务缺口的路由由 [R.planRoute] 生成。
 */
object GapRouting {

    /**
     * inferred is true only when the kind came from inferGapKind rather than from the caller;
     * required is passed through unchanged.
     */
    data class Decision(
        val gapKind: GapKind,
        val inferred: Boolean,
        val route: String,
        val ctaLabel: String,
        val taskKind: String,
        val required: Boolean,
    )

    /** 产品缺口前置判定。 */
    data class ProductGapCheck(
        val noPurchaseAlternative: Boolean,
        val existingItems: List<String>,
        val professionalSuitability: String,
        val budgetOk: Boolean,
    ) {
        /**
         * All three conditions must hold; existingItems has no effect on the result.
         */
        val eligible: Boolean
            get() = noPurchaseAlternative &&
                professionalSuitability.isNotBlank() && budgetOk

        /**
         * Returns the message for the first failing condition in this order, or null if none
         * fails, so a false noPurchaseAlternative always yields the first message.
         */
        val blockReason: String?
            get() = when {
                !noPurchaseAlternative -> "存在无购买替代，不生成用品推荐"
                existingItems.isNotEmpty() && !noPurchaseAlternative -> "已有用品可复用"
                professionalSuitability.isBlank() -> "专业适用性未确认"
                !budgetOk -> "超出预算或不满足预算披露"
                else -> null
            }
    }

    /** “米”仅在非长度单位用法时作为产品关键词（排除 厘米/千米/毫米/公米、数字后、括号内）。 */
    private val productMiKeyword = Regex("(?<![厘千毫公分\\d\\s（(])米(?![）)])")

    /** 未标注时按 domain + label 关键词推断。 */
    fun inferGapKind(domain: Domain, label: String): GapKind = when {
        // Product keywords are tested before service keywords and domain rules, so they win in any
        // domain; the regex matches 大米 but not 3米, 厘米 or （米）.
        listOf("用品", "商品", "眼罩", "枕头", "代餐", "设备配件")
            .any { label.contains(it) } || productMiKeyword.containsMatchIn(label) -> GapKind.ProductGap
        listOf("OPC", "咨询", "指导", "随访", "转介", "人工")
            .any { label.contains(it) } -> GapKind.ServiceGap
        // Domain rules run only after both keyword checks fail; in domain B every remaining label
        // yields EvidenceGap, whether or not a record keyword matches.
        domain == Domain.E && listOf("条件", "环境", "光照", "噪音").any { label.contains(it) } ->
            GapKind.EnvironmentGap
        domain == Domain.B && listOf("诊断", "检查", "报告", "病历", "化验", "尿酸", "影像", "糖化", "HbA1c")
            .any { label.contains(it) } -> GapKind.EvidenceGap
        domain == Domain.B -> GapKind.EvidenceGap
        domain == Domain.H -> GapKind.BehaviorGap
        domain == Domain.D -> GapKind.BehaviorGap
        domain == Domain.E -> GapKind.EnvironmentGap
        else -> GapKind.EvidenceGap
    }

    fun decide(
        domain: Domain,
        label: String,
        required: Boolean = true,
        explicitKind: GapKind? = null,
    ): Decision {
        val inferred = explicitKind == null
        val kind = explicitKind ?: inferGapKind(domain, label)
        val (route, ctaLabel, taskKind) = when (kind) {
            GapKind.EvidenceGap -> evidenceRoute(domain, label)
            GapKind.BehaviorGap -> Triple("app/tasks", "去记录/执行", "行为支持")
            GapKind.EnvironmentGap -> Triple("app/tasks", "去改善条件", "环境条件")
            GapKind.ServiceGap -> Triple(R.planRoute("coordination"), "转人工服务", "转人工服务")
            GapKind.ProductGap -> Triple("app/mall", "看商城候选（须过四项）", "用品评估")
        }
        return Decision(kind, inferred, route, ctaLabel, taskKind, required)
    }

    /** ProductGap 是否满足前置判定。 */
    fun productEligible(check: ProductGapCheck): Boolean = check.eligible

    /** ProductGap 缺项回退：返回改走行为执行（不直接商品化） */
    fun productFallbackRoute(): Pair<String, String> = "app/tasks" to "改走行为方案"

    private fun evidenceRoute(domain: Domain, label: String): Triple<String, String, String> =
        when {
            // This list differs from the inference list: a domain B label containing only HbA1c is
            // inferred as EvidenceGap but routes to device-hub, while 用药 routes to clinical
            // upload.
            domain == Domain.B && listOf("诊断", "检查", "报告", "病历", "化验", "尿酸", "影像", "糖化", "用药")
                .any { label.contains(it) } -> Triple("app/clinical", "去上传资料", "补资料")
            domain == Domain.B -> Triple("app/device-hub", "去测量/绑定", "补资料")
            domain == Domain.D || domain == Domain.E -> Triple("app/tasks", "去记录", "补资料")
            domain == Domain.H -> Triple("app/onboarding", "去建档", "补资料")
            else -> Triple("app/onboarding", "去建档", "补资料")
        }
}
