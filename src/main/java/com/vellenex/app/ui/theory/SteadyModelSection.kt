/*
 * Renders the steady-state model card, and the visible content depends on the role's access
 * rights. A null result gives an empty titled card. A role with no view rights gets an
 * authorization notice and a family-settings link. Every other role sees a summary, pathway
 * scores, indicators, hypotheses, methods and navigation buttons. Two remembered flags, expanded
 * and showAllIndicators, are passed to the framework, indicator and methods sub-sections, and the
 * indicator section gets callbacks that change them. SteadyFramework.build produces the view
 * consumed by the framework and methods sections, while SteadyAccessPolicy flags gate scores,
 * hypotheses, indicators and the combined section.
 */
package com.vellenex.app.ui.theory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyAccessPolicy
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.SteadyRole

import java.util.Locale
import kotlin.math.roundToInt

/**
 * 稳态模型展示：结论、判断依据、路径稳态分、指标、关联假设、方法与导航按钮。
 *
 * 子视图拆至包内文件：`SteadyModelFrameworkSection` / `SteadyModelIndicatorsSection` /
 * `SteadyModelMethodsSection` / `SteadyModelCombinedSection`。
 * 可见内容按角色由 [SteadyAccessPolicy] 决定；详情初始是否展开由 [initiallyExpanded] 决定。
 */
