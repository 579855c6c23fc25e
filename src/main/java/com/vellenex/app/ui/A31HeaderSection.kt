/*
 * Draws the baseline-building header inside a hero card: a row with a tappable back box and the
 * title, then a one-line summary built from the caller's values. The composable keeps no state of
 * its own. The caller supplies every number shown and handles navigation through onBack.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard

/**
 * The summary prints the values as given, without checks. For example, condition "X", established
 * false, completed 3, total 5 and missing 2 give "X · 待建立 · 资料完整度 3/5 · 待补数据 2 项".
 */
@Composable
fun A31BaselineHeader(
    onBack: () -> Unit,
    condition: String,
    established: Boolean,
    completed: Int,
    total: Int,
    missing: Int
) {
    // The summary Text comes after the Row in the same content lambda, so it appears below the
    // back-and-title row rather than beside it.
    FsHeroCard(true) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 内联返回按钮
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.onBrandText.copy(alpha = 0.12f))
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                // The click handler sits on the surrounding 32dp Box, so the whole tinted square
                // is the touch target, not just the 16dp icon; the description gives screen
                // readers a label.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(16.dp),
                    tint = FsTheme.colors.onBrandText
                )
            }
            Spacer(modifier = Modifier.width(FsTheme.space.sm))
            // weight(1f) is a RowScope modifier, so this Column must stay a direct child of the
            // Row, where it takes the width left after the back box and spacer.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "基线建立",
                    color = FsTheme.colors.onBrandText,
                    fontWeight = FontWeight.Bold,
                    style = FsTheme.type.displaySm
                )
            }
        }
        // 基线摘要信息
        Text(
            text = "$condition · ${if (established) "已建立" else "待建立"} · 资料完整度 $completed/$total · 待补数据 $missing 项",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
            style = FsTheme.type.bodySm
        )
    }
}
