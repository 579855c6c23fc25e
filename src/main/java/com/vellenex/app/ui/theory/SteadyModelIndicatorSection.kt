/*
 * Renders the indicator list: the shown indicators are bucketed under fixed group headings, and
 * each bucket is drawn row by row. Each row shows the value, a status chip, optional reference
 * text, the evidence grade, the change against the previous period and, when allowed, formula
 * details. The caller owns the expand and show-all state: this code only reads `expanded`,
 * `visible` and `shown` and reports clicks through the callbacks. Access flags decide whether any
 * formula content appears.
 */
package com.vellenex.app.ui.theory

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.domain.theory.SteadyAccess
import com.vellenex.app.domain.theory.SteadyModel
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Group keys paired with their headings; list order is display order, and an indicator whose group
 * matches none of these keys is never drawn here.
 */
private val GroupTitles = listOf(
    "sleep" to "睡眠与节律",
    "activity" to "活动与久坐",
    "cardio" to "血压与心肺",
    "metabolic" to "代谢与体成分",
    "stress" to "应激与疲劳",
    "quality" to "执行与质量",
)

/**
 * 具体指标区块：分组列表、收起/展开切换、各指标参考范围、
 * 证据等级、计入判定与变化判定说明。
 */
@Composable
fun SteadyModelIndicatorsSection(
    visible: List<SteadyModel.Indicator>,
    shown: List<SteadyModel.Indicator>,
    expanded: Boolean,
    collapsible: Boolean,
    onShowAllChange: (Boolean) -> Unit,
    onToggleFormulas: () -> Unit,
    deltaById: Map<String, SteadyModel.Delta?>,
    access: SteadyAccess,
) {
    SubTitle("具体指标 · 每项都有参考范围")
    // 按分组展示当前显示的指标，空分组跳过
    GroupTitles.forEach { (g, gTitle) ->
        val items = shown.filter { it.group == g }
        if (items.isNotEmpty()) {
            Text(
                gTitle,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 4.dp),
            )
            items.forEach { ind ->
                IndicatorRow(ind, expanded, deltaById[ind.id], access)
            }
        }
    }
    // 展开全部 / 收起指标的切换
    when {
        // The first matching branch wins, so the expand prompt takes priority over collapse. With
        // 12 visible and 5 shown, expand appears. With 12 visible and 12 shown and collapsible
        // set, collapse appears. With 8 or fewer all shown, neither appears.
        visible.size > shown.size -> Text(
            "展开全部 ${visible.size} 项指标",
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.brandSoft.copy(alpha = 0.35f))
                .clickable { onShowAllChange(true) }
                .padding(horizontal = 10.dp, vertical = 8.dp),
        )
        collapsible && visible.size > 8 -> Text(
            "收起为睡眠核心指标",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .clickable { onShowAllChange(false) }
                .padding(horizontal = 10.dp, vertical = 8.dp),
        )
    }
    // 仅在当前角色可查看公式时显示公式展开按钮
    if (access.showFormulas) {
        // The label only mirrors `expanded`; the click just calls `onToggleFormulas`, so the
        // caller must update `expanded` for the label and row details to change.
        Text(
            if (expanded) "收起公式、子指标与最小可检测变化" else "展开公式、子指标与最小可检测变化",
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.brandSoft.copy(alpha = 0.45f))
                .clickable(onClick = onToggleFormulas)
                .padding(horizontal = 10.dp, vertical = 8.dp),
        )
    } else {
        Text(
            "当前角色只展示结论、依据汇总与动作；公式与原始证据由医生/管理员查看。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * One indicator row: a header line, optional reference text, an evidence line, an optional change
 * line and, when expanded with formula access, the formula and change-rule text.
 */
@Composable
private fun IndicatorRow(
    ind: SteadyModel.Indicator,
    expanded: Boolean,
    dd: SteadyModel.Delta?,
    access: SteadyAccess,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(ind.name, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            // Copied into a local so the null check smart-casts; a missing value shows a dash
            // instead of a number.
            val okIndicator = ind.value
            Text(
                if (okIndicator != null) "${fmt(okIndicator)} ${ind.unit}" else "—",
                color = FsTheme.colors.ink,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.width(8.dp))
            FsStatusChip(ind.status.label, toneOf(ind.status))
        }
        // The reference range and basis lines appear only when SteadyCopy has an entry for this
        // id; otherwise both are omitted.
        SteadyCopy.indicatorRef(ind.id)?.let { r ->
            Text("参考范围：${r.range}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 1.dp))
            Text("${r.meaning} · 依据：${r.basis}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        // For grades A and B the suffix depends on `inSsi`: counted toward the verdict or
        // quality/trend only. Grade C always reads as trend-only, whatever `inSsi` holds.
        Text(
            "证据 ${ind.grade.name} 级 · ${
                when (ind.grade) {
                    SteadyModel.Grade.A -> "指南/共识或设备实测" + (if (!ind.inSsi) " · 仅质量检查" else " · 计入判定")
                    SteadyModel.Grade.B -> "公开公式推算" + (if (!ind.inSsi) " · 仅趋势/质量" else " · 计入判定")
                    SteadyModel.Grade.C -> "按设备推算，只看趋势、不参与判定"
                }
            } · 记录 ${ind.days} 天",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        // The change line needs both a delta and a non-null diff. `confirmed` is tested before
        // `changed`, so a confirmed change never shows the pending text. The colour follows
        // `changed` alone.
        if (dd != null && dd.diff != null) {
            Text(
                "较上一周期 ${signed(dd.diff)} ${ind.unit} · ${dd.label}" +
                    when {
                        dd.confirmed -> " · 已连续确认"
                        dd.changed -> " · 单窗变化，待确认"
                        else -> " · 噪声范围内"
                    },
                color = if (dd.changed) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // Details need both flags; `expanded` alone shows nothing for a role without formula
        // access.
        if (expanded && access.showFormulas) {
            Text("计算公式：${ind.formula}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            // The in-noise suffix is added only when a diff exists and `changed` is false,
            // matching the third branch of the change line above.
            Text("变化判定：${ind.mdc}${if (dd != null && dd.diff != null && !dd.changed) " · 本期变化在噪声内" else ""}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            if (ind.note.isNotBlank()) Text(ind.note, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
    }
}

/**
 * Observed and Insufficient share the neutral tone, so the chip colour alone cannot tell them
 * apart; the label text does.
 */
private fun toneOf(s: SteadyModel.Status): FsTone = when (s) {
    SteadyModel.Status.Good -> FsTone.Jade
    SteadyModel.Status.Watch -> FsTone.Gold
    SteadyModel.Status.Poor -> FsTone.Risk
    SteadyModel.Status.Observed -> FsTone.Neutral
    SteadyModel.Status.Insufficient -> FsTone.Neutral
}

/**
 * Values within 0.05 of an integer print as that integer; others print with one decimal. For
 * example, 2.04 rounds to 2 with a gap of 0.04, giving "2", while 2.06 gives "2.1".
 */
private fun fmt(v: Double): String =
    if (abs(v - v.roundToInt()) < .05) "${v.roundToInt()}" else String.format(Locale.CHINA, "%.1f", v)

/**
 * Only positive values get an explicit plus; negatives keep fmt's minus and zero has no sign.
 * Since fmt runs after the sign test, 0.02 becomes "+0".
 */
private fun signed(v: Double) = "${if (v > 0) "+" else ""}${fmt(v)}"
