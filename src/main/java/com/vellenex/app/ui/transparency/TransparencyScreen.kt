/*
 * Renders a static transparency page that sets out the app's data-discipline rules.
 * TransparencyScreen passes a fixed title and the back callback to FsScaffold. Inside the scaffold
 * content it emits six DisciplineCard calls, then the evidence legend and the quality legend. Each
 * card shows a tag chip beside a heading, the standard text, a success-tinted "our practice" row
 * and a warn-tinted "competitors usually" row. No state is held. All text is literal, and styling
 * uses FsTheme tokens apart from a few fixed dp values.
 */
package com.vellenex.app.ui.transparency

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsScaffold

@Composable
fun TransparencyScreen(onBack: () -> Unit) {
    // onBack is forwarded unchanged, and the composables inside the content lambda are emitted in
    // call order.
    FsScaffold(title = "我们的数据纪律", onBack = onBack) {
        // Arguments are passed by name, so each text stays in its slot even if the lines are
        // reordered. The tag goes into the chip and the standard text sits under the heading.
        DisciplineCard(
            tag = "EVIDENCE", title = "证据级 A / B / C / D",
            standard = "凡是进入卧姿评估、合规判定、营销结论的指标，都先做证据分级。",
            prodHow = "A 指南/共识或设备直接实测且质量合格；B 机制合理或证据较弱；C 厂商黑箱或自研合成；D 无来源/不可追溯。",
            rivalCommon = "往往不给来源、不做分级，把黑箱推断和实测不加区分地塞进同一张图。",
        )
        DisciplineCard(
            tag = "SOURCE", title = "来源透明",
            standard = "A/B 级指标随报告携带来源与证据分级，用户可复核。",
            prodHow = "标注指南条目、共识依据、机制说明；同一夜 HR/SpO₂/卧姿三线同源，不跨源混读。",
            rivalCommon = "将机制清晰的保守引用与其它未标注依据的参考值混列。",
        )
        // The prodHow text here lists the same six quality codes that QualityLegend explains, so
        // the two must change together.
        DisciplineCard(
            tag = "QUALITY", title = "质量标识",
            standard = "每个区间贴质量标识，低质量·不可读不静默给值。",
            prodHow = "OK / LOW_COVERAGE / METHOD_BREAK / UNCALIBRATED / OUT_OF_RANGE / INSUFFICIENT。",
            rivalCommon = "覆盖率不足、动态范围外仍给出评分或结论。",
        )
        DisciplineCard(
            tag = "GATING/TREND", title = "证据闸门 / 召回语气",
            standard = "并非所有标签都可以作为产品判定依据。",
            prodHow = "C/D 只出趋势；证据不足时使用收集匹配等中性表达，避免低证据结论偏移。",
            rivalCommon = "频繁做确认式话术，并向 C/D 暴露低质量信号。",
        )
        DisciplineCard(
            tag = "BOUNDARY", title = "诚实边界",
            standard = "明确澄清设备与能力的真实边界。",
            prodHow = "主动承认各项边界，并将误差状态与任何读数同时展示。",
            rivalCommon = "边界描述模糊，数值显示离期望值差距很大。",
        )
        DisciplineCard(
            tag = "DATA/AI", title = "数据归属 / AI 身份",
            standard = "原始数据始终属于用户；AI 代理不得伪装成真人或掩盖限制。",
            prodHow = "支持设备侧处理与跨设备不丢；支持删除请求，若无单独协议则分享默认关闭；" +
                "所有 AI 回复标注为 AI；高风险话题转介；首屏不提供成药医疗建议。",
            rivalCommon = "将同步与分享默认打开，使用不透明名称隐藏 AI，且转介不充分。",
        )
        // Both legends come after every discipline card, so they close the page.
        EvidenceLegend()
        QualityLegend()
    }
}

