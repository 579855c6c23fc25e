/*
 * Renders a list of stages as a section card, one row per stage in list order. The section passes
 * each stage and its one-based position to StageRow, which lays out a status dot, the stage name
 * and note, and a gold chip for an active stage. StageDot picks the dot's fill and content from
 * the stage status. No state is held, so each recomposition draws only from the list passed in.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.ReverseStage
import com.vellenex.app.data.mock.ReverseStageStatus

@Composable
fun ReverseTrackingStagesSection(stages: List<ReverseStage>) {
    FsSectionCard(title = "稳态重建阶段", action = { RtSectionExtra("进程阶段") }) {
        // forEachIndexed counts from zero, so adding one makes the first stage show 1; an empty
        // list leaves the card with only its title and action.
        stages.forEachIndexed { index, stage -> StageRow(stage, index + 1) }
    }
}

@Composable
private fun StageRow(stage: ReverseStage, number: Int) {
    // Only Active changes the row's look; Done and Pending rows share the lighter text and get no
    // chip.
    val active = stage.status == ReverseStageStatus.Active
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        StageDot(stage.status, number)
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Active names use 0.85 ink alpha and SemiBold, others 0.6 alpha and Medium, so the
            // current stage stands out.
            Text(
                stage.name,
                color = FsTheme.colors.inkA(if (active) 0.85f else 0.6f),
                style = FsTheme.type.caption.copy(fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium),
            )
            Text(
                stage.note,
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // The chip sits after the weighted column, so the column takes whatever width the dot and
        // chip leave.
        if (active) FsStatusChip("当前", FsTone.Gold)
    }
}

@Composable
private fun StageDot(status: ReverseStageStatus, number: Int) {
    // A 100dp corner radius on a 24dp box is clamped to half its size, which draws a circle.
    val shape = RoundedCornerShape(100.dp)
    val mod = Modifier
        .size(24.dp)
        .clip(shape)
    when (status) {
        // Done shows a check in place of the number, so a finished stage no longer shows its
        // position.
        ReverseStageStatus.Done -> Box(mod.background(FsTheme.colors.brand), contentAlignment = Alignment.Center) {
            Icon(
                Icons.Default.Check,
                contentDescription = null,
                tint = FsTheme.colors.onBrandText,
                modifier = Modifier.size(12.dp),
            )
        }
        ReverseStageStatus.Active -> Box(mod.background(FsTheme.colors.gold), contentAlignment = Alignment.Center) {
            Text(
                number.toString(),
                color = FsTheme.colors.onBrandText,
                style = FsTheme.type.captionXs,
            )
        }
        // Pending uses a nearly transparent fill and a muted number, matching the note text's 0.45
        // alpha.
        ReverseStageStatus.Pending -> Box(mod.background(FsTheme.colors.inkA(0.05f)), contentAlignment = Alignment.Center) {
            Text(
                number.toString(),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}
