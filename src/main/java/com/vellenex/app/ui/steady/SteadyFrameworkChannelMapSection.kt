/*
 * Renders the channel-map tab of the steady framework as three stacked section cards, each filled
 * by a builder that returns a composable lambda running in the card's ColumnScope. The channel
 * card walks a fixed in-code table of pairs to triples, destructures each entry into channel,
 * layer, methods and a level code, and turns the code into an evidence level through the local
 * forwarding function before showing it as a badge. Nothing here reads state or parameters, so
 * every composition draws the same content.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.EvidenceLevel
import com.vellenex.app.core.ui.FsEvidenceBadge
import com.vellenex.app.core.ui.FsSectionCard

// Forwards to the shared badge helper that maps a code to its evidence level.
internal fun EvidenceLevel(code: String): EvidenceLevel = com.vellenex.app.core.ui.EvidenceLevel(code)

/**
 * Takes no view data, unlike the other frame sections; SteadyFrameworkScreen calls it only after
 * its early return for missing personal data, so it shows only when a steady model and view exist.
 */
@Composable
internal fun SteadyFrameworkChannelMapSection() {
    // Card order is fixed: channel table, layer boundaries, contrast banners. Each builder runs
    // here during composition, and its returned lambda is passed as the card content.
    FsSectionCard(title = "戒指通道逐项对应", content = channelMapCardContent())
    FsSectionCard(title = "三层的权限边界", content = layerNotesCardContent())
    FsSectionCard(title = "为什么要做这件事", content = contrastCardContent())
}

// Each ring channel with its target layer, triggered methods and evidence level.
@Composable
internal fun channelMapCardContent(): @Composable ColumnScope.() -> Unit = {
    Text(
        "戒指不是产品核心，是 3451 框架的数据采集端口。以下每一项都写死了：去哪一层、触发什么五法、证据级是什么、质量码如何。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
    )
    Spacer(Modifier.height(8.dp))
    val rows = listOf(
        "夜间 SpO₂ 负荷" to Triple("藏神·偏离", "开窍·安神", "B"),
        "静息心率 RHR" to Triple("藏神·关注", "安神·定志", "A"),
        "入睡时点波动" to Triple("轴神·假设", "定志·安神", "B"),
        "HRV 基线" to Triple("轴神·假设", "安神·解郁", "C"),
        "家庭血压均值" to Triple("总神·路径判定", "安神·定志·养正", "B"),
        "空腹血糖趋势" to Triple("藏神·偏离", "养正·定志·开窍", "C"),
        "每周活动量" to Triple("藏神·关注", "定志", "B"),
        "佩戴覆盖" to Triple("总神·依据", "开窍", "A"),
    )
    rows.forEach { (fact, data) ->
        val (light, method, level) = data
        // One row per table entry, so the eight entries give eight rows, each with 6 dp of
        // vertical padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // This column is the only weighted child in the Row, so it takes all the width left
            // after the badge is measured, and the badge keeps its natural size.
            Column(modifier = Modifier.weight(2f), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                Text(fact, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                // For the HRV entry this renders "→ 轴神·假设 → 安神·解郁": the layer string first, then
                // the methods.
                Text("→ $light → $method", style = FsTheme.type.captionXs, color = FsTheme.colors.inkFaint)
            }
            // EvidenceLevel here resolves to this file's internal wrapper, which forwards the
            // letter code to the core helper. The 2 dp top padding moves the badge down from the
            // row's top alignment.
            FsEvidenceBadge(
                level = EvidenceLevel(level),
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

// Describes the fact, link and decision layers.
@Composable
internal fun layerNotesCardContent(): @Composable ColumnScope.() -> Unit = {
    Text(
        "藏神（事实层）：只存放客观数值，包括来源、证据级、质量码。不做任何诊断和解释。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
    )
    Text(
        "轴神（关联层）：存放指标之间的关联，必须同时保存支持证据、反证和混杂因素。相关性不等于因果。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
        modifier = Modifier.padding(top = 4.dp),
    )
    Text(
        "总神（决策层）：综合后给出分层结论——最差路径、共享驱动、负担、依据。从不合成跨病总分。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
        modifier = Modifier.padding(top = 4.dp),
    )
}

// Contrasts the framework-first approach with a weighted-score approach.
@Composable
internal fun contrastCardContent(): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.successSoft)
            .padding(horizontal = FsTheme.space.sm, vertical = FsTheme.space.sm),
    ) {
        // The colour comes from the copied style rather than a color argument. The enclosing Row
        // clips before drawing its background, so the soft fill takes the 10 dp rounded shape.
        Text(
            "✓ 每一个通道都有明确去向，不是「有就加进来」。这是「先有 3451 框架，后选戒指做端口」的直接证据。",
            style = FsTheme.type.captionXs.copy(color = FsTheme.colors.success),
        )
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.warnSoft)
            .padding(horizontal = FsTheme.space.sm, vertical = FsTheme.space.sm),
    ) {
        // In this Row the top padding comes before clip and background, so the 6 dp gap stays
        // outside the rounded warning fill.
        Text(
            "△ 竞品做法：把戒指能测的都测了，然后丢给 App 算一个加权分。用户不知道哪些数据可信、哪些是黑箱。",
            style = FsTheme.type.captionXs.copy(color = FsTheme.colors.warn),
        )
    }
}