/** 一张纪律卡：标签与标题 / 标准 / 我们的做法 / 竞品通常。 */
@Composable
private fun DisciplineCard(
    tag: String, title: String, standard: String, prodHow: String, rivalCommon: String,
) {
    // Modifier order matters here. clip comes before background so the card colour fills only the
    // rounded shape. padding comes last so the spacing stays inside the coloured area. Moving
    // padding earlier would leave an uncoloured margin.
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        // Top alignment keeps the chip level with the first line of the heading when a long title
        // wraps.
        Row(Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
            verticalAlignment = Alignment.Top) {
            // The chip's vertical padding is a fixed 4.dp rather than a theme spacing token.
            Box(
                Modifier.clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.brandTint)
                    .padding(horizontal = FsTheme.space.sm, vertical = 4.dp),
            ) {
                Text(tag, style = FsTheme.type.caption.copy(
                    color = FsTheme.colors.brandDark, fontWeight = FontWeight.Bold))
            }
            Text(title, style = FsTheme.type.headingSm.copy(
                color = FsTheme.colors.ink, fontWeight = FontWeight.Bold))
        }
        Text(standard, style = FsTheme.type.bodySm.copy(color = FsTheme.colors.ink))
        // 我们的做法（成功色标签）
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(FsTheme.colors.successSoft)
                .padding(horizontal = FsTheme.space.sm, vertical = FsTheme.space.sm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The string template prepends the check mark and label, so callers pass only the body
            // text.
            Text("✓ 我们的做法：$prodHow",
                style = FsTheme.type.captionXs.copy(color = FsTheme.colors.success))
        }
        // 竞品通常（警示标签）
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(FsTheme.colors.warnSoft)
                .padding(horizontal = FsTheme.space.sm, vertical = FsTheme.space.sm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // This row mirrors the practice row, with only the prefix symbol and the warn colours
            // swapped.
            Text("△ 竞品通常：$rivalCommon",
                style = FsTheme.type.captionXs.copy(color = FsTheme.colors.warn))
        }
    }
}

/** 证据级 A/B/C/D 图例卡。 */
@Composable
private fun EvidenceLegend() {
    // The container modifiers repeat those of DisciplineCard exactly. A styling change must be
    // made in all three composables to keep the cards matching.
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        Text("证据级 A / B / C / D",
            style = FsTheme.type.headingSm.copy(color = FsTheme.colors.ink,
                fontWeight = FontWeight.Bold))
        // List order is display order, and forEach emits one Text per entry beneath the heading.
        listOf(
            "A · 指南/共识/设备直接实测且质量合格 → 可参与判定与 整体状态",
            "B · 机制合理、证据较弱、产品工程基线 → 可参与判定，但标注「参考带」",
            "C · 厂商黑箱推算、自研合成 → 只展示趋势，不参与判定、不进 整体状态",
            "D · 无来源、不可追溯 → 不展示、不保存",
        ).forEach {
            // Two leading spaces in the template indent each entry under the heading.
            Text("  $it", style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint))
        }
    }
}

/** 质量码图例卡。 */
@Composable
private fun QualityLegend() {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        Text("质量码",
            style = FsTheme.type.headingSm.copy(color = FsTheme.colors.ink,
                fontWeight = FontWeight.Bold))
        // The six entries match the codes listed in the QUALITY card, each paired with its own
        // symbol.
        listOf(
            "● OK · 采集充分、质量合格",
            "◐ LOW_COVERAGE · 覆盖不足（如夜间佩戴 < 8h）",
            "⊘ METHOD_BREAK · 采集方法中断",
            "⚙ UNCALIBRATED · 未校准或校准过期",
            "↑ OUT_OF_RANGE · 数据落在传感器量程之外",
            "○ INSUFFICIENT · 数据不足，无法进入判定",
        ).forEach {
            // This uses the same two-space indent and faint caption style as the evidence legend,
            // so both legends look alike.
            Text("  $it", style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint))
        }
    }
}
