/*
 * Renders one ECG reading as stacked section cards, in two forms: a report view and an analysis
 * view. Each takes a nullable reading and a callback. On null, each shows a single empty-state
 * card whose ghost button calls onOpenEcg, then returns so nothing else renders. Otherwise the
 * report view shows a status chip, paired metric cells, an evidence strip, a reference line, a
 * waveform box and a notes card. The analysis view lists the same fields as label/value rows and
 * adds a card of boundary notes. Each optional field shows its unit when present and a dash when
 * null, and no state is kept between recompositions.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsReferenceLine
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.EcgReading

/**
 * Report view: one empty card when reading is null, otherwise the report card followed by the
 * interpretation card. Its only outside effect is passing onOpenEcg to the empty-state button.
 */
@Composable
internal fun EcgArchiveReportSection(reading: EcgReading?, onOpenEcg: () -> Unit) {
    if (reading == null) {
        FsSectionCard("采集报告") {
            FsEmptyState(
                "尚无采集记录",
                "请先在「心电图」页完成一次真机采集；本页只展示设备实测数据，不生成虚构报告。",
                {
                    FsButtonGhost("去采集心电图", onOpenEcg)
                },
            )
        }
        // Returning here keeps the empty case to one card. It also lets Kotlin smart-cast reading
        // to non-null for the rest of the function, so the field reads below need no null checks
        // on reading itself.
        return
    }

    FsSectionCard(
        "采集报告",
        trailing = {
            val (status, tone) = when (reading.success) {
                true -> "设备判定成功" to FsTone.Jade
                false -> "设备判定未成功" to FsTone.Warn
                null -> "设备未同步判定" to FsTone.Neutral
            }
            FsStatusChip(status, tone)
        },
    ) {
        // The capture time sits above the metrics at 45% ink alpha, formatted by fmtTime.
        Text(
            fmtTime(reading.observedAt),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Both cells take weight(1f), so they split the row evenly whatever their text length.
            // For example, aveHeart 72 shows "72 bpm" and a null aveHrv shows "—".
            ValueCell("平均心率", reading.aveHeart?.let { "$it bpm" } ?: "—", Modifier.weight(1f))
            ValueCell("平均 HRV", reading.aveHrv?.let { "$it ms" } ?: "—", Modifier.weight(1f))
        }
        // The label/grade pairs are constants, so this strip is identical for every reading,
        // including readings whose fields are null.
        FsEvidenceStrip(
            listOf("心率" to "A", "HRV" to "A", "心律失常检出" to "C"),
            modifier = Modifier.padding(top = 6.dp),
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            ValueCell("平均呼吸率", reading.aveRespRate?.let { "$it 次/分" } ?: "—", Modifier.weight(1f))
            ValueCell("平均 QT", reading.aveQt?.let { "$it ms" } ?: "—", Modifier.weight(1f))
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            ValueCell("采集时长", reading.durationSec?.let { "$it 秒" } ?: "—", Modifier.weight(1f))
            ValueCell("采样频率", reading.sampleFrequency?.let { "$it Hz" } ?: "—", Modifier.weight(1f))
        }
        Spacer(Modifier.height(FsTheme.space.md))
        // The reference text and its source line are static and do not depend on the reading's
        // values.
        FsReferenceLine(
            "平均心率 60–100 次/分；HRV 无通用正常范围，只与个人基线比较；单导联心电仅作健康观察，不构成诊断",
            "AHA 心率科普 · 设备厂商说明",
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        Text(
            "波形回顾（25 mm/s · 10 mm/mV）",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        )
        Spacer(Modifier.height(FsTheme.space.xs))
        // clip, background and border all use the same 12.dp rounded shape, so the tinted fill
        // stays inside the rounded border. Padding comes last, which insets the chart inside that
        // border.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.brandDeep.copy(alpha = 0.04f))
                .border(1.dp, FsTheme.colors.brandDeep.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                .padding(FsTheme.space.sm),
        ) {
            // The grid is the line colour at lower alpha, so both follow one chart colour.
            val line = fsChartColor(FsChartColors.jade)
            // fixedScale is on only when hasUsableMv accepts reading.waveformMv. The draw rate
            // comes from drawSampleHz() rather than directly from sampleFrequency, and the grid
            // colours are the line colour at 0.10 and 0.22 alpha.
            EcgView(
                samples = ecgPoints(reading),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(96.dp),
                lineColor = line,
                gridMinorColor = line.copy(alpha = 0.10f),
                gridMajorColor = line.copy(alpha = 0.22f),
                fixedScale = hasUsableMv(reading.waveformMv),
                sampleRateHz = reading.drawSampleHz(),
            )
        }
        // A null leadSign shows as a dash. The sample count comes from rawSampleCount(), the same
        // call the analysis view uses, so both views show the same count.
        Text(
            "导联 ${reading.leadSign ?: "—"} · 采样点 ${reading.rawSampleCount()}",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }

    // This interpretation card appears only when a reading exists, because the null path returned
    // earlier. Its icon has a null contentDescription, so accessibility services treat it as
    // decorative.
    FsSectionCard("解读说明") {
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                tint = FsTheme.colors.inkA(0.65f),
                modifier = Modifier
                    .padding(top = 2.dp)
                    .size(16.dp),
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
                Text(
                    "本功能仅用于健康观察与风险提示，不能替代专业医学诊断、治疗或急救判断。",
                    color = FsTheme.colors.inkFaint,
                    style = FsTheme.type.bodySm,
                    lineHeight = FsTheme.type.bodySm.lineHeight,
                )
                Text(
                    "这一页只描述最近一次采集记录的结构化字段：设备返回的是什么，APP 就原样展示；无法确认来源的项目会明确写为未返回。",
                    color = FsTheme.colors.inkFaint,
                    style = FsTheme.type.bodySm,
                    lineHeight = FsTheme.type.bodySm.lineHeight,
                )
            }
        }
    }
}

