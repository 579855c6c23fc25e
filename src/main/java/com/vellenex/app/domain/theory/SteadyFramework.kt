/*
 * Turns one SteadyModel.Result, plus an optional combined score, stage name, goal text, deltas and
 * business flags, into a single View of display blocks. build reads the inputs once and derives
 * every block from them: three layer blocks, three axis blocks, five viscera blocks, four H/D/E/B
 * domain blocks, one block per WuMethod entry and one stage block per RxStage entry. Each block
 * carries SubIndicator rows. A row's SubStatus comes either from a yes/no fact through statusOf or
 * from an indicator's SteadyModel.Status through subStatusOf. No state is kept between calls, so
 * build can be called again whenever the inputs change.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Stateless holder. build assembles everything, and groupLabel and the fmt helpers are private
 * formatting used only by build.
 */
object SteadyFramework {
    /**
     * Result of build. layers holds three entries in the order 总神, 轴神, 藏神. currentStageIndex is
     * the raw value from SteadyStages.indexOf and is not clamped, so a negative value reaches
     * callers unchanged.
     */
    data class View(
        val layers: List<LayerBlock>,
        val axes: List<AxisBlock>,
        val viscera: List<VisceraBlock>,
        val domains: List<DomainBlock>,
        val methods: List<MethodBlock>,
        val stages: List<StageBlock>,
        val currentStageIndex: Int,
        val gate: SteadyModel.Gate,
        val hdebCoverage: Double,
        val version: String
    )

    /**
     * state is one of the short Chinese state words chosen in build. items are free-text lines,
     * and subIndicators are the detailed rows.
     */
    data class LayerBlock(
        val layer: Layer,
        val title: String,
        val question: String,
        val summary: String,
        val items: List<String>,
        val state: String,
        val subIndicators: List<SubIndicator>
    )

    data class AxisBlock(
        val id: String,
        val title: String,
        val question: String,
        val summary: String,
        val state: String,
        val subIndicators: List<SubIndicator>
    )

    data class VisceraBlock(
        val id: String,
        val title: String,
        val question: String,
        val summary: String,
        val state: String,
        val subIndicators: List<SubIndicator>
    )

    /**
     * available mirrors the matching result.hdeb flag. missingAction is fixed text telling the
     * user what to supply.
     */
    data class DomainBlock(
        val domain: Domain,
        val title: String,
        val question: String,
        val available: Boolean,
        val summary: String,
        val missingAction: String,
        val subIndicators: List<SubIndicator>
    )

    /**
     * priority, priorityScore and burden are null, and actions and stopConditions are empty, when
     * the result has no advice for this method.
     */
    data class MethodBlock(
        val method: WuMethod,
        val title: String,
        val active: Boolean,
        val priority: Int?,
        val priorityScore: Double?,
        val burden: Int?,
        val actions: List<String>,
        val stopConditions: List<String>,
        val summary: String,
        val coverage: String,
        val subIndicators: List<SubIndicator>
    )

    /**
     * value is always preformatted text, so numbers are rounded by fmt, fmt1 or fmt2 before they
     * land here. note defaults to empty, and build never passes one.
     */
    data class SubIndicator(
        val id: String,
        val label: String,
        val value: String,
        val status: SubStatus,
        val note: String = ""
    )

    /**
     * statusOf yields only Ok or Missing. subStatusOf folds both Watch and Poor into Watch, so a
     * Poor indicator cannot be told apart from a Watch one at this level.
     */
    enum class SubStatus { Ok, Watch, Info, Missing }

    /**
     * progress is the share of userSubIndicators that are not Missing, in the range 0.0 to 1.0.
     * subIndicators hold the operational checks for the stage.
     */
    data class StageBlock(
        val index: Int,
        val label: String,
        /** 顶层用户标题，例如“选目标 · 开通服务” */
        val userTitle: String,
        /** 用户视角的一句话问题。 */
        val userQuestion: String,
        /** 驱动本阶段推进的业务条件。 */
        val businessTrigger: String,
        val owner: String,
        val status: String,
        val summary: String,
        val progress: Double,
        val userSubIndicators: List<SubIndicator>,
        val subIndicators: List<SubIndicator>
    )

    /**
     * 业务事实输入，只描述服务推进事实。
     */
    data class BusinessSignals(
        val goalSelected: Boolean = false,
        val serviceActive: Boolean = false,
        val deviceBound: Boolean = false,
        val consentDone: Boolean = false,
        val planReady: Boolean = false,
        val firstTaskStarted: Boolean = false,
        val prescriptionSigned: Boolean = false,
        val firstServiceBooked: Boolean = false,
        val reviewDue: Boolean = false,
        val maintenanceReady: Boolean = false,
        val hardEndpointDone: Boolean = false
    )

