/*
 * Renders an optional package profile as a collapsible section card. The positioning line is
 * always shown, and while `expanded` is true each field of `PackageProfile` appears as a titled
 * bullet group through `PackageBullet`. No expansion state is kept here: the header action only
 * reports taps through `onToggle`, so the caller must flip `expanded` for the card to change.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.content.PackageProfile

@Composable
fun PackageProfessionalProfile(
    profile: PackageProfile?,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    // A null profile renders nothing at all, not even the card header.
    if (profile == null) return
    // The action label reads collapse when expanded and expand when collapsed, so it names the
    // state a tap would lead to.
    FsSectionCard(
        title = "套餐专业说明",
        action = {
            val c = FsTheme.colors
            val text = if (expanded) "收起" else "展开"
            Text(text = text, modifier = Modifier.clickable { onToggle() }, color = c.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
        },
    ) {
        val c = FsTheme.colors
        // Positioning stays visible in both states, so a collapsed card still shows a one-line
        // summary.
        Text(text = profile.positioning, color = c.inkA(0.65f), style = FsTheme.type.captionXs)
        if (expanded) {
            PackageBullet("适合谁", profile.suitableFor)
            PackageBullet("不适合谁", profile.notSuitableFor, c.goldDeep)
            PackageBullet("阶段目标", profile.stageGoals)
            PackageBullet("交付物与频次", profile.deliverables)
            PackageBullet("专业边界", profile.professionalBoundary, c.goldDeep)
            PackageBullet("暂停 / 退出规则", profile.stopRules, c.risk)
            // The single cadence string is wrapped in a one-item list, so this group is never
            // skipped by the empty check in `PackageBullet`.
            PackageBullet("复盘节奏", listOf(profile.reviewCadence))
            PackageBullet("依据 · ${profile.evidenceLevel}", profile.evidence, c.inkA(0.45f))
        }
    }
}

@Composable
fun PackageBullet(
    title: String,
    items: List<String>,
    color: Color = FsTheme.colors.inkA(0.65f),
) {
    // An empty list skips the whole group, title included.
    if (items.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        val c0 = FsTheme.colors
        // The title always uses the fixed 0.65 ink, so `color` only tints the dots and item text.
        Text(title, color = c0.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        items.forEach { item ->
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("·", color = color, style = FsTheme.type.captionXs)
                // `weight(1f)` gives the text the rest of the row, so long items wrap beside the
                // dot.
                Text(item, color = color, style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            }
        }
    }
}
