/*
 * Renders a summary card for a six-stage main line, built only from its parameters, with no state
 * of its own. A header row pairs a title with a completion chip, and a fixed explanatory paragraph
 * follows. A tinted block then names the active stages, the next step and any wait reason. A final
 * block lists one progress line per stage.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/**
 * Each progressRows pair is read as a stage name and its progress text. A null current switches
 * the next-step line to fixed default labels.
 */
@Composable
fun A49JourneyOverviewSection(
    doneCount: Int,
    activeStages: List<MainlineStageDef>,
    current: Pair<MainlineStageDef, StageState>?,
    progressRows: List<Pair<String, String>>,
) {
    FsSectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the title column all leftover width, which pushes the chip to the
            // row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    "六环节 · 一条主线",
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                Text(
                    "只看当前进度，不阻断已具备条件的环节",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
            Spacer(Modifier.width(FsTheme.space.sm))
            // The denominator is the literal 6, not any list size, so a doneCount of 2 shows
            // "2/6".
            FsStatusChip("$doneCount/6 已完成", tone = FsTone.Jade)
        }

        Text(
            "设备提供观察、算法模型组织理解、专业路径与服务组织干预、交易与药品服务完成服务、复盘推动调整。各环节独立推进，等待不阻断已具备条件的功能。",
            modifier = Modifier.padding(top = 8.dp),
            style = FsTheme.type.caption,
            color = FsTheme.colors.inkA(0.65f),
        )

        // The clip comes before the background so the fill follows the rounded corners. The border
        // uses the same shape so its outline matches the fill.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.brandSoft)
                .border(1.dp, FsTheme.colors.brandA(0.20f), RoundedCornerShape(FsTheme.shape.card))
                .padding(horizontal = 12.dp, vertical = FsTheme.space.sm),
        ) {
            // Stage names are joined with " · ", so stages A and B give "A · B", and an empty list
            // leaves that part blank.
            Text(
                "当前环节：${activeStages.joinToString(" · ") { it.name }}（并行推进）",
                style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.brandDark,
            )
            // Both values fall back separately, so a non-null current with a null owner still
            // shows the default owner label.
            val stageName = current?.first?.name ?: "复盘"
            val owner = current?.second?.owner ?: "复盘负责人"
            // The deadline segment is fixed text and does not depend on any parameter.
            Text(
                "下一步：$stageName · 责任方：$owner · 时限：待责任方回填",
                modifier = Modifier.padding(top = 2.dp),
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            // This line appears only when current and its waitReason are both non-null.
            current?.second?.waitReason?.let {
                Text(
                    "等待原因：$it",
                    modifier = Modifier.padding(top = 2.dp),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.goldDeep,
                )
            }
        }

        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.cardAlt)
                .padding(horizontal = 12.dp, vertical = FsTheme.space.sm),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Rows keep the list's order. An empty list still draws the padded background block,
            // with nothing inside it.
            progressRows.forEach { (name, progress) ->
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        "$name 进度",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.width(56.dp),
                    )
                    Text(
                        progress,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.8f),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