    /**
     * Only steady is required. A null combinedScore drops the 顺序 items and counts zero hard
     * endpoints. A null or blank goal marks every goal row Missing. Empty deltas produce no change
     * counts.
     */
    fun build(
        steady: SteadyModel.Result,
        combinedScore: SteadyModel.Combined? = null,
        combinedStage: String? = null,
        goal: String? = null,
        deltas: List<SteadyModel.Delta> = emptyList(),
        businessSignals: BusinessSignals = BusinessSignals()
    ): View {
        /**
         * Short read-only aliases. The local helper functions below close over them.
         */
        val result = steady
        val combined = combinedScore
        val stage = combinedStage
        val business = businessSignals
        val zongShen = result.zongShen
        /**
         * Positional shorthand for SubIndicator, so each of the many rows below fits on one line.
         */
        fun sub(id: String, label: String, value: String, status: SubStatus, note: String = "") =
            SubIndicator(id, label, value, status, note)
        /**
         * Maps yes/no facts to Ok or Missing. It never yields Watch or Info.
         */
        fun statusOf(ok: Boolean) = if (ok) SubStatus.Ok else SubStatus.Missing
        /**
         * The when is exhaustive over SteadyModel.Status, so adding a status to that enum stops
         * compilation here until the new status is mapped.
         */
        fun subStatusOf(status: SteadyModel.Status): SubStatus = when (status) {
            SteadyModel.Status.Good -> SubStatus.Ok
            SteadyModel.Status.Watch, SteadyModel.Status.Poor -> SubStatus.Watch
            SteadyModel.Status.Observed -> SubStatus.Info
            SteadyModel.Status.Insufficient -> SubStatus.Missing
        }

        /**
         * Business flags are widened by model evidence. A non-blank goal counts as a selected
         * goal, and any indicator with a value counts as a bound device, even when the passed
         * flags are false. The merged copy, signals, is read only by userSubs for stage 0.
         */
        val goalSet = business.goalSelected || !goal.isNullOrBlank()
        val deviceBound = business.deviceBound || result.indicators.any { it.value != null }
        val signals = business.copy(goalSelected = goalSet, deviceBound = deviceBound)
        // 关注或偏离的指标
        val issues = result.indicators.filter { it.status == SteadyModel.Status.Watch || it.status == SteadyModel.Status.Poor }
        /**
         * Used three times: in the 藏神 summary, in its state rule and in the ind_missing row.
         */
        val insufficientCount = result.indicators.count { it.status == SteadyModel.Status.Insufficient }

        // ────────────────────────────────────────────
        // 总神：目标、状态、负担与安全等子指标
        // ────────────────────────────────────────────
        val totalSubs = listOf(
            sub("goal", "目标", goal?.take(14) ?: "未设定", statusOf(!goal.isNullOrBlank())),
            sub("state", "四态", result.state.label, statusOf(result.state != SteadyModel.State.Insufficient)),
            sub("score", "综合观测", "${zongShen.score} 分", if (zongShen.confidence < 0.5) SubStatus.Missing else SubStatus.Info),
            sub("ssi", "路径 SSI", result.primarySsi?.let { "$it 分" } ?: "—", if (result.primarySsi == null) SubStatus.Missing else SubStatus.Info),
            sub("confidence", "指标覆盖", "${(zongShen.confidence * 100).roundToInt()}%", if (zongShen.confidence < 0.5) SubStatus.Missing else SubStatus.Ok),
            sub("gate", "启动条件", result.gate.label, if (result.gate == SteadyModel.Gate.Red) SubStatus.Watch else SubStatus.Info),
            sub("burden", "负担指数", fmt2(zongShen.burdenIndex), if (zongShen.burdenIndex > 1.0) SubStatus.Watch else SubStatus.Ok),
            sub("worst", "最差路径", zongShen.worstPathway?.let { SteadyModel.diseases[it]?.name ?: it } ?: "—", if (zongShen.worstPathway == null) SubStatus.Missing else SubStatus.Watch),
            sub("stage", "当前阶段", stage ?: "未识别", if (!stage.isNullOrBlank()) SubStatus.Info else SubStatus.Missing),
            sub("priority", "首要关注", zongShen.blockers.firstOrNull() ?: zongShen.drivers.firstOrNull() ?: "—", if (zongShen.blockers.isEmpty() && zongShen.drivers.isEmpty()) SubStatus.Missing else SubStatus.Info),
            sub("safety", "安全", if (result.gate == SteadyModel.Gate.Red) "需先评估" else "未见需优先处理项", if (result.gate == SteadyModel.Gate.Red) SubStatus.Watch else SubStatus.Ok)
        )

        // 轴神层的假设子指标
        val strongCount = result.zhouShen.count { it.status == SteadyModel.Status.Watch }
        /**
         * strongCount counts hypotheses whose status is Watch, which this view labels as meeting
         * the display condition. When the count is zero, the row shows Missing.
         */
        val zhouSubs = buildList {
            add(sub("hyp_count", "假设数", "${result.zhouShen.size} 条", SubStatus.Info))
            add(sub("hyp_strong", "达展示条件", "$strongCount 条", statusOf(strongCount > 0)))
            // The isEmpty guard avoids averaging an empty list, which would give NaN. Otherwise
            // the row shows the mean of n; for example, n values of 10, 14 and 21 give "15.0 对".
            add(sub("hyp_n", "平均记录",
                if (result.zhouShen.isEmpty()) "—" else "${fmt1(result.zhouShen.map { it.n }.average())} 对",
                if (result.zhouShen.isEmpty()) SubStatus.Missing else SubStatus.Info))
            // Sums the confounder references over all hypotheses. The row is Missing only when no
            // hypothesis has any.
            add(sub("hyp_conf", "混杂字段", "${result.zhouShen.sumOf { it.confounderRefs.size }} 项",
                if (result.zhouShen.any { it.confounderRefs.isNotEmpty() }) SubStatus.Info else SubStatus.Missing))
            // Only the first three hypotheses get their own row, with the text cut to 16
            // characters. r is shown to two decimals, so 0.4567 becomes "r=0.46". Any status other
            // than Watch shows Missing, even when r is present.
            result.zhouShen.take(3).forEach { h ->
                add(sub("hyp_${h.id}", h.text.take(16), h.r?.let { "r=${fmt2(it)}" } ?: "记录不足",
                    if (h.status == SteadyModel.Status.Watch) SubStatus.Watch else SubStatus.Missing))
            }
        }

        // 藏神层的指标统计子指标
        val statusCounts = SteadyModel.Status.entries.associateWith { s -> result.indicators.count { it.status == s } }
        /**
         * Indicator counts per group key. They are later emitted sorted by key, so row order does
         * not depend on input order.
         */
        val groupCounts = result.indicators.groupingBy { it.group }.eachCount()
        /**
         * Rows come in three runs: status counts, then one row per group, then up to three issue
         * rows. The count rows carry fixed statuses, so ind_good shows Ok even when its count is
         * zero.
         */
        val cangSubs = buildList {
            add(sub("ind_total", "指标总数", "${result.indicators.size} 项", SubStatus.Info))
            add(sub("ind_good", "达标", "${statusCounts[SteadyModel.Status.Good] ?: 0} 项", SubStatus.Ok))
            add(sub("ind_watch", "关注", "${statusCounts[SteadyModel.Status.Watch] ?: 0} 项", SubStatus.Watch))
            add(sub("ind_poor", "偏离", "${statusCounts[SteadyModel.Status.Poor] ?: 0} 项", SubStatus.Watch))
            add(sub("ind_observed", "仅观察", "${statusCounts[SteadyModel.Status.Observed] ?: 0} 项", SubStatus.Info))
            add(sub("ind_missing", "待补证", "$insufficientCount 项", SubStatus.Missing))
            // Keys sort as plain strings. groupLabel shows a Chinese label for known keys and the
            // raw key otherwise.
            groupCounts.entries.sortedBy { it.key }.forEach { (key, count) ->
                add(sub("group_$key", groupLabel(key), "$count 项", SubStatus.Info))
            }
            // Takes the first three Watch or Poor indicators in result order. The value is shown
            // with its unit, or as the status label when there is no number.
            issues.take(3).forEach { ind ->
                val value = ind.value?.let { "${fmt(it)} ${ind.unit}" } ?: ind.status.label
                add(sub("issue_${ind.id}", ind.name, value, SubStatus.Watch))
            }
        }

        /**
         * The summary joins the state, the score, an optional primary SSI and the gate. For
         * example, score 72 with no primarySsi gives "<state> · 综合观测 72 分 · 启动条件 <gate>".
         */
        val layerZong = LayerBlock(Layer.Zongshen, "总神",
            "整体往哪里走、负担是否可承受",
            buildString {
                append(result.state.label)
                append(" · 综合观测 ${zongShen.score} 分")
                result.primarySsi?.let { append(" · 主路径 SSI $it 分") }
                append(" · 启动条件 ${result.gate.label}")
            },
            buildList {
                // The goal line is always first. The worst pathway shows its disease name when
                // SteadyModel.diseases knows the key and the raw key otherwise.
                add(if (!goal.isNullOrBlank()) "目标：$goal" else "目标：未设定（总神待补证）")
                zongShen.worstPathway?.let { add("最差路径：${SteadyModel.diseases[it]?.name ?: it}") }
                zongShen.drivers.take(2).forEach { add("支撑：$it") }
                zongShen.blockers.take(3).forEach { add("待补项：$it") }
                // Adds up to two sequence steps, and only when a combined score was passed.
                combined?.sequence?.take(2)?.forEach { add("顺序：$it") }
            },
            when (result.state) {
                // Only Insufficient and NeedsAttention get their own wording. Every other state
                // reads 已建立.
                SteadyModel.State.Insufficient -> "待补证"
                SteadyModel.State.NeedsAttention -> "已建立 · 需关注"
                else -> "已建立"
            },
            totalSubs
        )

        // ────────────────────────────────────────────
        // 轴神：三轴子指标 + 假设关系
        // ────────────────────────────────────────────
        val sleepLinkCount = result.zhouShen.count { it.id in setOf("sleep_to_rhr", "sleep_to_bp") }
        /**
         * Hypotheses are matched by fixed ids. The sleep ids feed the brain-heart summary, and the
         * step and stress ids feed the brain-gut summary. The brain-lung summary uses a literal
         * zero.
         */
        val stressLinkCount = result.zhouShen.count { it.id in setOf("steps_to_sleep_eff", "stress_to_sleep_eff") }

        /**
         * Looks up an indicator by id, and the first match wins. An absent id yields a Missing row
         * labelled with the raw id and "—", so every axis and viscera list keeps its fixed length.
         * A value of 58.02 is shown as "58" followed by the unit.
         */
        fun buildInd(id: String): SubIndicator {
            val ind = result.indicators.firstOrNull { it.id == id } ?: return sub("frame_$id", id, "—", SubStatus.Missing)
            val value = ind.value?.let { "${fmt(it)} ${ind.unit}" } ?: ind.status.label
            return sub("frame_$id", ind.name, value, subStatusOf(ind.status))
        }
        // 脑—心轴：静息心率、夜间下降、HRV、血压、脉压、睡眠效率、压力
        val axisBH = listOf(
            buildInd("rhr"),
            buildInd("nocturnal_dip"),
            buildInd("hrv_baseline"),
            buildInd("bp_mean"),
            buildInd("pulse_pressure"),
            buildInd("sleep_eff"),
            buildInd("stress")
        )
        // 脑—肺轴：低氧负担/夜间最低、呼吸率、睡眠效率、睡眠时长
        val axisBL = listOf(
            buildInd("spo2_low_burden"),
            buildInd("spo2_night_lowest"),
            buildInd("breath_rate"),
            buildInd("sleep_eff"),
            buildInd("sleep_duration")
        )
        // 脑—肠轴：体成分/FBG/PPG/尿酸、活动+久坐、压力、睡眠（代谢/情绪耦合）
        val axisBG = listOf(
            buildInd("body"),
            buildInd("fasting_glucose"),
            buildInd("postprandial"),
            buildInd("uric"),
            buildInd("sedentary_breaks"),
            buildInd("met_min_week"),
            buildInd("stress"),
            buildInd("sleep_duration")
        )
        /**
         * Counts rows that are not Missing: none gives 待补证, some gives 稀疏, all gives 已建立. For
         * example, 5 of 7 gives 稀疏, and an empty list gives 待补证. Watch rows count as present, so a
         * deviating indicator does not lower the state.
         */
        fun stateOfSubs(list: List<SubIndicator>): String {
            val ok = list.count { it.status != SubStatus.Missing }
            return when {
                ok == 0 -> "待补证"
                ok < list.size -> "稀疏"
                else -> "已建立"
            }
        }
        /**
         * Three axes in fixed order. Each summary shows available rows over the total, for example
         * "子指标 5/7 可用".
         */
        val axes = listOf(
            AxisBlock("brain_heart", "脑心轴", "脑—自主神经—心血管耦合",
                "子指标 ${axisBH.count { it.status != SubStatus.Missing }}/${axisBH.size} 可用 · 关联假设 $sleepLinkCount 条",
                stateOfSubs(axisBH), axisBH),
            AxisBlock("brain_lung", "脑肺轴", "脑—呼吸—肺耦合",
                "子指标 ${axisBL.count { it.status != SubStatus.Missing }}/${axisBL.size} 可用 · 关联假设 0 条（待建立）",
                stateOfSubs(axisBL), axisBL),
            AxisBlock("brain_gut", "脑肠轴", "脑—肠—代谢/情绪耦合",
                "子指标 ${axisBG.count { it.status != SubStatus.Missing }}/${axisBG.size} 可用 · 关联假设 $stressLinkCount 条",
                stateOfSubs(axisBG), axisBG)
        )

        // ────────────────────────────────────────────
        // 藏神：五脏子指标（不暴露 score）
        // ────────────────────────────────────────────
        val heartSubs = listOf(
            buildInd("rhr"),
            buildInd("hrv_baseline"),
            buildInd("nocturnal_dip"),
            buildInd("bp_mean"),
            buildInd("pulse_pressure"),
            buildInd("sleep_eff"),
            buildInd("stress")
        )
        /**
         * The same ids appear in several viscera and axes. Each buildInd call makes an equal but
         * separate row, so availability is counted per block.
         */
        val liverSubs = listOf(
            buildInd("sleep_duration"),
            buildInd("sleep_midpoint_sd"),
            buildInd("stress"),
            buildInd("hrv_baseline"),
            buildInd("met_min_week")
        )
        val spleenSubs = listOf(
            buildInd("body"),
            buildInd("fasting_glucose"),
            buildInd("postprandial"),
            buildInd("uric"),
            buildInd("sedentary_breaks"),
            buildInd("met_min_week")
        )
        val lungSubs = listOf(
            buildInd("spo2_low_burden"),
            buildInd("spo2_night_lowest"),
            buildInd("breath_rate"),
            buildInd("sleep_eff"),
            buildInd("sleep_duration")
        )
        val kidneySubs = listOf(
            buildInd("bp_mean"),
            buildInd("uric"),
            buildInd("hrv_baseline"),
            buildInd("fatigue"),
            buildInd("sleep_duration"),
            buildInd("body")
        )
        /**
         * Five viscera in fixed order, with state and the "n/m 可用" text computed as for the axes.
         * No score is exposed.
         */
        val viscera = listOf(
            VisceraBlock("heart", "心", "心主血脉与神明",
                "子指标 ${heartSubs.count { it.status != SubStatus.Missing }}/${heartSubs.size} 可用",
                stateOfSubs(heartSubs), heartSubs),
            VisceraBlock("liver", "肝", "肝主疏泄与藏血",
                "子指标 ${liverSubs.count { it.status != SubStatus.Missing }}/${liverSubs.size} 可用",
                stateOfSubs(liverSubs), liverSubs),
            VisceraBlock("spleen", "脾", "脾主运化与统血",
                "子指标 ${spleenSubs.count { it.status != SubStatus.Missing }}/${spleenSubs.size} 可用",
                stateOfSubs(spleenSubs), spleenSubs),
            VisceraBlock("lung", "肺", "肺主气与宣降",
                "子指标 ${lungSubs.count { it.status != SubStatus.Missing }}/${lungSubs.size} 可用",
                stateOfSubs(lungSubs), lungSubs),
            VisceraBlock("kidney", "肾", "肾主藏精与水液",
                "子指标 ${kidneySubs.count { it.status != SubStatus.Missing }}/${kidneySubs.size} 可用",
                stateOfSubs(kidneySubs), kidneySubs)
        )

        /**
         * Items repeat each axis summary. The state is 稀疏 when any axis is not 待补证 and 待补证
         * otherwise, so this layer only ever shows one of those two words.
         */
        val layerZhou = LayerBlock(Layer.Zhoushen, "轴神",
            "脑心轴 / 脑肺轴 / 脑肠轴如何关联、还缺什么证据",
            "脑心轴 · 脑肺轴 · 脑肠轴 · 关联假设 ${result.zhouShen.size} 条",
            axes.map { "${it.title}：${it.summary}" },
            if (axes.any { it.state != "待补证" }) "稀疏" else "待补证",
            zhouSubs
        )
        /**
         * The state rules apply in order. Any issue gives 已建立. Otherwise, any inSsi indicator that
         * is not Insufficient gives 已建立. Otherwise, any Insufficient indicator gives 待补证. Anything
         * else, including an empty indicator list, gives 已建立. For example, no issues, no usable
         * SSI indicator and two Insufficient indicators give 待补证.
         */
        val layerCang = LayerBlock(Layer.Cangshen, "藏神",
            "五脏藏神：心 / 肝 / 脾 / 肺 / 肾",
            "五脏 · 具体指标 ${result.indicators.size} 项 · 关注/偏离 ${issues.size} 项 · 待补证 $insufficientCount 项",
            viscera.map { "${it.title}：${it.summary}" },
            when {
                issues.isNotEmpty() -> "已建立"
                result.indicators.any { it.inSsi && it.status != SteadyModel.Status.Insufficient } -> "已建立"
                insufficientCount > 0 -> "待补证"
                else -> "已建立"
            },
            cangSubs
        )

        // ────────────────────────────────────────────
        // H/D/E/B：每域用户答复项 + 是否充分
        // ────────────────────────────────────────────
        val hd = result.hdebDetail
        /**
         * available and the summary come from result.hdeb, while each row comes from its own
         * hdebDetail boolean. The two are read independently here.
         */
        val domainH = DomainBlock(Domain.H, "H 人文神识", "目标 / 压力 / 情绪 / 支持 / 偏好", result.hdeb.h,
            if (result.hdeb.h) "可用 · 已纳入依据" else "未补资料 · 只降低依据，不补造",
            "去补目标、压力自评、支持与执行障碍",
            listOf(
                sub("h_goal", "目标", if (hd.hGoal) "已采集" else "暂无数据", statusOf(hd.hGoal)),
                sub("h_stress", "压力自评", if (hd.hStress) "已采集" else "暂无数据", statusOf(hd.hStress)),
                sub("h_support", "支持", if (hd.hSupport) "已采集" else "暂无数据", statusOf(hd.hSupport)),
                sub("h_pref", "偏好", if (hd.hPreference) "已采集" else "暂无数据", statusOf(hd.hPreference)),
                sub("h_barrier", "执行障碍", if (hd.hBarrier) "已采集" else "暂无数据", statusOf(hd.hBarrier))
            ))
        val domainD = DomainBlock(Domain.D, "D 饮食摄入", "食物 / 份量 / 时间 / 咖啡因 / 酒", result.hdeb.d,
            if (result.hdeb.d) "可用 · 已纳入依据" else "未补资料 · 只降低依据，不补造",
            "去补饮食记录、餐时、咖啡因/酒精",
            listOf(
                sub("d_diet", "饮食记录", if (hd.dDiet) "已采集" else "暂无数据", statusOf(hd.dDiet)),
                sub("d_meal", "餐时", if (hd.dMealTiming) "已采集" else "暂无数据", statusOf(hd.dMealTiming)),
                sub("d_caf", "咖啡因/酒", if (hd.dCaffeineAlcohol) "已采集" else "暂无数据", statusOf(hd.dCaffeineAlcohol)),
                sub("d_supp", "补充剂", if (hd.dSupplements) "已采集" else "暂无数据", statusOf(hd.dSupplements))
            ))
        val domainE = DomainBlock(Domain.E, "E 环境参数", "作息 / 班次 / 光照 / 噪声 / 温湿度", result.hdeb.e,
            if (result.hdeb.e) "可用 · 已纳入依据" else "未补资料 · 只降低依据，不补造",
            "去补班次、卧室光照/噪声与运动条件",
            listOf(
                sub("e_shift", "班次", if (hd.eShift) "已采集" else "暂无数据", statusOf(hd.eShift)),
                sub("e_light", "光照", if (hd.eLight) "已采集" else "暂无数据", statusOf(hd.eLight)),
                sub("e_noise", "噪声", if (hd.eNoise) "已采集" else "暂无数据", statusOf(hd.eNoise)),
                sub("e_bedroom", "卧室条件", if (hd.eBedroom) "已采集" else "暂无数据", statusOf(hd.eBedroom))
            ))
        /**
         * B differs from the others only in wording. When available it is labelled as the main
         * evidence, and when unavailable it states that no pathway judgment is output.
         */
        val domainB = DomainBlock(Domain.B, "B 生理生化", "设备记录 / 症状 / 检查 / 用药 / 过敏", result.hdeb.b,
            if (result.hdeb.b) "可用 · 主证据" else "未补资料 · 不输出路径判定",
            "去同步设备或补机构检查/用药",
            listOf(
                sub("b_device", "设备记录", if (hd.bDevice) "已采集" else "暂无数据", statusOf(hd.bDevice)),
                sub("b_symptom", "症状", if (hd.bSymptom) "已采集" else "暂无数据", statusOf(hd.bSymptom)),
                sub("b_lab", "检查/化验", if (hd.bLab) "已采集" else "暂无数据", statusOf(hd.bLab)),
                sub("b_med", "用药", if (hd.bMedication) "已采集" else "暂无数据", statusOf(hd.bMedication)),
                sub("b_allergy", "过敏", if (hd.bAllergy) "已采集" else "暂无数据", statusOf(hd.bAllergy))
            ))
        /**
         * Fixed order: H, D, E, B.
         */
        val domains = listOf(domainH, domainD, domainE, domainB)

        // ────────────────────────────────────────────
        // 五法：每法干预迭代状态
        // ────────────────────────────────────────────
        val methods = WuMethod.entries.map { method ->
            val advice = result.methods.firstOrNull { it.method == method }
            // related holds every indicator whose methods include this method. relatedAvailable
            // excludes only Insufficient ones, so 4 related indicators with 1 Insufficient give
            // the coverage text "3/4".
            val related = result.indicators.filter { method in it.methods }
            val relatedAvailable = related.count { it.status != SteadyModel.Status.Insufficient }
            val methodSubs = mutableListOf<SubIndicator>()
            // Four fixed rows come first, then one row per related indicator. The priority and
            // burden rows are Missing when there is no advice for this method.
            methodSubs += sub("m_${method.name}_priority", "优先级",
                advice?.let { "第 ${it.priority} 位" } ?: "未建立",
                statusOf(advice != null))
            methodSubs += sub("m_${method.name}_burden", "负担",
                advice?.let { "${it.burden} 分钟" } ?: "—", statusOf(advice != null))
            // Null advice counts as zero actions and zero stop conditions, so both rows show
            // Missing.
            val actionCount = advice?.actions?.size ?: 0
            methodSubs += sub("m_${method.name}_actions", "动作数", "$actionCount 条", statusOf(actionCount > 0))
            val stopCount = advice?.stopConditions?.size ?: 0
            methodSubs += sub("m_${method.name}_stop", "停止条件", "$stopCount 条", statusOf(stopCount > 0))
            related.forEach { r ->
                val rv = r.value?.let { "${fmt(it)} ${r.unit}" } ?: r.status.label
                methodSubs += sub("m_${method.name}_${r.id}", r.name, rv, subStatusOf(r.status))
            }
            // One block per WuMethod entry in enum order, even without advice. For example,
            // priority 1, score 0.734 and burden 15 give "已建立 · 优先 1 · 0.73 分 · 负担约 15 分钟".
            MethodBlock(method, method.displayName, advice != null,
                advice?.priority, advice?.priorityScore, advice?.burden,
                advice?.actions.orEmpty(), advice?.stopConditions.orEmpty(),
                if (advice != null) "已建立 · 优先 ${advice.priority} · ${fmt2(advice.priorityScore)} 分 · 负担约 ${advice.burden} 分钟"
                else "未建立 · 无批准动作或无偏离证据",
                "$relatedAvailable/${related.size} 项映射子指标可用",
                methodSubs)
        }

        // ────────────────────────────────────────────
        // 调神：服务流程，每阶段的用户验收子指标 + 状态
        // ────────────────────────────────────────────
        val currentIndex = SteadyStages.indexOf(stage)
        /**
         * Display text per stage index. Indexes 0 to 4 have their own text, and any higher index
         * uses the closing-stage text.
         */
        data class StageMeta(val title: String, val question: String, val trigger: String, val owner: String)
        /**
         * The index is the RxStage position. The text is matched by number, not by stage label.
         */
        fun meta(index: Int): StageMeta = when (index) {
            0 -> StageMeta("选目标 · 开通服务", "我想改善什么？服务是否已开通？",
                "目标确认 → 套餐支付/开通 → 设备签收 → 绑定与授权", "用户 + 服务人员 + 系统")
            1 -> StageMeta("建立我的基线", "我现在是什么水平？",
                "设备同步/自报连续 7–14 天，形成个人基线", "用户 + 设备 + 服务人员")
            2 -> StageMeta("开始第一版方案", "我接下来具体做什么？",
                "首版方案生成 → 处方签署（如需）→ 首次预约/任务启动", "医生/药师 + 服务人员 + 系统")
            3 -> StageMeta("按周复盘调整", "做了有没有用？哪里卡住？",
                "7/14 天复盘 → 执行/数据/变化分开看 → 调整非医疗任务", "服务人员 + 医生")
            4 -> StageMeta("稳住 · 降低负担", "怎么保持，不反复？",
                "连续达标 → 简化任务 → 复发/波动预警", "用户 + 服务人员")
            else -> StageMeta("阶段总结 · 下一步", "这一阶段结果如何，下一步做什么？",
                "阶段到期/目标达成/需转诊 → 复盘报告 → 维持/简化/补资料/调整/暂停/复诊/结束",
                "医生 + 服务人员 + 用户")
        }
        /**
         * Operational checks for a stage, recomputed on every call from result and deltas. hardEnd
         * is zero when no combined score was passed.
         */
        fun stageSubs(index: Int): List<SubIndicator> {
            val hardEnd = combined?.hardEndpoints?.size ?: 0
            val changeCount = deltas.count { it.changed }
            val confirmed = deltas.count { it.confirmed }
            val anyChange = deltas.any { it.changed }
            val medAdherence = result.indicators.firstOrNull { it.id == "medication" }
            // The longest record among all indicators, or 0 when there are none.
            val days = result.indicators.maxOfOrNull { it.days } ?: 0
            // For the last RxStage entry, getOrNull returns null, so the row shows 结束.
            val nextLabel = SteadyPrescriptionRegistry.RxStage.entries.getOrNull(index + 1)?.label ?: "结束"
            return when (index) {
                0 -> listOf(
                    sub("s0_hdeb", "四域覆盖", "${(zongShen.hdebCoverage * 100).roundToInt()}%", statusOf(zongShen.hdebCoverage >= 0.5)),
                    sub("s0_device", "设备记录", if (result.indicators.any { it.value != null }) "有" else "无", statusOf(result.indicators.any { it.value != null })),
                    sub("s0_goal", "目标", goal?.take(12) ?: "未设定", statusOf(!goal.isNullOrBlank())),
                    sub("s0_min", "最小字段", if (zongShen.confidence >= 0.5) "已满足" else "待补", statusOf(zongShen.confidence >= 0.5)),
                    sub("s0_source", "数据来源", if (result.indicators.any { it.value != null }) "设备/自报" else "暂无数据", if (result.indicators.any { it.value != null }) SubStatus.Info else SubStatus.Missing)
                )
                // Baseline checks. For example, a longest record of 5 days gives "5 天" as Ok and
                // "不足 7 天" as Watch. Method consistency is Ok only when the quality factor is at
                // least 1.0.
                1 -> listOf(
                    sub("s1_conf", "指标覆盖", "${(zongShen.confidence * 100).roundToInt()}%", statusOf(zongShen.confidence >= 0.5)),
                    sub("s1_days", "最长记录", "${days} 天", statusOf(days >= 3)),
                    sub("s1_nights", "有效指标数", "${result.indicators.count { it.days >= 3 }} 项", statusOf(result.indicators.any { it.days >= 3 })),
                    sub("s1_window", "基线窗口", if (days >= 7) "≥7 天" else "不足 7 天", if (days >= 7) SubStatus.Ok else SubStatus.Watch),
                    sub("s1_method", "方法一致性", if (result.quality.factor() >= 1.0) "一致" else "断点/待确认", if (result.quality.factor() >= 1.0) SubStatus.Ok else SubStatus.Watch)
                )
                // Plan checks. burdenIndex 1.0 still counts as Ok, and only a Red gate turns the
                // screening rows to Watch.
                2 -> listOf(
                    sub("s2_methods", "已建立五法", "${result.methods.size} 法", statusOf(result.methods.isNotEmpty())),
                    sub("s2_burden", "负担指数", fmt2(zongShen.burdenIndex), if (zongShen.burdenIndex <= 1.0) SubStatus.Ok else SubStatus.Watch),
                    sub("s2_gate", "启动条件", result.gate.label, if (result.gate == SteadyModel.Gate.Red) SubStatus.Watch else SubStatus.Info),
                    sub("s2_first", "首个动作", result.methods.firstOrNull()?.let { "已生成" } ?: "未生成", statusOf(result.methods.isNotEmpty())),
                    sub("s2_screen", "安全筛查", if (result.gate == SteadyModel.Gate.Red) "需专业评估" else "未见需优先处理项", if (result.gate == SteadyModel.Gate.Red) SubStatus.Watch else SubStatus.Ok)
                )
                // Changed and confirmed deltas are counted separately. The medication value is
                // shown as a percent through fmt, so 87.5 becomes "87.5%".
                3 -> listOf(
                    sub("s3_changed", "超 MDC 变化", "${changeCount} 项", if (changeCount > 0) SubStatus.Info else SubStatus.Missing),
                    sub("s3_confirmed", "连续确认", "${confirmed} 项", statusOf(confirmed > 0)),
                    sub("s3_med", "用药完成情况", medAdherence?.value?.let { "${fmt(it)}%" } ?: "暂无数据", if (medAdherence?.value != null) SubStatus.Info else SubStatus.Missing),
                    sub("s3_window", "复盘窗口", "7 天", SubStatus.Info),
                    sub("s3_method", "方法断点", if (result.quality.factor() >= 1.0) "无" else "有", if (result.quality.factor() >= 1.0) SubStatus.Ok else SubStatus.Watch)
                )
                // Any changed delta turns the relapse row to Watch. The stable rows are Ok only in
                // the Stable state.
                4 -> listOf(
                    sub("s4_ssi", "主路径 SSI", result.primarySsi?.let { "$it 分" } ?: "—", if (result.primarySsi == null) SubStatus.Missing else SubStatus.Info),
                    sub("s4_state", "当前四态", result.state.label, if (result.state == SteadyModel.State.Stable) SubStatus.Ok else SubStatus.Watch),
                    sub("s4_relapse", "波动/复发信号", if (anyChange) "${changeCount} 项变化" else "未见超 MDC 变化", if (anyChange) SubStatus.Watch else SubStatus.Ok),
                    sub("s4_stable", "稳定窗口", if (result.state == SteadyModel.State.Stable) "当前窗口达标" else "待建立", if (result.state == SteadyModel.State.Stable) SubStatus.Ok else SubStatus.Missing),
                    sub("s4_burden", "维持负担", fmt2(zongShen.burdenIndex), if (zongShen.burdenIndex <= 1.0) SubStatus.Ok else SubStatus.Watch)
                )
                else -> listOf(
                    sub("s5_goal", "目标", goal?.take(12) ?: "未设定", statusOf(!goal.isNullOrBlank())),
                    sub("s5_hard", "硬终点", "${hardEnd} 项待检验", if (hardEnd > 0) SubStatus.Info else SubStatus.Missing),
                    sub("s5_safety", "安全", if (result.gate == SteadyModel.Gate.Red) "需先评估" else "未见需优先处理项", if (result.gate == SteadyModel.Gate.Red) SubStatus.Watch else SubStatus.Ok),
                    sub("s5_decision", "复盘决定", "待确认", SubStatus.Info),
                    sub("s5_next", "下一阶段", nextLabel, SubStatus.Info)
                )
            }
        }
        /**
         * User-facing acceptance checks. Stage 0 reads the merged signals, and later stages read
         * the result and deltas.
         */
        fun userSubs(index: Int): List<SubIndicator> {
            val maxDays = result.indicators.maxOfOrNull { it.days } ?: 0
            val changeCount = deltas.count { it.changed }
            val anyChange = deltas.any { it.changed }
            return when (index) {
                0 -> listOf(
                    sub("u0_goal", "目标已确认", if (signals.goalSelected) "已确认" else "未确认", statusOf(signals.goalSelected)),
                    sub("u0_service", "服务已开通", if (signals.serviceActive) "已开通" else "待接入", statusOf(signals.serviceActive)),
                    sub("u0_device", "设备已绑定", if (signals.deviceBound) "已绑定/有记录" else "待绑定", statusOf(signals.deviceBound)),
                    sub("u0_consent", "授权已完成", if (signals.consentDone) "已完成" else "待接入", statusOf(signals.consentDone))
                )
                // u1_nights uses the days of the sleep_duration indicator, or 0 when it is absent.
                // A baseline needs both at least 7 days and confidence of at least 0.5, so 9 days
                // at 0.42 stays 待形成.
                1 -> listOf(
                    sub("u1_days", "已连续记录", "${maxDays} 天", if (maxDays >= 7) SubStatus.Ok else SubStatus.Watch),
                    sub("u1_nights", "有效夜数", "${result.indicators.firstOrNull { it.id == "sleep_duration" }?.days ?: 0} 晚", if ((result.indicators.firstOrNull { it.id == "sleep_duration" }?.days ?: 0) >= 3) SubStatus.Ok else SubStatus.Watch),
                    sub("u1_baseline", "基线是否形成", if (maxDays >= 7 && zongShen.confidence >= 0.5) "已形成" else "待形成", statusOf(maxDays >= 7 && zongShen.confidence >= 0.5))
                )
                // The signed-prescription text takes precedence over the booked-service text.
                // Either one makes the row Ok.
                2 -> listOf(
                    sub("u2_plan", "首版方案", if (result.methods.isNotEmpty()) "已生成" else "未生成", statusOf(result.methods.isNotEmpty())),
                    sub("u2_task", "今日任务已开始", if (signals.firstTaskStarted) "已开始" else "待接入", statusOf(signals.firstTaskStarted)),
                    sub("u2_medical", "处方/服务", if (signals.prescriptionSigned) "处方已签署" else if (signals.firstServiceBooked) "首次服务已预约" else "待接入", statusOf(signals.prescriptionSigned || signals.firstServiceBooked))
                )
                // u3_completion is fixed as Missing, and u3_change is always Info. Only u3_blocker
                // varies its status.
                3 -> listOf(
                    sub("u3_completion", "本周完成率", "待接入", SubStatus.Missing),
                    sub("u3_change", "指标变化", if (changeCount > 0) "${changeCount} 项超 MDC" else "未见超噪声变化", SubStatus.Info),
                    sub("u3_blocker", "卡点是否解决", if (zongShen.blockers.isEmpty()) "未见卡点" else "${zongShen.blockers.size} 个卡点待处理", if (zongShen.blockers.isEmpty()) SubStatus.Ok else SubStatus.Watch)
                )
                4 -> listOf(
                    sub("u4_stable", "连续稳定", if (result.state == SteadyModel.State.Stable) "当前窗口达标" else "待建立", statusOf(result.state == SteadyModel.State.Stable)),
                    sub("u4_burden", "每日负担", fmt2(zongShen.burdenIndex), if (zongShen.burdenIndex <= 1.0) SubStatus.Ok else SubStatus.Watch),
                    sub("u4_relapse", "复发预警", if (anyChange) "${changeCount} 项变化" else "未见异常", if (anyChange) SubStatus.Watch else SubStatus.Ok)
                )
                else -> listOf(
                    sub("u5_report", "阶段报告", "待确认", SubStatus.Info),
                    sub("u5_hard", "硬终点", "${combined?.hardEndpoints?.size ?: 0} 项待检验", if ((combined?.hardEndpoints?.size ?: 0) > 0) SubStatus.Info else SubStatus.Missing),
                    sub("u5_next", "下一步", "维持/简化/补资料/调整/暂停/复诊/结束", SubStatus.Info)
                )
            }
        }
        val stages = SteadyPrescriptionRegistry.RxStage.entries.mapIndexed { i, s ->
            val status = when {
                currentIndex < 0 -> "todo"
                i < currentIndex -> "done"
                i == currentIndex -> "current"
                else -> "todo"
            }
            val m = meta(i)
            val sub = stageSubs(i)
            val userSub = userSubs(i)
            // Watch rows count as done here. For example, 3 of 4 rows that are not Missing give
            // progress 0.75, and an empty list gives 0.0 rather than dividing by zero.
            val userOkCount = userSub.count { it.status != SubStatus.Missing }
            // Done stages show a count such as "已完成 · 关键事项 3/4". The current stage shows its owner
            // text, and the others show 未开始.
            StageBlock(i, s.label, m.title, m.question, m.trigger, m.owner, status,
                when (status) {
                    "done" -> "已完成 · 关键事项 $userOkCount/${userSub.size}"
                    "current" -> "正在进行 · 负责人：${m.owner}"
                    else -> "未开始"
                },
                if (userSub.isEmpty()) 0.0 else userOkCount.toDouble() / userSub.size,
                userSub,
                sub)
        }

        /**
         * The layers are fixed in the order 总神, 轴神, 藏神. The gate and hdebCoverage pass through
         * unchanged, and the version is a fixed literal.
         */
        return View(listOf(layerZong, layerZhou, layerCang), axes, viscera, domains, methods, stages,
            currentIndex, result.gate, zongShen.hdebCoverage, "steady-model-v2.0.1")
    }

    /**
     * Maps known group keys to display labels. Any other key passes through unchanged.
     */
    private fun groupLabel(group: String): String = when (group) {
        "activity" -> "活动"
        "cardio" -> "心肺/血压"
        "metabolic" -> "代谢/体成分"
        "stress" -> "应激/疲劳"
        "sleep" -> "睡眠/节律"
        "quality" -> "执行/质量"
        else -> group
    }

    /**
     * Prints a whole number when the value is within 0.05 of the nearest integer. So 72.03 and
     * 71.96 both give "72", while 72.06 gives "72.1" and 72.4 gives "72.4".
     */
    private fun fmt(v: Double): String = if (abs(v - v.roundToInt()) < 0.05)
        v.roundToInt().toString() else String.format(Locale.CHINA, "%.1f", v)

    /**
     * A fixed locale keeps the decimal point the same on every device. fmt1 gives one decimal
     * place and fmt2 gives two, so fmt2(1.2) returns "1.20".
     */
    private fun fmt1(v: Double): String = String.format(Locale.CHINA, "%.1f", v)
    private fun fmt2(v: Double): String = String.format(Locale.CHINA, "%.2f", v)
}
