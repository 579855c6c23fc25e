/*
 * Draws a one-row workout step header: a step counter, a separator dot, the title, then text
 * buttons for going back and exiting. WorkoutStepHeader lays out the row and hands each button to
 * WorkoutStepAction, passing the callbacks straight through without holding any state.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

@Composable
fun WorkoutStepHeader(
    title: String,
    onPrev: () -> Unit,
    onExit: () -> Unit,
) {
    // The row is fixed at 40dp tall; items pack from the left, but the weighted title takes up the
    // spare width, which pushes both actions to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().height(40.dp).padding(horizontal = FsTheme.space.pageH),
        // 顶栏：整组靠左，键序 上一步 / 退出
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "第 1/1 步",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text("·", modifier = Modifier.padding(horizontal = 4.dp), color = FsTheme.colors.inkA(0.20f), style = FsTheme.type.captionXs)
        // weight(1f) gives the title only the width left after the other items are measured, so a
        // long title is cut with an ellipsis instead of pushing the buttons off the row.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.80f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        )
        // 仅显示「上一步」，无前进项
        WorkoutStepAction(text = "上一步", onClick = onPrev)
        WorkoutStepAction(text = "退出", onClick = onExit)
    }
}

@Composable
fun WorkoutStepAction(text: String, onClick: () -> Unit) {
    // Clipping before clickable keeps the ripple inside the rounded shape, and padding after
    // clickable makes the padded area part of the tap target.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
    )
}
