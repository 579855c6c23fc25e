/*
 * Renders an optional card listing the plan's indicator names, followed by a heading and note for
 * unassigned indicators that appear whether or not a plan exists.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.tcm.DiseasePlan

/**
 * 方案指标展示：有方案时列出当前病种方案的 indicators，
 * 其后是“全部指标（未归属）”的标题与说明。
 */
@Composable
fun DataHubPlanSection(
    plan: DiseasePlan?,
    planDisease: String?,
) {
    if (plan != null) {
        // The eyebrow label comes from planDisease rather than from plan, and falls back to a
        // fixed label when it is null.
        FsSectionCard(title = "方案指标", eyebrow = planDisease ?: "当前病种") {
            // An empty indicators list still shows the card, with only the footnote inside.
            plan.indicators.forEach { ind ->
                Row(Modifier.padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // Each row is a brand-coloured dot, an 8 dp gap, then the indicator text at
                    // 65% ink opacity.
                    Text("·", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
                    Spacer(Modifier.width(8.dp))
                    Text(ind, style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.65f))
                }
            }
            Text("来自病种方案；未列入的指标在下方「全部指标」只做记录，不参与方案判断。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }

    // This is emitted after the card with no condition, so a null plan leaves only these two
    // texts.
    Text("全部指标（未归属）", style = FsTheme.type.bodySm, color = FsTheme.colors.ink,
        modifier = Modifier.padding(top = 4.dp))
    Text("设备与测量记录；未被方案引用时不触发任务、不进入结论。",
        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
}
