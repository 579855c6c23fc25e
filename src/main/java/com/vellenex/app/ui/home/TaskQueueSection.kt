/*
 * Renders one home task-queue row: a status dot, an optional caption chip, the one-line title, a
 * status label, and then either a round action toggle or a trailing arrow. The status is mapped
 * once through taskStatusView into a label and a color, and both the dot and the label use that
 * color. Done status also dims the title and fills the toggle. A tap on the row goes to onClick,
 * while the toggle exists only when onAction is non-null and has its own tap target.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.model.TaskStatus

/** 首页任务队列的一行。 */
@Composable
fun HomeTaskRow(
    title: String,
    status: TaskStatus,
    onClick: () -> Unit,
    onAction: (() -> Unit)? = null,
    /** 归属业务（品牌小胶囊）；null 时不显示。 */
    caption: String? = null,
) {
    // The label and the color come from one mapping, so the dot and the status text always match
    // for a given status.
    val (statusLabel, statusColor) = taskStatusView(status)
    // Only Done changes the look: the title drops to 45% ink, and the toggle gets a solid brand
    // fill and a check mark.
    val isDone = status == TaskStatus.Done
    // Clip comes before clickable, so the press ripple stays inside the chip corners; padding
    // comes after clickable, so the 8dp top and bottom still count as tappable.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.chip)).clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        // A corner radius of 100dp is more than half of 6dp, so this box draws as a circle.
        Box(
            modifier = Modifier.size(6.dp)
                .clip(RoundedCornerShape(100.dp))
                .background(statusColor),
        )
        // 归属业务小胶囊：品牌浅底品牌字。
        if (caption != null) {
            Text(
                caption,
                modifier = Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                    .padding(horizontal = 6.dp, vertical = 1.dp),
                style = FsTheme.type.captionXs, color = FsTheme.colors.brand,
            )
        }
        // 标题单行 + 省略号。
        Text(title, style = FsTheme.type.bodySm,
            color = if (isDone) FsTheme.colors.inkA(0.45f) else FsTheme.colors.ink,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f))
        // The color is the same as the dot's.
        Text(statusLabel, style = FsTheme.type.captionXs, color = statusColor)
        // Without onAction, the row shows only an arrow, and the whole row is the one tap target.
        if (onAction != null) {
            // The 30dp outer box is a larger hit area around the 20dp circle; its own clickable
            // sends taps there to onAction instead of onClick.
            Box(
                modifier = Modifier.size(30.dp).clip(RoundedCornerShape(100.dp))
                    .clickable(onClick = onAction),
                contentAlignment = Alignment.Center,
            ) {
                // When not done, the circle has a card fill and a 35%-alpha brand border; when
                // done, both the fill and the border are solid brand.
                Box(
                    modifier = Modifier.size(20.dp)
                        .clip(RoundedCornerShape(100.dp))
                        .background(if (isDone) FsTheme.colors.brand else FsTheme.colors.card)
                        .border(
                            1.5.dp,
                            if (isDone) FsTheme.colors.brand
                            else FsTheme.colors.brand.copy(alpha = 0.35f),
                            RoundedCornerShape(100.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (isDone) {
                        // Only the done state draws this icon, so the undone circle has no content
                        // description.
                        Icon(Icons.Default.Check, contentDescription = "撤销完成",
                            tint = Color.White,
                            modifier = Modifier.size(12.dp))
                    }
                }
            }
        } else {
            // The arrow is decorative, so it has no content description.
            Icon(Icons.Default.KeyboardArrowRight, contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.inkA(0.25f))
        }
    }
}
