/*
 * Renders two review cards. The first shows a habit narrative built from the normalised stage and
 * the share of required records done. The second shows the family autonomy view, with its label,
 * definition, next step and guardrail, and a status chip whose tone comes from the autonomy level.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.ReviewStats
import com.vellenex.app.domain.family.FamilyAutonomy
import com.vellenex.app.domain.habit.HabitNarrative
import com.vellenex.app.domain.theory.SteadyStages

/**
 * A fixed neutral chip lambda. No other code here reads it.
 */
internal val identityNotCountChip: @Composable () -> Unit = {
    FsStatusChip(text = "不是打卡数", tone = FsTone.Neutral)
}

@Composable
fun ReviewIdentitySection(stats: ReviewStats, stage: String?, autonomy: FamilyAutonomy.View) {
    // The ratio is done divided by total as a Double, so 3 of 4 gives 0.75. When the total is 0
    // the ratio is forced to 0.0 and hasWindow is false, which keeps a NaN from reaching
    // HabitNarrative. The stage is passed through SteadyStages.normalize before use.
    val line = HabitNarrative.of(SteadyStages.normalize(stage), doneRatio = if (stats.requiredTotal > 0) stats.requiredDone.toDouble() / stats.requiredTotal else 0.0, hasWindow = stats.requiredTotal > 0)
    FsSectionCard(title = "你现在", headerAction = {}) {
        Text(line.title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
        Text(line.body, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))
        Text("目标不是「坚持多少天」，而是习以成性、性自为善：稳态成为日常，系统退到就医提醒与复盘节点。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 4.dp))
    }
    // The `when` over the autonomy level is an expression, so it must cover every Level entry.
    // Adding a level will not compile until it is given a tone here.
    FsSectionCard(title = "家庭自理", headerAction = { FsStatusChip(text = autonomy.label, tone = when (autonomy.level) { FamilyAutonomy.Level.SelfDirected -> FsTone.Jade; FamilyAutonomy.Level.Judging -> FsTone.Gold; FamilyAutonomy.Level.Executing -> FsTone.Info; FamilyAutonomy.Level.Reminded -> FsTone.Neutral }) }) {
        Text(autonomy.definition, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        Text("下一件：${autonomy.nextStep}", style = FsTheme.type.captionXs, color = FsTheme.colors.brand, modifier = Modifier.padding(top = 4.dp))
        Text(autonomy.guardrail, style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep, modifier = Modifier.padding(top = 4.dp))
    }
}
