/*
 * Works out a family's self-care level from an Input snapshot and turns it into a display View,
 * with no IO. build picks a Level through an ordered when, then passes it and the same Input to
 * viewOf for the texts. consecutiveDays stands apart and can supply habitDays by counting back
 * from a given date.
 */
package com.vellenex.app.domain.family

import java.time.LocalDate

/**
 * 家庭「能自理」的可计算等级。纯函数（无 Android 依赖），可在 JVM 单测中验证。
 */
object FamilyAutonomy {

    /** 等级从弱到强。 */
    enum class Level { Reminded, Executing, Judging, SelfDirected }

    /**
     * 单次评估所需的输入，不做任何 IO。
     *
     * @param requiredDoneRatio 当前方案的"必做项完成率"（0~1）。
     * @param habitDays 已连续执行的天数，与批准的观察窗口比较。
     * @param approvedWindowDays 方案批准的观察窗口天数；未设置为 null。
     * @param steadyState 当前状态；"稳定" 是进入 Judging 的前提之一，"需关注" 时回退到 Reminded。
     * @param familyMembers 参与的家庭成员数（进入 SelfDirected 需 ≥2）。
     * @param redFlagKnown 家庭是否已认识就医提醒（进入 Judging 的前提之一）。
     * @param hasActivePlan 是否存在可执行的当前方案（无方案时只能停在 Reminded）。
     */
    data class Input(
        val hasActivePlan: Boolean,
        val approvedWindowDays: Int?,
        val steadyState: String,
        val requiredDoneRatio: Double,
        val habitDays: Int,
        val familyMembers: Int,
        val redFlagKnown: Boolean,
    )

    /**
     * 评估结果：等级、说明、能做到的事、系统将减少的提醒与下一步。
     */
    data class View(
        val level: Level,
        val label: String,
        val definition: String,
        val canDo: List<String>,
        val systemWillStop: List<String>,
        val nextStep: String,
        /** 是否处于自理等级。 */
        val graduationReady: Boolean,
        /** 护栏：就医提醒边界明文（每个等级都附带）。 */
        val guardrail: String,
    )

    /**
     * Attached unchanged to every View, so the care-seeking boundary appears at all four levels.
     */
    const val GUARDRAIL: String =
        "能自理指家庭能执行并知道何时就医，不代表疾病已经好转或可自行停药；阶段推进仍按批准路径。"

    /**
     * 推导当前自理等级：
     * - Reminded：无方案、"需关注" 或完成率 <0.6。
     * - Judging：完成率 ≥0.8 且"稳定"且认识就医提醒。
     * - SelfDirected：在 Judging 条件之上，已执行满批准窗口且家庭成员 ≥2。
     * - Executing：其余情况。
     */
    fun build(input: Input): View {
        val level = when {
            // The three Reminded checks run first, so a "需关注" state or a ratio below 0.6 wins even
            // when every Judging condition would otherwise hold.
            !input.hasActivePlan -> Level.Reminded
            input.steadyState == "需关注" -> Level.Reminded
            input.requiredDoneRatio < 0.6 -> Level.Reminded
            // A ratio in [0.6, 0.8), or any state other than "稳定" and "需关注", falls through to
            // Executing; for example, ratio 0.7 with "稳定" gives Executing.
            input.requiredDoneRatio >= 0.8 &&
                input.steadyState == "稳定" &&
                input.redFlagKnown -> {
                val window = input.approvedWindowDays
                // A null window never reaches SelfDirected. For example, window 14, habitDays 14
                // and familyMembers 2 give SelfDirected, while habitDays 13 or a single member
                // stays at Judging.
                if (window != null && input.habitDays >= window && input.familyMembers >= 2) {
                    Level.SelfDirected
                } else {
                    Level.Judging
                }
            }
            else -> Level.Executing
        }
        return viewOf(level, input)
    }

    /**
     * Only nextStep depends on input: Reminded branches on hasActivePlan and Judging on a null
     * approvedWindowDays; all other fields are fixed per level.
     */
    private fun viewOf(level: Level, input: Input): View = when (level) {
        Level.Reminded -> View(
            level = level,
            label = "被提醒",
            definition = "系统每天提醒，先把最小动作做起来；现在不谈自理。",
            canDo = listOf("完成今天最小的一件", "记录一次状态或不适"),
            systemWillStop = listOf("暂不减少提醒"),
            nextStep = if (!input.hasActivePlan) "先建立可执行方案；没有方案时只做观察与补资料。"
            else "先连续完成 3 天最小动作，再谈加量。",
            graduationReady = false,
            guardrail = GUARDRAIL,
        )
        Level.Executing -> View(
            level = level,
            label = "能执行",
            definition = "家庭能按生活锚点执行今日必做，但仍需要提醒与复盘。",
            canDo = listOf("按起床 / 餐后 / 睡前锚点执行", "家人协助记录与提醒"),
            systemWillStop = listOf("减少重复提醒"),
            nextStep = "连续一周完成率 ≥80% 后，再一起学看判定与就医提醒。",
            graduationReady = false,
            guardrail = GUARDRAIL,
        )
        Level.Judging -> View(
            level = level,
            label = "能判断",
            definition = "家人会看今日判定与依据，认识就医提醒，知道什么时候必须找医生。",
            canDo = listOf("会看判定、可信度与依据", "认识就医提醒并知道何时就医", "家人能代记录与反馈不适"),
            systemWillStop = listOf("减少日常提醒，保留就医提醒与复盘节点"),
            nextStep = if (input.approvedWindowDays == null) "观察窗口待专业确认；窗口批准前不评估「能自理」。"
            else "完成家庭课堂三课，并连续执行满批准窗口后，再评估「能自理」。",
            graduationReady = false,
            guardrail = GUARDRAIL,
        )
        Level.SelfDirected -> View(
            level = level,
            label = "能自理",
            definition = "家庭自己安排日常，系统退到就医提醒与复盘节点；这不代表疾病已经好转或可自行停药。",
            canDo = listOf("家庭自己安排每日执行", "按就医提醒与复盘节点找医生", "能向专业人员准确描述变化"),
            systemWillStop = listOf("减少每日提醒", "只保留就医提醒与复盘节点"),
            nextStep = "保持复盘；出现就医提醒立即就医，不自行停药。",
            graduationReady = true,
            guardrail = GUARDRAIL,
        )
    }

    /**
     * 连续完成天数：从 `today` 起往回数，逐日回到最早断开处。
     * 日期为 ISO `yyyy-MM-dd`；`today` 无法解析时返回 0。
     */
    fun consecutiveDays(doneDates: Set<String>, today: String): Int {
        // An empty set returns 0 before today is parsed.
        if (doneDates.isEmpty()) return 0
        // The return inside getOrElse leaves the whole function with 0 when parsing fails.
        var day = runCatching { LocalDate.parse(today) }.getOrElse { return 0 }
        var streak = 0
        // Matching is by exact string, so stored dates must use the same form LocalDate.toString
        // produces; if today itself is missing, the streak is 0 even when earlier days are
        // present.
        while (doneDates.contains(day.toString())) {
            streak += 1
            day = day.minusDays(1)
        }
        return streak
    }
}
