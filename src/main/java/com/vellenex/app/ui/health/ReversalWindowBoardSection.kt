/*
 * Renders a ReversalWindowBoardModel as a titled section card with a semibold headline, a chip
 * joining pathway, track and tier, a dimmer detail line and a progress line. The chip tone comes
 * from canJudgeEffective, and every string is read straight from the model, with no state or
 * callbacks.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.exam.ReversalWindowBoardModel

@Composable
fun ReversalWindowBoardSection(board: ReversalWindowBoardModel) {
    FsSectionCard("可逆窗口作战板") {
        Text(board.headline, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
        Spacer(Modifier.height(6.dp))
        // Tone shows whether the effect can already be judged
        FsChip(
            "${board.pathwayName} · ${board.trackLabel} · ${board.tier}",
            tone = if (board.canJudgeEffective) FsTone.Jade else FsTone.Gold,
            small = true,
        )
        Spacer(Modifier.height(6.dp))
        Text(board.detail, color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.captionXs)
        // Numbers are printed as the model gives them, not computed here; for example,
        // requiredDone 2, requiredTotal 5 and executionPct 40 show as "必做 2/5 · 执行 40%".
        Text(
            "必做 ${board.requiredDone}/${board.requiredTotal} · 执行 ${board.executionPct}% · 本阶段每日最多 ${board.maxDailyRequired} 件",
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs,
        )
    }
}
