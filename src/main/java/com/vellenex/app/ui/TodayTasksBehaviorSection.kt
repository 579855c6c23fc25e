/*
 * Renders a card of daily behavior guidance for a planting path, looked up through
 * MvpBehaviorPack.forPath. When a pack exists, it lists up to three daily actions and then any lab
 * hints, with an optional button that hands control back to the caller through onLabReceiptClick.
 * If the lookup finds no pack, nothing is drawn.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.domain.care.MvpBehaviorPack

@Composable
fun TodayTasksBehaviorPackSection(
    plantingPath: String,
    onLabReceiptClick: (() -> Unit)? = null,
) {
    // Returning early from the composable emits no UI at all, so callers can place this section
    // unconditionally for any path.
    val pack = MvpBehaviorPack.forPath(plantingPath) ?: return
    FsSectionCard("今日行为参考 · ${pack.pathLabel}") {
        Text(
            text = "做什么 / 做多少 / 何时 / 怎么算完 / 何时停。剂量须医学会签后去掉示例标记。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.50f),
        )
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // take(3) caps the list: a pack with five daily actions shows only the first three,
            // one with two shows both, and an empty list leaves this column empty.
            pack.daily.take(3).forEach { action ->
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        text = action.title,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                    )
                    // Each detail line uses a lower ink alpha (0.70, 0.55, then 0.40), so amount
                    // and timing read strongest and evidence faintest.
                    Text(
                        text = "做多少：${action.howMuch} · 何时：${action.whenToDo}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.70f),
                    )
                    Text(
                        text = "算完：${action.doneWhen} · 停止：${action.stopWhen}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.55f),
                    )
                    Text(
                        text = "证据：${action.evidenceHint}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.40f),
                    )
                }
            }
        }
        // With no lab hints, neither the hint text nor the button appears, even when a click
        // handler is supplied.
        if (pack.labHints.isNotEmpty()) {
            Text(
                text = "关键检查单据：${pack.labHints.joinToString("、")}（可拍照识别后确认保存）",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
                modifier = Modifier.padding(top = FsTheme.space.sm),
            )
            // A null handler still shows the hint text but hides the button.
            if (onLabReceiptClick != null) {
                FsButtonGhost(
                    label = "去识别检查单",
                    onClick = onLabReceiptClick,
                )
            }
        }
    }
}
