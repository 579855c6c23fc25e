/*
 * Derives today's automatic tasks for one subject from an assessment snapshot. build is the only
 * public entry point. A non-blank red flag suppresses everything. When the verdict literal is the
 * pending-evidence one, build tries evidence-gap tasks from GAP, then ring-evidence tasks.
 * Otherwise it derives only when no required plan task exists, trying ring tasks and then one
 * observation fallback. Each id is subject, date and a fixed suffix, so filtering by existingIds
 * keeps same-day reruns from duplicating tasks.
 */
package com.vellenex.app.domain.plan

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.TimeWindow
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.theory.SteadyStages

object DerivedTaskRules {

    /**
     * existingIds is matched against the derived ids. stageIndex goes unchanged to
     * SteadyStages.maxDailyRequired to set the daily cap.
     */
    data class Input(
        val subjectId: String,
        val today: String,
        /** 评估判读结论字面量，不用 displayName 比较 */
        val verdict: String,
        val missingDomains: List<Domain>,
        val redFlag: String?,
        val existingIds: Set<String>,
        val existingRequiredCount: Int,
        val stageIndex: Int = -1,
        val hasBoundRing: Boolean = false,
        val measuredSampleCount: Int = 0,
        val vendorDerivedSampleCount: Int = 0,
        val focusDiseaseCount: Int = 0,
    )

    private data class GapSpec(
        val title: String,
        val method: WuMethod,
        val window: TimeWindow,
        val minutes: Int,
        val why: String,
    )

    /**
     * Only domains keyed here can get a gap task. gapTask reads this map with getValue, which
     * throws on a missing key, so build filters to these keys first.
     */
    private val GAP = mapOf(
        Domain.H to GapSpec("补一条：最近两周的压力与执行障碍", WuMethod.Kai, TimeWindow.Day, 2, "情绪与压力资料尚未建立，补上才能判断它是否影响执行。"),
        Domain.D to GapSpec("补一条：昨日晚餐与咖啡因时间", WuMethod.Kai, TimeWindow.Day, 2, "饮食时间与晚间摄入尚未记录，缺失时不推断。"),
        Domain.E to GapSpec("补一条：卧室光线与就寝环境", WuMethod.Kai, TimeWindow.Evening, 2, "环境与作息是常见影响因素，先记录再判断。"),
        Domain.B to GapSpec("补一次：静息心率测量（戒指）", WuMethod.Kai, TimeWindow.Any, 5, "体征域缺可用记录，设备测量后可进入趋势判断。"),
    )

    private fun gapTask(domain: Domain, input: Input): Task {
        val g = GAP.getValue(domain)
        /**
         * Domain B without a bound ring uses self-report wording. B with a ring but some measured
         * samples keeps the title and asks for a remeasure or sync.
         */
        val bandRestingUnbound = domain == Domain.B && !input.hasBoundRing
        val title = if (bandRestingUnbound) "补一次：体征自测或检查结果（无戒指）" else g.title
        val why = if (bandRestingUnbound)
            "未绑定戒指时体征域靠自报/检查补资料；缺 B 域只降相关依据与动作范围。"
        else if (domain == Domain.B && input.measuredSampleCount > 0) {
            "已有戒指记录，但仍缺质量合格的体征覆盖；请再测一次或同步历史。"
        } else g.why
        /**
         * The id ends in the domain's string form, so it is stable per subject, day and domain for
         * the existingIds check.
         */
        return Task(
            id = "derived-${input.subjectId}-${input.today}-gap-$domain",
            subjectId = input.subjectId,
            title = title,
            method = g.method,
            timeWindow = g.window,
            required = true,
            durationMin = g.minutes,
            basis = "$why（待补项类型：缺失的资料）",
            status = TaskStatus.Todo,
            layer = if (domain == Domain.H) Layer.Zhoushen else Layer.Cangshen,
            domain = domain,
            frequency = "每日",
            responsibleRole = "本人执行 · OPC 随访",
            completionSchema = when {
                // Only B with a ring counts device sync as completion and sets requiresDevice.
                domain == Domain.B && input.hasBoundRing -> "设备同步质量合格记录；无设备时不记为已补"
                domain == Domain.B -> "自报/检查结果一次即可，标注来源"
                else -> "自报记录一次即可，标注「自报 · 未经专业核实」"
            },
            stopConditions = "出现就医提醒时先就医，暂停补资料以外的任务",
            gapKind = GapKind.EvidenceGap,
            origin = "derived",
            scheduledDate = input.today,
            requiresDevice = domain == Domain.B && input.hasBoundRing,
        )
    }