@Composable
fun SteadyModelSection(
    result: SteadyModel.Result?,
    deltas: List<SteadyModel.Delta> = emptyList(),
    combined: SteadyModel.Combined? = null,
    initiallyExpanded: Boolean = false,
    onNavigate: ((String) -> Unit)? = null,
    role: SteadyRole = SteadyRole.User,
    pathway: String? = null,
    altPathway: String? = null,
    businessSignals: SteadyFramework.BusinessSignals = SteadyFramework.BusinessSignals(),
) {
    // Returns before any state is remembered, so the expanded and show-all flags are created fresh
    // once a non-null, authorized result is first shown.
    if (result == null) {
        FsSectionCard(title = "稳态模型") { }
        return
    }
    val access = SteadyAccessPolicy.of(role)
    if (!access.canViewAnything) {
        FsSectionCard(title = "稳态模型") {
            Text(
                "当前身份未获得稳态模型查看授权。请由本人在「我的 › 家庭与授权」中开启健康资料授权。",
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
            Spacer(Modifier.height(8.dp))
            // The navigation button appears only when a callback is supplied; otherwise the card
            // holds just the notice and spacing.
            if (onNavigate != null) FsButtonGhost("去家庭授权", { onNavigate("app/family") })
        }
        return
    }
    // The remember has no key, so initiallyExpanded is read only on the first composition; later
    // changes to the parameter do not reset the toggle.
    var expanded by remember { mutableStateOf(initiallyExpanded) }
    var showAllIndicators by remember { mutableStateOf(false) }
    val shen = result.zongShen
    // 矩阵 / 追因 / 行动等设计视图由 SteadyFramework.build 生成，编排层只挂界面。
    val view = SteadyFramework.build(
        result, combined, pathway, altPathway, deltas, businessSignals
    )
    val diseaseName = result.primaryPathway?.let { SteadyModel.diseases[it] }?.name
    val stateLabel = result.state.label
    // Deltas are keyed by id for the indicator section; if two deltas share an id, associateBy
    // keeps the last one.
    val measuredDeltas = deltas.associateBy { it.id }
    FsSectionCard(
        title = "判断依据 · ${result.indicators.size} 项指标",
        trailing = { FsStatusChip(stateLabel, toneOfState(result.state)) },
    ) {
        Text(SteadyModel.summary(result), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // 优先项：先取待补项，再取支撑项
        val priority = shen.blockers.firstOrNull() ?: shen.drivers.firstOrNull() ?: "暂无偏离项"
        // Coverage is a fraction scaled and rounded, so 0.834 shows as 83%. Confidence of 0.7 or
        // more reads high, 0.5 up to 0.7 reads medium, and anything lower reads low, so 0.69 shows
        // 中.
        Text(
            "最需要先看：$priority · 资料完整度 ${(shen.hdebCoverage * 100).roundToInt()}% · 可信度 ${if (shen.confidence >= 0.7) "高" else if (shen.confidence >= 0.5) "中" else "低"}",
            modifier = Modifier.padding(top = 2.dp), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
        )
        Text(
            "每一项都给出参考范围与证据等级；参考范围只帮助理解数值，不构成诊断。",
            modifier = Modifier.padding(top = 2.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
        // The plain user sees no role line; other roles also see whether they may sign medical
        // content.
        if (role != SteadyRole.User) {
            Text(
                "角色视图：${role.label} · ${if (access.canSignMedical) "可签署医疗内容" else "不可签署医疗内容"}",
                modifier = Modifier.padding(top = 2.dp), color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs,
            )
        }
        if (shen.drivers.isNotEmpty()) {
            Text(
                "支撑：" + shen.drivers.joinToString("、"),
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
        }
        if (shen.blockers.isNotEmpty()) {
            Text(
                "待补项：" + shen.blockers.joinToString("、"),
                color = FsTheme.colors.warn, style = FsTheme.type.captionXs,
            )
        }

        SteadyModelFrameworkSection(view, expanded)
        // 路径稳态分：只对当前组合内的路径显示（经 canViewSsi）。
        if (access.canViewSsi && shen.pathwayScores.isNotEmpty()) {
            SubTitle("路径稳态分（整体状态）")
            Text(
                "整体状态 是当前管理路径的 0–100 观测分，只用于同一人纵向比较，不是健康总分，也不能跨人比较。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
            // Combo membership comes from the combined result's per-disease pathway ids. Without a
            // combined result it falls back to the primary pathway alone, or to an empty set when
            // that is null, in which case the "no pathway qualifies" message shows.
            val inCombo = combined?.perDisease?.map { it.first }?.toSet()
                ?: setOfNotNull(result.primaryPathway)
            // 只列有分数、置信 ≥50% 且在当前组合内的路径
            val scored = shen.pathwayScores.filter { it.ssi != null && it.confidence >= 0.5 && it.id in inCombo }
            if (scored.isEmpty()) {
                Text(
                    "尚无路径达到判定条件（依据 ≥50%）；先补资料，不用单次测量下结论。",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                )
            } else scored.forEach { p ->
                Text(
                    "${p.name}：${p.ssi} 分 · ${p.state.label} · 置信 ${(p.confidence * 100).roundToInt()}%" +
                        if (p.blockers.isNotEmpty()) " · ${p.blockers.take(2).joinToString("、")}" else "",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                )
            }
        }

        // Indicators are first cut down to what the access level allows. The full visible list and
        // the collapsed subset are both handed to the indicator section.
        val indicators = SteadyAccessPolicy.visibleIndicators(access, result.indicators)
        // The collapsed view keeps every sleep-group indicator plus any indicator in Watch or Poor
        // status; the show-all flag bypasses the filter.
        val canonicalIndicators = if (showAllIndicators) indicators
            else indicators.filter { it.group == "sleep" || it.status == SteadyModel.Status.Watch || it.status == SteadyModel.Status.Poor }
        SteadyModelIndicatorsSection(
            indicators, canonicalIndicators, expanded, showAllIndicators, { showAllIndicators = it },
            { expanded = !expanded }, measuredDeltas, access,
        )

        // Only one branch exists, so hypotheses render only when the role may view them and
        // nothing replaces them otherwise.
        when {
            access.canViewHypotheses -> {
                SubTitle("关联假设 · 待验证")
                // 假设只表示关联，不表示因果。
                result.zhouShen.forEach { c ->
                    Text(
                        buildString {
                            append(c.text)
                            append(" · ")
                            // A missing correlation prints a notice instead of a number. n and the
                            // status label are still shown, so sample size stays visible either
                            // way.
                            append(c.r?.let { "r=${fmt2(it)}" } ?: "记录不足，暂不输出相关性")
                            append(" · n=${c.n}")
                            append(" · ${c.status.label}")
                            if (c.confounderRefs.isNotEmpty()) append(" · 其他影响因素：${c.confounderRefs.joinToString("、")}")
                        },
                        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                    )
                }
            }
        }

        SteadyModelMethodsSection(view.methods, expanded)

        // The combined breakdown needs both a combined result and the same score permission that
        // gates pathway scores.
        if (combined != null && access.canViewSsi) SteadyModelCombinedSection(combined)

        if (onNavigate != null) {
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FsButtonGhost("去补资料", { onNavigate("app/baseline") }, Modifier.weight(1f))
                FsButtonGhost("今日任务", { onNavigate("app/tasks") }, Modifier.weight(1f))
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FsButtonGhost("看复盘", { onNavigate("app/review") }, Modifier.weight(1f))
                // 红色门控时改为问医生，否则看方案
                FsButtonGhost(
                    if (result.gate == SteadyModel.Gate.Red) "问医生" else "看方案",
                    { onNavigate(if (result.gate == SteadyModel.Gate.Red) "app/clinical" else R.planRoute()) },
                    Modifier.weight(1f),
                )
            }
        }

        Text(
            "说明：本卡以「体」类（设备与化验）为主证据；「神 / 食 / 境」类由建档与自报补齐，缺项只降低可信度，不补造数据。",
            modifier = Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
        Text(
            "指标来自设备实测或公开说明推算（如梅脱=步频推算）；C 级只做趋势、不进入判定。佩戴不足 8 小时会下调可信度。模型只做分层、趋势与行动建议，不构成诊断或疗效结论。",
            modifier = Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
    }
}

/**
 * Shared sub-heading style: a semibold caption at 0.8 ink alpha, with 8dp top padding to separate
 * it from the block above.
 */
@Composable
fun SubTitle(text: String) = Text(
    text, modifier = Modifier.padding(top = 8.dp),
    color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
)

/**
 * The when expression covers all four states, so adding a State value will not compile until it is
 * given a tone here.
 */
private fun toneOfState(s: SteadyModel.State): FsTone = when (s) {
    SteadyModel.State.Stable -> FsTone.Jade
    SteadyModel.State.Fluctuating -> FsTone.Gold
    SteadyModel.State.NeedsAttention -> FsTone.Risk
    SteadyModel.State.Insufficient -> FsTone.Neutral
}

/**
 * Formats to two decimals with the CHINA locale, so a decimal point is used regardless of device
 * locale; 0.456 becomes "0.46".
 */
private fun fmt2(v: Double): String = String.format(Locale.CHINA, "%.2f", v)