/**
 * Analysis view: follows the same null pattern as the report view, with its own empty-state text,
 * then shows every field as an info row.
 */
@Composable
internal fun EcgArchiveAnalysisSection(reading: EcgReading?, onOpenEcg: () -> Unit) {
    if (reading == null) {
        FsSectionCard("波形分析") {
            FsEmptyState(
                "暂无可分析记录",
                "完成一次真机采集后，本页展示波形特征统计；不输出诊断结论。",
                {
                    FsButtonGhost("去采集心电图", onOpenEcg)
                },
            )
        }
        return
    }

    FsSectionCard("波形特征") {
        // Unlike the other rows, this one has no dash fallback; rawSampleCount() is converted to
        // text as returned.
        EcgArchiveInfoRow("采样点", reading.rawSampleCount().toString())
        EcgArchiveInfoRow("采集时长", reading.durationSec?.let { "$it 秒" } ?: "—")
        EcgArchiveInfoRow("采样频率", reading.sampleFrequency?.let { "$it Hz" } ?: "—")
        // leadSign is converted with toString() only when present; null falls back to the dash,
        // matching the report caption.
        EcgArchiveInfoRow("导联标识", reading.leadSign?.toString() ?: "—")
        EcgArchiveInfoRow("平均心率", reading.aveHeart?.let { "$it bpm" } ?: "—")
        EcgArchiveInfoRow("平均呼吸率", reading.aveRespRate?.let { "$it 次/分" } ?: "—")
        EcgArchiveInfoRow("平均 HRV", reading.aveHrv?.let { "$it ms" } ?: "—")
        // The rows follow a fixed order: sampling parameters and lead first, then the four
        // averages, each in the same unit format as the report cells.
        EcgArchiveInfoRow("平均 QT", reading.aveQt?.let { "$it ms" } ?: "—")
    }

    // The boundary card is static text and renders the same for every non-null reading.
    FsSectionCard("判定边界") {
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                tint = FsTheme.colors.inkA(0.65f),
                modifier = Modifier
                    .padding(top = 2.dp)
                    .size(16.dp),
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
                Text(
                    "波形图只按实测波形和采样参数显示形态。",
                    color = FsTheme.colors.inkFaint,
                    style = FsTheme.type.bodySm,
                    lineHeight = FsTheme.type.bodySm.lineHeight,
                )
                Text(
                    "设备 API 字段只展示原文；APP 不把 API 文本重新解释成本应用诊断。",
                    color = FsTheme.colors.inkFaint,
                    style = FsTheme.type.bodySm,
                    lineHeight = FsTheme.type.bodySm.lineHeight,
                )
                Text(
                    "采集明确失败时不泄露单导联资格字样；成功且设备同步后才显示单导联状态。",
                    color = FsTheme.colors.inkFaint,
                    style = FsTheme.type.bodySm,
                    lineHeight = FsTheme.type.bodySm.lineHeight,
                )
                Text(
                    "叙事化结论、来源与下一步由 App 诚实模板生成（无 AI 调用）；需要时可于详细页对该次心电发起本机向导。",
                    color = FsTheme.colors.inkFaint,
                    style = FsTheme.type.bodySm,
                    lineHeight = FsTheme.type.bodySm.lineHeight,
                )
            }
        }
    }
}
