/*
 * Turns one snapshot of verdict, confidence, framework view, pending tasks, missing domains and a
 * red flag into the fixed-order text sections of a periodic intel brief. build is the only entry
 * point: it first derives shared values (the released flag, the deduplicated missing domains, the
 * pending required tasks and the trimmed red flag), then fills each section and passes most
 * strings through sanitize. padLayers keeps the layer section at exactly three rows. Nothing is
 * stored or mutated, so calls can run in any order.
 */
package com.vellenex.app.domain.intel

import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.theory.SteadyFramework

/**
 * 本期情报文案壳。
 *
 * 固定顺序：“评语 → 三层 → 域本期 → 方法本期 → 本期变化 → 待判断项”。
 *
 * 纯函数：不写库、不改状态。
 *
 * 边界：情报只陈述证据、待补项与下一步，禁止合成健康总分或替代诊断，见 [GUARDRAIL]。
 */
object IntelBrief {

    /** 置顶守线。 */
    const val GUARDRAIL = "情报只陈述证据、待补项与下一步，不合成健康总分，不替代诊断。"

    /** 变化区兜底文案。 */
    private const val NO_CHANGE = "本期没有达到阈值的显著变化；小幅波动不写成结论。"

    /**
     * Each field of Input feeds one or more sections of Brief, and build reads nothing else.
     */
    data class Input(
        val verdict: String,
        val confidence: String,
        val framework: SteadyFramework.View,
        /** 任务池；只取 required 且未完成、未跳过的任务。 */
        val tasks: List<Task>,
        /** 无依据的域。 */
        val missingDomains: List<Domain>,
        /** 非空即出现就医提醒。 */
        val redFlag: String?,
        val hasApprovedWindow: Boolean,
        val stageIndex: Int,
        /** 本期变化短句；为空时走兜底文案。 */
        val deltaLines: List<String> = emptyList(),
    )

    /**
     * 情报各区文案。
     * [guardrail] 语义等同 [GUARDRAIL]。
     */
    data class Brief(
        val headline: String,
        val subline: String,
        val layerLines: List<String>,
        val domainLines: List<String>,
        val methodLines: List<String>,
        val changes: List<String>,
        val unknowns: List<String>,
        /** 本期主动作；无 required 任务且无其他主动作时为 null。 */
        val nextAction: String?,
        val nextActionReason: String,
        val guardrail: String,
    )