    /** 戒指已有记录时：实测/估算分列；当日上限 ≥2 时追加一条定志任务。 */
    private fun ringEvidenceTasks(input: Input): List<Task> {
        // With neither measured nor vendor-estimated samples there is no ring evidence to review.
        if (input.measuredSampleCount <= 0 && input.vendorDerivedSampleCount <= 0) return emptyList()
        // The cap is clamped to 1..2. A stage allowing 0 still yields one task, and one allowing 5
        // yields at most two.
        val maxDaily = SteadyStages.maxDailyRequired(input.stageIndex).coerceAtLeast(1).coerceAtMost(2)
        // Measured 3 and vendor 2 gives 实测 3 · 设备估算 2. Measured 0 and vendor 4 gives only 设备估算 4,
        // because the separator is added only after earlier text.
        val evidenceShort = buildString {
            if (input.measuredSampleCount > 0) append("实测 ${input.measuredSampleCount}")
            if (input.vendorDerivedSampleCount > 0) {
                if (isNotEmpty()) append(" · ")
                append("设备估算 ${input.vendorDerivedSampleCount}")
            }
        }
        // Zero or negative counts take the first phrase; one and many differ in wording and the
        // shown count.
        val focusPhrase = when {
            input.focusDiseaseCount <= 0 ->
                "尚未关注慢病时，先建立可比较观察；关注后按病种路径映射五法。"
            input.focusDiseaseCount == 1 ->
                "已关注 1 个慢病：按当前路径证据驱动动作，不特化单一病种。"
            else ->
                "已关注 ${input.focusDiseaseCount} 个慢病：共享动作合并计数，不合成跨病总分。"
        }
        val out = mutableListOf<Task>()
        out += Task(
            id = "derived-${input.subjectId}-${input.today}-ring-kai",
            subjectId = input.subjectId,
            title = "开窍：看懂昨夜/近期戒指证据（实测与估算分列）",
            method = WuMethod.Kai,
            timeWindow = TimeWindow.Morning,
            required = true,
            durationMin = 3,
            basis = "戒指已同步记录（$evidenceShort）。$focusPhrase",
            status = TaskStatus.Todo,
            layer = Layer.Cangshen,
            domain = Domain.B,
            frequency = "每日",
            responsibleRole = "本人执行",
            completionSchema = "打开监测或本期情报，确认实测/估算分列与质量码；不把估算当确诊",
            stopConditions = "出现就医提醒先就医；记录不足时改为补测",
            gapKind = GapKind.EvidenceGap,
            origin = "derived",
            scheduledDate = input.today,
            requiresDevice = false,
        )
        if (maxDaily >= 2) {
            out += Task(
                id = "derived-${input.subjectId}-${input.today}-ring-ding",
                subjectId = input.subjectId,
                title = "定志：按今日一件事执行并记录完成证据",
                method = WuMethod.Ding,
                timeWindow = TimeWindow.Day,
                required = true,
                durationMin = 5,
                basis = "有戒指证据后建立执行节律；完成证据优先设备观察，其次自报。",
                status = TaskStatus.Todo,
                layer = Layer.Zongshen,
                domain = Domain.H,
                frequency = "每日",
                responsibleRole = "本人执行",
                completionSchema = "实际行为事件一次（不能只点打卡）；可附戒指同步时间",
                stopConditions = "出现就医提醒或负担不可承受时暂停并复盘",
                gapKind = GapKind.EvidenceGap,
                origin = "derived",
                scheduledDate = input.today,
                requiresDevice = false,
            )
        }
        // Dedup runs before the cap. With cap 2 and ring-kai already present, only the Ding task
        // is returned. With cap 1 and ring-kai present, the result is empty.
        return out.filter { it.id !in input.existingIds }.take(maxDaily)
    }

