/*
 * Renders a fixed notice in a rounded, gold-tinted card saying that verification of paper
 * prescription photocopies is not open yet, and that the original must go to a partner pharmacy or
 * medical institution for a pharmacist to verify before review.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

@Composable
fun ExternalVerifyDemo(phase: String, onPhase: (String) -> Unit) {
    // Clip comes before background so the fill follows the rounded corners; the border reuses the
    // same shape, and padding last insets only the text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.5f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.4f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
    ) {
        Text(
            text = "纸质处方影印件核验暂未开放：请携原件到合作药房或医疗机构提交，由药师完成核验后再进入审方。",
            color = FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs,
        )
    }
}
