/*
 * Builds a fixed-text display model for one disease on one track. The model covers the goal type,
 * definition, observation window, professional stages, stop conditions, family actions and claim
 * boundary. The track picks every fixed string. The disease supplies the window days, red flags,
 * fallback evidence items and its own claim text. The optional plan supplies stages and actions,
 * and text taken from it is passed through sanitize before it is stored.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.tcm.DiseasePlan
import com.vellenex.app.data.tcm.PlanHdeb
import com.vellenex.app.data.tcm.PlanMethod
import com.vellenex.app.data.tcm.PlanStage
import com.vellenex.app.data.tcm.TcmDisease

/**
 * 按跟踪轨道确定性生成表达模式：目标类型、观察窗口、专业节点、家庭行动与声明边界。
 */
object ReversalMode {

    /**
     * The result depends only on the arguments. A null plan gives empty professionalNodes and
     * makes familyActions fall back to the disease's evidence items.
     */
    fun of(disease: TcmDisease, plan: DiseasePlan?, track: ReversalTrack): Model {
        val (key, label) = when (track) {
            ReversalTrack.Reversal -> "reversal" to "逆转模式"
            ReversalTrack.Improvement -> "improvement" to "改善模式"
            ReversalTrack.FollowUp -> "followup" to "随访模式"
        }

        val goalType = when (track) {
            ReversalTrack.Reversal -> "批准窗口内指标进入目标区间并维持"
            ReversalTrack.Improvement -> "改善趋势与执行质量"
            ReversalTrack.FollowUp -> "随访协同与安全"
        }

        val definition = when (track) {
            ReversalTrack.Reversal ->
                "在批准的观察窗口内，把目标指标拉回目标区间并维持；不等于可自行停药或替代治疗。"
            ReversalTrack.Improvement ->
                "以可比较的改善趋势与执行质量为目标；不使用超出批准范围的表述。"
            ReversalTrack.FollowUp ->
                "以复查、症状记录与转诊协同为主；不设病灶缩小目标，不卖相关套餐。"
        }

        // 证据级别对应的声明前缀，并入声明边界
        val tierText = when (track) {
            ReversalTrack.Reversal ->
                "A 级：可设逆转目标，但仅指批准窗口内指标进入目标区间并维持；不承诺治愈或固定天数。"
            ReversalTrack.Improvement ->
                "B 级：只设改善目标，不承诺超出批准范围的结果；无批准窗口时只写观察。"
            ReversalTrack.FollowUp ->
                "C 级：只做随访协同，不设病灶缩小目标。"
        }

        // Reversal and Improvement produce identical text here, and only FollowUp words the window
        // differently. A null approvedWindowDays gives the "pending professional confirmation"
        // wording on every track.
        val windowRule = when (track) {
            ReversalTrack.Reversal -> {
                val days = disease.approvedWindowDays
                if (days != null) {
                    "观察窗口 $days 天（已批准路径）"
                } else {
                    "观察窗口待专业确认"
                }
            }
            ReversalTrack.Improvement -> {
                val days = disease.approvedWindowDays
                if (days != null) {
                    "观察窗口 $days 天（已批准路径）"
                } else {
                    "观察窗口待专业确认"
                }
            }
            ReversalTrack.FollowUp -> {
                val days = disease.approvedWindowDays
                if (days != null) {
                    "复查节点以专科安排为准；已登记观察窗口 $days 天"
                } else {
                    "复查节点以专科安排为准；观察窗口待专业确认"
                }
            }
        }

        // Keeps at most the first six stages, each rendered as "stage · deliverable" and
        // sanitized.
        val professionalNodes = plan?.stages?.take(6)?.map {
            sanitize("${it.stage} · ${it.deliverable}", track)
        } ?: emptyList()

        // Keeps at most the first four red flags, and these are not sanitized.
        val stopConditions = disease.redFlags.take(4)

        // HDEB entries are added before methods, and then only three items are kept. So methods
        // appear only when there are fewer than three HDEB entries. Methods whose role is "未建立"
        // are skipped.
        val familyActions = buildList {
            plan?.hdeb?.forEach {
                // Unknown domain codes pass through unchanged; for example, "X" stays "X".
                val domain = mapOf(
                    "H" to "神（情绪）",
                    "D" to "食（饮食）",
                    "E" to "境（环境）",
                    "B" to "体（体征）",
                )[it.domain] ?: it.domain
                add("$domain：${it.action}")
            }
            plan?.methods
                ?.filter { it.role != "未建立" }
                ?.forEach { add("${it.method}：${it.action}") }
        }.take(3).ifEmpty {
            disease.evidenceMinSet.take(3).map { "补齐：$it" }
        }.map { sanitize(it, track) }

        // tierText is never blank, so it always leads. A blank disease claimBoundary is dropped
        // rather than leaving a trailing space.
        val claimBoundary = listOf(tierText, disease.claimBoundary)
            .filter { it.isNotBlank() }
            .joinToString(" ")

        return Model(
            key = key,
            label = label,
            goalType = goalType,
            definition = definition,
            windowRule = windowRule,
            professionalNodes = professionalNodes,
            stopConditions = stopConditions,
            familyActions = familyActions,
            claimBoundary = claimBoundary,
        )
    }

    /**
     * Off the Reversal track, "逆转" is rewritten; for example, "逆转评估" becomes "随访评估" on FollowUp
     * and "改善评估" on Improvement. Cure wording is replaced with "达标" on every track.
     */
    private fun sanitize(text: String, track: ReversalTrack): String {
        var out = text
        if (track != ReversalTrack.Reversal) {
            out = out.replace(
                "逆转",
                if (track == ReversalTrack.FollowUp) "随访" else "改善",
            )
        }
        out = out.replace("治愈", "达标").replace("根治", "达标")
        return out
    }

    data class Model(
        val key: String,
        val label: String,
        val goalType: String,
        val definition: String,
        val windowRule: String,
        val professionalNodes: List<String>,
        val stopConditions: List<String>,
        val familyActions: List<String>,
        val claimBoundary: String,
    )
}
