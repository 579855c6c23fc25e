/*
 * Draws one section card for SteadyFramework.View. The title carries the rounded coverage
 * percentage and is followed by a fixed caption. Each domain then gets a header row with an
 * availability chip, the domain's question and its sub-indicator lines, plus a next-step hint only
 * when the domain is unavailable. All text comes from the view and SteadyCopy, and nothing is
 * remembered between recompositions.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.domain.theory.SteadyFramework
import kotlin.math.roundToInt

/** HDEB data completeness panel: per-domain availability, sub-indicators and the next step for missing domains. */
@Composable
fun SteadyFrameworkHdebSection(view: SteadyFramework.View) {
    // hdebCoverage is multiplied by 100 and rounded to the nearest integer, so 0.666 shows as 67%.
    FsSectionCard("四类资料完整度 ${(view.hdebCoverage * 100).roundToInt()}%") {
        Text(
            "四位一体只回答「资料够不够」，不是健康分；缺一域只降低可信度，不会把缺数据当成正常。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
        )
        // Domains appear in view order; an empty list leaves only the title and caption.
        for (b in view.domains) {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${SteadyCopy.domainShort(b.domain)} · ${SteadyCopy.domainName(b.domain)}",
                    modifier = Modifier.weight(1f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.8f),
                )
                // Chip text and tone both follow b.available: Jade when available, Gold otherwise.
                FsStatusChip(
                    if (b.available) "已采集" else "待补",
                    tone = if (b.available) FsTone.Jade else FsTone.Gold,
                )
            }
            Text(SteadyCopy.domainQuestion(b.domain), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            // Sub-indicators render whether or not the domain is available; those with Missing
            // status are dimmed to 0.45 alpha instead of 0.65.
            b.subIndicators.forEach { s ->
                Text(
                    "· ${s.label}：${s.value}",
                    style = FsTheme.type.captionXs,
                    color = if (s.status == SteadyFramework.SubStatus.Missing) FsTheme.colors.inkA(0.45f)
                    else FsTheme.colors.inkA(0.65f),
                )
            }
            if (!b.available) {
                Text("下一步：${SteadyCopy.domainMissingAction(b.domain)}", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
            }
        }
    }
}
