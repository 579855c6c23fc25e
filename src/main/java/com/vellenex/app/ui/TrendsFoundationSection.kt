/*
 * Draws a tinted, read-only card that shows the current sleep foundation status from
 * SleepFoundationRegistry, the start condition summary from its gate, the review cadence and two
 * navigation buttons. The status is read once per composition and feeds both the card tint and the
 * status chip, so their colours always match. The card keeps no state of its own, and both buttons
 * just call the lambdas the caller passes in.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationStatusTone

@Composable
internal fun TrendsFoundationObservationSection(
    onOpenBaseline: () -> Unit,
    onOpenCoordination: () -> Unit,
) {
    val status = SleepFoundationRegistry.status
    // The gate is looked up for this same status value, so its summary in the caption below
    // describes the status the chip shows.
    val gate = SleepFoundationRegistry.gateFor(status)
    // fsToneColors gives a pair: the first colour is used for the border at 25% alpha and the
    // second for the background at 60% alpha.
    val tone = fsToneColors(foundationStatusTone(status))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(tone.second.copy(alpha = 0.6f))
            .border(1.dp, tone.first.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                "基础观察",
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            )
            FsStatusChip(label = SleepFoundationRegistry.statusLabel, tone = foundationStatusTone(status))
            // This chip is a fixed label and is always shown as selected, whatever reviewCadence
            // holds.
            FsChip(label = "2 周复盘节点", tone = FsTone.Neutral, selected = true)
        }
        Text(
            "睡眠相关趋势用于基础观察；当前启动条件：${gate.summary}",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
        Text(
            "复盘节点：${SleepFoundationRegistry.reviewCadence}",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
        Text(
            "趋势只说明观察变化，不据此判断疾病好转或处方有效。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons use weight(1f), so they split the row's width equally however long
            // their labels are.
            FsButtonGhost("基线", onOpenBaseline, modifier = Modifier.weight(1f))
            FsButtonGhost("协调", onOpenCoordination, modifier = Modifier.weight(1f))
        }
        Text(
            "只读本机样本 · 不替代诊断",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