    fun build(input: Input): Brief {
        val released = input.hasApprovedWindow
        /**
         * Deduplicated so the same domain does not appear twice in the pending-items list or in
         * the evidence-gap sentence.
         */
        val missing = input.missingDomains.distinct()
        /**
         * Sorting by durationMin puts the shortest pending task first, and nextAction picks that
         * one. For example, with 20 and 5 minute tasks pending, the 5 minute task is chosen.
         */
        val requiredLeft = input.tasks
            .filter { it.required && it.status != TaskStatus.Done && it.status != TaskStatus.Skipped }
            .sortedBy { it.durationMin }
        /**
         * A blank red flag such as "  " trims to empty and counts as absent. Every red-flag branch
         * below tests this trimmed value.
         */
        val redFlag = input.redFlag?.trim().orEmpty()

        /**
         * The red flag outranks every verdict, and any verdict string not listed here falls to the
         * default headline.
         */
        val headline = when {
            redFlag.isNotEmpty() -> "先处理风险，今天不加量"
            input.verdict == "待补证" -> "先补资料，再谈稳不稳"
            input.verdict == "需关注" -> "需要关注，先看依据"
            input.verdict == "波动" -> "有波动，先稳住节律"
            input.verdict == "稳定" -> "当前稳定，按计划执行"
            else -> "本期情报待建立"
        }
        val subline = when {
            redFlag.isNotEmpty() -> "出现就医提醒：$redFlag；先转专业评估，暂停加量。"
            input.verdict == "待补证" -> {
                // If no domains are missing, the generic phrase is used, so the sentence is never
                // left with an empty gap.
                val lack = missing.takeIf { it.isNotEmpty() }
                    ?.joinToString("、") { SteadyCopy.domainName(it) }
                    ?: "关键资料"
                "证据不足：${lack}未建立；缺失不等于正常。"
            }

            else -> {
                // The confidence text is only shown when the verdict is neither 待补证 nor overridden
                // by a red flag.
                val confidence = input.confidence.ifBlank { "未知" }
                "可信度 $confidence；只做个人纵向比较，不合成健康总分。"
            }
        }

        // 固定三层顺序，缺层补占位。
        val layers = padLayers(input.framework).map { block ->
            val state = block.state.ifBlank { "未建立" }
            // An empty state shows as 未建立, while an empty summary is inserted as it is.
            sanitize("${block.title}：$state · ${block.summary}", released)
        }

        // 域本期一行：未建立域用 missingAction。
        val domains = input.framework.domains
            .map { block ->
                val line = if (block.available) block.summary else block.missingAction
                // The section keeps at most four rows. The per-domain fallback below runs only
                // when framework.domains is empty, and those fallback rows skip sanitize.
                sanitize("${SteadyCopy.domainShort(block.domain)} ${block.title}：$line", released)
            }
            .take(4)
            .ifEmpty {
                // 兜底：每个域输出一行占位。
                Domain.entries.map { "暂无数据 · ${SteadyCopy.domainName(it)}" }
            }

        /**
         * This section keeps at most five rows and has no fallback, so it can be empty.
         */
        val methods = input.framework.methods
            .map { block ->
                val line = if (block.active) block.summary else "未启动"
                sanitize("${block.title}：$line", released)
            }
            .take(5)

        /**
         * Blank lines are dropped before take(3), so three blanks followed by one real line still
         * yields that real line.
         */
        val changes = input.deltaLines
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { sanitize(it, released) }
            .take(3)
            .ifEmpty { listOf(NO_CHANGE) }

        // 待判断项：未覆盖域 + 未批准窗口 + 未识别阶段 + 未解除的就医提醒。
        val unknowns = buildList {
            // This section is capped at five rows and is not passed through sanitize, so its own
            // 逆转 and 改善 wording stays.
            missing.forEach { domain ->
                add("暂无数据：${SteadyCopy.domainName(domain)}；先补一条可比较记录。")
            }
            if (!input.hasApprovedWindow) {
                add("观察窗口未批准：暂不判定逆转或改善，只记录观察。")
            }
            if (input.stageIndex < 0) {
                add("阶段未识别：先完成目标、基线与首版方案，再谈阶段推进。")
            }
            if (redFlag.isNotEmpty()) {
                // 不展开具体就医提醒内容。
                add("就医提醒未解除：先完成专业评估，日常任务只保留安全项。")
            }
        }.take(5)

        /**
         * The order of these branches matches the reason text below, so each action is paired with
         * its matching reason.
         */
        val nextAction = when {
            redFlag.isNotEmpty() -> "三步转诊"
            requiredLeft.isNotEmpty() -> requiredLeft.first().title
            input.verdict == "待补证" -> "补一条基线"
            else -> null
        }
        val nextActionReason = when {
            redFlag.isNotEmpty() -> "就医提醒优先于所有日常任务；转诊完成后情报会按回执更新。"
            requiredLeft.isNotEmpty() -> "今日必做的第一条；完成后判定与情报会重算。"
            input.verdict == "待补证" -> "先补资料才能判断；没有证据时不会给出稳定或波动结论。"
            else -> "当前没有可执行的必做任务；先观察、补资料或等待方案启动，系统不硬凑任务。"
        }

        return Brief(
            headline = sanitize(headline, released),
            subline = sanitize(subline, released),
            layerLines = layers,
            domainLines = domains,
            methodLines = methods,
            changes = changes,
            unknowns = unknowns,
            nextAction = nextAction?.let { sanitize(it, released) },
            nextActionReason = sanitize(nextActionReason, released),
            guardrail = GUARDRAIL,
        )
    }

    /** 三层固定顺序；不足三层用占位补齐，超过三层截断。 */
    private fun padLayers(view: SteadyFramework.View): List<SteadyFramework.LayerBlock> {
        // Layers beyond the third are dropped.
        val real = view.layers.take(3)
        // For example, one real layer gives need 2 and two placeholder rows. Three or more real
        // layers give 0.
        val need = (3 - real.size).coerceAtLeast(0)
        val placeholder = List(need) { i ->
            SteadyFramework.LayerBlock(
                Layer.entries[i.coerceAtMost(2)],
                "未识别层",
                "",
                "尚未建立可解释的分层依据。",
                emptyList(),
                "未建立",
                emptyList(),
            )
        }
        // Real layers come first, so any placeholders always sit at the end.
        return real + placeholder
    }

    /** 未批准窗口时中和“逆转/改善”词面。 */
    private fun sanitize(text: String, released: Boolean): String {
        // When the window is approved, the text is returned unchanged. Otherwise both words become
        // 观察中, including inside longer phrases.
        if (released) return text
        return text
            .replace("逆转", "观察中")
            .replace("改善", "观察中")
    }
}