    /**
     * Domain and wording follow hasBoundRing: B with a ring, H without.
     */
    private fun fallbackTask(input: Input): Task =
        Task(
            id = "derived-${input.subjectId}-${input.today}-observe",
            subjectId = input.subjectId,
            title = if (input.hasBoundRing) "同步戒指并记一次今日状态" else "记一次今日状态（神/食/境/体任一）",
            method = WuMethod.Kai,
            timeWindow = TimeWindow.Day,
            required = true,
            durationMin = 2,
            basis = if (input.hasBoundRing) {
                "当前没有可执行的方案任务；先同步戒指证据并建立一条可比较观察。"
            } else {
                "当前没有可执行的方案任务，且未绑定戒指；先建立一条可比较的自报观察。"
            },
            status = TaskStatus.Todo,
            layer = Layer.Zhoushen,
            domain = if (input.hasBoundRing) Domain.B else Domain.H,
            frequency = "每日",
            responsibleRole = "本人执行",
            completionSchema = "自报一次或完成一次戒指同步，标注记录时间",
            stopConditions = "出现不适先就医，不用记录替代就诊",
            gapKind = GapKind.EvidenceGap,
            origin = "derived",
            scheduledDate = input.today,
            requiresDevice = false,
        )

    fun build(input: Input): List<Task> {
        if (!input.redFlag.isNullOrBlank()) return emptyList()

        // 已有实测记录时，B 域不再单独生成补资料任务。
        val gapDomains = if (input.measuredSampleCount > 0) {
            // Once any measured sample exists, B is dropped from gaps, and those samples go
            // through the ring-evidence path instead.
            input.missingDomains.filter { it != Domain.B }
        } else {
            input.missingDomains
        }

        // This is a literal string comparison. In this branch, ring tasks can be returned even
        // when required plan tasks exist, because the existingRequiredCount check comes later.
        if (input.verdict == "待补证") {
            val order = listOf(Domain.B, Domain.D, Domain.E, Domain.H)
            // The order B, D, E, H decides which gaps fill the cap; index 9 would put an unlisted
            // domain last. The cap min(2, stage max) is applied before existing ids are dropped.
            // So if both chosen ids already exist, the result is empty and later gaps are not
            // tried.
            val gapTasks = gapDomains
                .filter { it in GAP.keys }
                .sortedBy { order.indexOf(it).let { i -> if (i < 0) 9 else i } }
                .take(minOf(2, SteadyStages.maxDailyRequired(input.stageIndex)))
                .map { gapTask(it, input) }
                .filter { it.id !in input.existingIds }
            if (gapTasks.isNotEmpty()) return gapTasks
            // With no new gap task, ring tasks are tried. If they are also empty, control falls
            // through to the general path.
            val ring = ringEvidenceTasks(input)
            if (ring.isNotEmpty()) return ring
        }

        // 已有必需方案任务时不再派生。
        if (input.existingRequiredCount > 0) return emptyList()

        // This line is reached only when no required plan tasks exist. On the pending-evidence
        // path it repeats a ring call already found empty.
        val ring = ringEvidenceTasks(input)
        if (ring.isNotEmpty()) return ring

        // 无可执行任务时仅补一条「观察」类任务，避免今日零任务。
        val fb = fallbackTask(input)
        // If today's observe id already exists, the fallback is skipped, so build can return an
        // empty list.
        return if (fb.id in input.existingIds) emptyList() else listOf(fb)
    }
}
