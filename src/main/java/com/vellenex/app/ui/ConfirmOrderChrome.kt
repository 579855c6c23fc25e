/*
 * Builds two pieces of checkout screen chrome in Compose: a one-row step header and a brand hero
 * card. The header holds no state of its own; its two text actions only pass taps to the caller's
 * onPrev and onExit lambdas. The hero card stacks three texts inside FsHeroCard.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard

/** 结算页 · 顶部步骤头：第 N/M 步 · 标题，右侧上一步 / 退出。 */
@Composable
internal fun CheckoutStepHeader(
    step: Int, total: Int, title: String,
    onPrev: () -> Unit, onExit: () -> Unit,
) {
    // The minimum height of 40dp keeps the row from shrinking to the caption text's height.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().background(FsTheme.colors.card)
            .heightIn(min = 40.dp).padding(horizontal = FsTheme.space.pageH, vertical = 8.dp),
    ) {
        // step and total are printed as given, with no range check, so step 0 or a step above
        // total shows unchanged.
        Text("第 $step/$total 步", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.45f))
        Text("·", modifier = Modifier.padding(horizontal = 4.dp), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.2f))
        // weight(1f) gives the title the width left over after the caption and both actions. A
        // long title is cut to one line with an ellipsis rather than pushing the actions off
        // screen.
        Text(title, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.inkA(.8f), modifier = Modifier.weight(1f),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        StepAction("上一步", onPrev)
        StepAction("退出", onExit)
    }
}

@Composable
private fun StepAction(text: String, onClick: () -> Unit) {
    Text(
        text,
        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f),
        modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

@Composable
internal fun Hero(eyebrow: String, title: String, subtitle: String) {
    FsHeroCard {
        // The eyebrow, title and subtitle use onBrandText at alpha 0.62, 1 and 0.72, which ranks
        // them against the brand background.
        Text(eyebrow, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
        Text(title, color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
        Text(
            subtitle,
            color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
