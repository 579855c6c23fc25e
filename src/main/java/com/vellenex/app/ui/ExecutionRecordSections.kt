/*
 * Provides two composable cards for an execution-record screen: a fixed note that records are
 * self-reported observations, and a picker for retroactively logging a pending task. The retro
 * card keeps no state of its own. The caller owns the selected id, learns of clicks through
 * onSelect, and passes the id back as retroTaskId, which drives the row highlight and the button's
 * label and enabled state. On commit, the caller receives the whole Task matching that id, not
 * just the id.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.model.Task

/** 观察与记录边界的说明文字。 */
private const val EXECUTION_BOUNDARY_COPY =
    "这里只记录已做的行动与自报感受，用于复盘和调整节奏；记录不是诊断，也不代表疗效。" +
        "没有记录的项目按「未知」保留，不按未完成扣分，也不替你补记。"

/** 观察与记录边界的说明卡片。 */
@Composable
fun ExecutionBoundarySection() {
    FsSectionCard(title = "观察与记录的边界") {
        Text(
            EXECUTION_BOUNDARY_COPY,
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs,
        )
    }
}

/** 补录历史任务 UI（单选可补录的待办 + 补录确认）。 */
@Composable
fun ExecutionRetroSection(
    retroCandidates: List<Task>,
    retroTaskId: String,
    onSelect: (String) -> Unit,
    onCommit: (Task) -> Unit,
) {
    FsSectionCard(title = "补录历史任务") {
        // With no candidates, only the empty-state message is shown, so no commit button appears
        // at all.
        if (retroCandidates.isEmpty()) {
            Text(
                "当前没有可补录的待办任务。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        } else {
            Text(
                "选择要补录的任务…",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
            Spacer(Modifier.height(8.dp))
            // Each candidate becomes a full-width clickable row, and every row whose id equals
            // retroTaskId gets the brand fill, border and text colour. A click only reports the
            // id, so the highlight moves once the caller passes it back.
            retroCandidates.forEach { t ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(if (retroTaskId == t.id) FsTheme.colors.brandSoft else FsTheme.colors.card)
                        .border(
                            1.dp,
                            if (retroTaskId == t.id) FsTheme.colors.brand else FsTheme.colors.inkA(0.10f),
                            RoundedCornerShape(FsTheme.shape.chip),
                        )
                        .clickable { onSelect(t.id) }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text(
                        t.title,
                        color = if (retroTaskId == t.id) FsTheme.colors.brand else FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
            Spacer(Modifier.height(8.dp))
            // The button stays disabled while retroTaskId is blank. On click it looks the id up
            // again in retroCandidates, so if that task is no longer in the list, onCommit is not
            // called.
            FsButtonGhost(
                text = if (retroTaskId.isBlank()) "补录（请先选择任务）" else "补录（标记为「补记」）",
                onClick = {
                    retroCandidates.find { it.id == retroTaskId }?.let { onCommit(it) }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = retroTaskId.isNotBlank(),
            )
        }
    }
}
