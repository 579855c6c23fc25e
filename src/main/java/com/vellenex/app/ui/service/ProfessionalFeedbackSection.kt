/*
 * Shows a disclaimer banner and, below it, a row asking whether the page helped, with two feedback
 * chips. The function holds no state. The caller passes the current choice as `status`, and each
 * chip sends its fixed key back through `giveFeedback`, so a highlight changes only when the
 * caller recomposes with a new status. The two rows are emitted straight into the caller's layout,
 * so their stacking and spacing come from the parent. `FeedbackChip` turns the selected flag into
 * background and text colours.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * Selection is a plain string match. With `status` set to "up", only the first chip is filled.
 * With null or any other value, neither chip is filled. Tapping a chip that is already selected
 * calls `giveFeedback` again with the same key, so the caller decides what a repeat means.
 */
@Composable
fun ProfessionalFeedbackSection(
    status: String?,
    giveFeedback: (String) -> Unit,
) {
    // 专业体系免责提示
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.lg),
        verticalAlignment = Alignment.Top,
    ) {
        // A null content description keeps screen readers on the text alone. The 2dp top padding
        // sits inside the 16dp size, so it shifts the glyph down within its box under the row's
        // Top alignment.
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .padding(top = 2.dp),
            tint = FsTheme.colors.goldDeep,
        )
        Spacer(modifier = Modifier.width(FsTheme.space.md))
        Text(
            text = "本页为专业体系说明，非诊疗建议；个体方案以专业人员确认为准。理论为解释框架，不构成医学诊断或疗效承诺。",
            color = FsTheme.colors.inkA(0.80f),
            style = FsTheme.type.captionXs,
        )
    }

    // 反馈行
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the prompt all width the chips leave over. The chips therefore sit at the
        // end, and a long prompt wraps instead of squeezing them.
        Text(
            "本页说明对你有帮助吗？",
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        FeedbackChip(
            label = "有帮助",
            selected = status == "up",
            selectedColor = FsTheme.colors.brand,
            unselectedColor = FsTheme.colors.brandSoft,
            contentColor = FsTheme.colors.brand,
            onClick = { giveFeedback("up") },
        )
        Spacer(modifier = Modifier.width(FsTheme.space.sm))
        FeedbackChip(
            label = "需补充",
            selected = status == "more",
            selectedColor = FsTheme.colors.gold,
            unselectedColor = FsTheme.colors.goldSoft,
            contentColor = FsTheme.colors.goldDeep,
            onClick = { giveFeedback("more") },
        )
    }
}

/**
 * Fills with `selectedColor` or `unselectedColor` depending on `selected`. Text and icon use
 * `onBrandText` when selected and `contentColor` otherwise.
 */
@Composable
private fun FeedbackChip(
    label: String,
    selected: Boolean,
    selectedColor: Color,
    unselectedColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(if (selected) selectedColor else unselectedColor)
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The thumb icon depends on the exact label text, so changing this label's wording
            // also removes its icon.
            if (label == "有帮助") {
                Icon(
                    imageVector = Icons.Default.ThumbUp,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = if (selected) FsTheme.colors.onBrandText else contentColor,
                )
                Spacer(modifier = Modifier.width(4.dp))
            }
            Text(
                label,
                color = if (selected) FsTheme.colors.onBrandText else contentColor,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            )
        }
    }
}
