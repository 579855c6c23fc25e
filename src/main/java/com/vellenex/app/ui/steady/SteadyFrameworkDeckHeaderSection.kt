/*
 * Renders the full-width header of the Steady framework deck on the brand-deep background. The top
 * row holds a text column with a caption, a title, a status line and a fixed description, plus an
 * outlined badge at the right. A row of tappable KPI tiles sits below it. The composable holds no
 * state of its own and reports taps only by passing each KPI's route string to onNavigate.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.domain.theory.SteadyFramework

@Composable
fun SteadyFrameworkDeckHeaderSection(
    isOwn: Boolean,
    activeStageTitle: String?,
    focusBlock: SteadyFramework.StageBlock?,
    kpis: List<Triple<String, String, String>>,
    onNavigate: (String) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .background(FsTheme.colors.brandDeep)
            .padding(FsTheme.space.lg),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) gives this column only the width the badge leaves over, so long text
            // ellipsizes instead of pushing the badge out of the row.
            Column(Modifier.weight(1f)) {
                Text("云舟馆 · 神觉察", color = Color.White.copy(alpha = 0.55f), style = FsTheme.type.captionXs)
                // The title is chosen by isOwn alone: one heading for the user's own profile and
                // another for the shared framework view.
                Text(
                    if (isOwn) "我的稳态档案" else "四大框架 · 今日当前",
                    color = Color.White,
                    style = FsTheme.type.headingSm,
                    modifier = Modifier.padding(top = 2.dp),
                )
                // A null or blank stage title yields the fallback text. Otherwise the stage title
                // is joined to the focus block's userTitle, for example "Stage 2 · Rest" for a
                // stage titled "Stage 2" and a block titled "Rest". When focusBlock is null, a
                // placeholder takes the block title's place.
                val sub = activeStageTitle?.takeIf { it.isNotBlank() }
                    ?.let { "$it · ${focusBlock?.userTitle ?: "阶段待生成"}" } ?: "尚未设置目标"
                Text(
                    sub,
                    color = Color.White.copy(alpha = 0.68f),
                    style = FsTheme.type.captionXs,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp),
                )
                Text(
                    "戒指持续觉察，神论三层负责理解，四位一体校验证据，五法协同落到今天。",
                    color = Color.White.copy(alpha = 0.55f),
                    style = FsTheme.type.captionXs,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            // The badge has no weight, so it keeps its intrinsic width and is measured before the
            // weighted column.
            Text(
                "真实数据 · 非诊断",
                color = Color.White.copy(alpha = 0.62f),
                style = FsTheme.type.captionXs,
                modifier = Modifier
                    .border(1.dp, Color.White.copy(alpha = 0.16f), RoundedCornerShape(FsTheme.shape.chip))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }
        // With an empty kpis list, the row draws nothing but still adds its top padding.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.md),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each KPI: headline value, caption, route opened on tap
            kpis.forEach { (label, sub, route) ->
                DeckKpi(label, sub) { onNavigate(route) }
            }
        }
    }
}

@Composable
private fun RowScope.DeckKpi(label: String, sub: String, onClick: () -> Unit) {
    // clip comes before background and clickable, so the fill and the ripple stay inside the
    // rounded corners. clickable comes before padding, so the whole tile, padding included,
    // responds to taps.
    Column(
        Modifier
            .weight(1f)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White.copy(alpha = 0.1f))
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
            .clickable { onClick() }
            .padding(horizontal = 2.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No overflow is set here, so a value too long for the tile is clipped rather than
        // ellipsized.
        Text(
            label,
            color = Color.White,
            style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
            maxLines = 1,
        )
        Text(sub, color = Color.White.copy(alpha = 0.58f), style = FsTheme.type.captionXs, maxLines = 1)
    }
}
