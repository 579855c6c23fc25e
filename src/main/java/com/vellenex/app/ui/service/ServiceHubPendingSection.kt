/*
 * Renders the pending-items card for the service hub. The card header always links to
 * "app/orders". An empty list shows a hint and a button to "app/booking". Otherwise at most three
 * rows are drawn, each handing its order id and focus callback over before navigating, plus a
 * count of any rows left out.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.ui.me.MeOrderFocus

/** Pending items card: shows up to three rows and links to the order list. */
@Composable
fun ServiceHubPendingSection(
    pendingRows: List<HubPending>,
    onNavigate: (String) -> Unit,
) {
    // The header action is shown whether or not there are rows, and always navigates to
    // "app/orders".
    FsSectionCard(
        title = "待处理",
        action = {
            Row(
                Modifier.clickable { onNavigate("app/orders") },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "订单",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.brand,
                )
                // A null content description marks the arrow as decorative, so accessibility
                // services skip it and rely on the text beside it.
                Icon(
                    Icons.Default.KeyboardArrowRight,
                    null,
                    modifier = Modifier.size(12.dp),
                    tint = FsTheme.colors.brand.copy(alpha = 0.4f),
                )
            }
        },
    ) {
        // Empty state: there are no rows to list, so the card offers a route to booking instead.
        if (pendingRows.isEmpty()) {
            Text(
                "暂无待付款、待收货或权益提醒。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            Spacer(Modifier.height(FsTheme.space.sm))
            FsButtonGhost(
                label = "去预约或查看可购服务",
                onClick = { onNavigate("app/booking") },
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            // Only the first three entries, in list order, are shown. A click first offers a
            // non-null orderId to MeOrderFocus, then runs the row's focus callback if present, and
            // navigates to row.route last.
            pendingRows.take(3).forEach { row ->
                FsListRow(
                    title = row.title,
                    sub = row.sub,
                    chevron = true,
                    onClick = {
                        row.orderId?.let { MeOrderFocus.offer(it) }
                        row.focus?.invoke()
                        onNavigate(row.route)
                    },
                )
            }
            // Rows beyond the first three are counted, not listed. For example, with 5 rows, 3 are
            // drawn and the note reports 5 - 3 = 2 more.
            if (pendingRows.size > 3) {
                Text(
                    "另有 ${pendingRows.size - 3} 项待处理，点右上「全部」查看",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        }
    }
}
