/*
 * Turns a few observed values from a page into one NextStepCopy by picking among fixed copy
 * variants and putting day counts, the cart count or a caller-supplied summary into the text. Each
 * function branches only on its arguments and shares no state, so calls can happen in any order.
 * The chosen targets are later resolved through routeConstant, where Cart has no route. Gold marks
 * every variant that asks for an action first (a data gap, a missing rule, an unstable base, items
 * awaiting checkout), and Jade marks the rest.
 */
package com.vellenex.app.ui.nextstep

/**
 * 纯函数：由具体页的可观察数据派生「下一步」建议文案。
 *
 * 相同入参恒返回相同结果。
 */
object NextStepRules {

    // ── 趋势 ──────────────────────────────────────────────
    /**
     * 趋势下一步。数据不足 → 补数据；完整 → 引导看详情/报告。
     */
    fun trendsNextStep(coveredDays: Int, totalDays: Int): NextStepCopy {
        // A negative totalDays is treated as zero, which gives a valid upper bound for the clamp
        // below.
        val total = totalDays.coerceAtLeast(0)
        // Clamping keeps missing within 0..total: coveredDays 9 with totalDays 7 becomes 7/7 with
        // missing 0, while coveredDays -2 becomes 0, so missing equals total.
        val covered = coveredDays.coerceIn(0, total)
        val missing = total - covered
        // Any missing day selects the fill-in variant; for example, 3 of 7 covered gives missing 4
        // and the title "还差 4 天".
        return if (missing > 0) {
            NextStepCopy(
                title = "还差 $missing 天，补齐后可看完整窗口",
                desc = "当前 $covered/$total 天有记录；缺失日不补 0。保持夜间佩戴与同步即可逐日补齐。",
                primaryText = "去设备中心", primaryTarget = NextStepTarget.Devices,
                secondaryText = "睡眠详情", secondaryTarget = NextStepTarget.SleepDetail,
                tone = NextStepTone.Gold,
            )
        } else {
            NextStepCopy(
                title = "窗口内数据完整，可以看细节",
                desc = "窗口内已采集；趋势只作观察，不据此判断疾病好转或处方有效。",
                primaryText = "睡眠详情", primaryTarget = NextStepTarget.SleepDetail,
                secondaryText = "健康报告", secondaryTarget = NextStepTarget.Report,
                tone = NextStepTone.Jade,
            )
        }
    }

    // ── 指标档案 ──────────────────────────────────────────
    /**
     * 指标档案下一步。无数据 → 先去测量；有数据但无批准规则 → 先建立基线；
     * 否则引导查看多指标趋势。
     */
    fun metricArchiveNextStep(hasSamples: Boolean, hasRule: Boolean): NextStepCopy = when {
        // Branches are tested in order, so missing samples wins even when hasRule is true, and a
        // rule alone never reaches the trends variant.
        !hasSamples -> NextStepCopy(
            title = "先补一条真实测量",
            desc = "该指标暂无近期记录；暂无数据不视为正常，本页也不补造测量值。",
            primaryText = "去测量", primaryTarget = NextStepTarget.Measure,
            secondaryText = "去设备中心", secondaryTarget = NextStepTarget.Devices,
            tone = NextStepTone.Gold,
        )
        !hasRule -> NextStepCopy(
            title = "还没有批准规则，先建立基线",
            desc = "无批准规则不输出「正常 / 异常」；基线用于后续对照，判定仍由专业流程完成。",
            primaryText = "建立基线", primaryTarget = NextStepTarget.Baseline,
            secondaryText = "多指标趋势", secondaryTarget = NextStepTarget.Trends,
            tone = NextStepTone.Gold,
        )
        else -> NextStepCopy(
            title = "继续观察这个指标",
            desc = "已有近期记录与批准规则；颜色和阈值只按规则解释，不据此诊断。",
            primaryText = "多指标趋势", primaryTarget = NextStepTarget.Trends,
            secondaryText = "去测量", secondaryTarget = NextStepTarget.Measure,
            tone = NextStepTone.Jade,
        )
    }

    // ── 睡眠档案 ──────────────────────────────────────────
    /**
     * 睡眠档案下一步。基础稳定 → 查看单晚细节；不稳定 → 先稳住节律/恢复基础，
     * 再考虑加量——不是先治失眠。
     */
    fun sleepArchiveNextStep(isGreen: Boolean, gateSummary: String): NextStepCopy =
        if (isGreen) {
            NextStepCopy(
                title = "基础稳定，继续看单晚细节",
                desc = "近 7 晚已可用于基础观察；档案只说明变化，不判断疾病好转或处方有效。",
                primaryText = "睡眠详情", primaryTarget = NextStepTarget.SleepDetail,
                secondaryText = "健康报告", secondaryTarget = NextStepTarget.Report,
                tone = NextStepTone.Jade,
            )
        } else {
            // gateSummary is used only here, placed verbatim before the fixed sentence with a
            // separating space; the green branch ignores it.
            NextStepCopy(
                title = "先把节律/恢复基础稳住",
                desc = "$gateSummary 档案只说明观察变化；补齐夜间记录后再讨论疾病处方加量（不是先治失眠）。",
                primaryText = "查看当前方案", primaryTarget = NextStepTarget.Plan,
                secondaryText = "睡眠详情", secondaryTarget = NextStepTarget.SleepDetail,
                tone = NextStepTone.Gold,
            )
        }

    // ── 购物车 / 商城 ─────────────────────────────────────
    /**
     * 购物车/商城下一步。有待结算 → 先确认再结算；空车 → 按需求挑（给选品入口）。
     */
    fun mallNextStep(cartCount: Int): NextStepCopy = if (cartCount > 0) {
        // Only a positive count shows checkout copy, and zero or a negative count falls to the
        // browsing variant. The primary target is Cart, which routeConstant maps to null, so the
        // caller has to navigate on its own.
        NextStepCopy(
            title = "购物袋里有 $cartCount 件，先确认再结算",
            desc = "按收款主体拆分结算；支付前可核对规格、批次与配送信息，退款规则随单披露。",
            primaryText = "查看购物袋", primaryTarget = NextStepTarget.Cart,
            secondaryText = "我的订单", secondaryTarget = NextStepTarget.Me,
            tone = NextStepTone.Gold,
        )
    } else {
        NextStepCopy(
            title = "按需求挑，不按病名买",
            desc = "药食同源 / 营养素 / 用品 / 器械可单独购买；是否适合你，以适配档案与专业建议为准。",
            primaryText = "看智能推荐", primaryTarget = NextStepTarget.Recommendation,
            secondaryText = "咨询客服", secondaryTarget = NextStepTarget.Support,
            tone = NextStepTone.Jade,
        )
    }
}
