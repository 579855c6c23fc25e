/*
 * Renders a "service progress" card with up to two tappable rows. The first row summarizes the
 * journey case or package instance. The second shows the first sub-order that is not yet
 * activated. Every row and the header link route through onNavigate with a route string. A local
 * counter records how many rows were emitted, so the empty-state text appears only when neither
 * row renders.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.data.journey.JourneyCase
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.SubOrder

@Composable
fun ServiceHubFulfillmentSection(
    instance: PackageInstance?,
    jc: JourneyCase?,
    subOrders: List<SubOrder>,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(
        title = "服务进度",
        headerAction = {
            Row(
                modifier = Modifier.clickable { onNavigate("app/orders") },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("订单", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                Icon(Icons.Default.KeyboardArrowRight, null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand.copy(alpha = 0.4f))
            }
        },
    ) {
        // Plain local counter, so it is recomputed on every recomposition rather than remembered.
        var shown = 0
        if (instance != null || jc != null) {
            // Prefers a non-blank journey stage, then the instance's package name, else "". A
            // blank result drops the " · " suffix from the title; for example, a blank stage with
            // package name P gives "服务过程 · P".
            val packageName = jc?.stage?.takeIf { it.isNotBlank() } ?: instance?.packageName ?: ""
            // Subtitle fallback order: non-blank waiting text, then non-blank nextAction, then
            // "pathwayName · reviewCadence" when an instance exists, else empty.
            val waiting = jc?.waiting?.takeIf { it.isNotBlank() }
                ?: jc?.nextAction?.takeIf { it.isNotBlank() }
                ?: instance?.let { "${it.pathwayName} · ${it.reviewCadence}" }
                ?: ""
            FsListRow(
                title = if (packageName.isBlank()) "服务过程" else "服务过程 · $packageName",
                subtitle = waiting,
                leading = {
                    Text("服务", fontSize = 14.sp, color = FsTheme.colors.brand, style = FsTheme.type.caption)
                },
                showChevron = true,
                showDivider = true,
                onClick = { onNavigate("app/journey-live") },
            )
            shown += 1
        }

        // First order that is not yet activated
        val nextOrder = subOrders.firstOrNull { it.fulfillmentStatus != FulfillmentStatus.Activated }
        // With the journey row counted, shown is at most 1 here, so the order row appears whenever
        // a non-activated sub-order exists.
        if (nextOrder != null && shown < 2) {
            val order = nextOrder
            // Pending splits on payment: Unpaid reads as awaiting payment, and any other payment
            // status reads as awaiting service. Unknown embeds the raw status string so unmapped
            // values stay visible.
            val status = when (order.fulfillmentStatus) {
                FulfillmentStatus.Shipped -> "已发货 · 待到货"
                FulfillmentStatus.Delivered -> "已送达 · 待激活"
                FulfillmentStatus.Pending -> if (order.paymentStatus == PaymentStatus.Unpaid) "待付款" else "待服务"
                FulfillmentStatus.Activated -> "已激活"
                FulfillmentStatus.Unknown -> "状态待确认（${order.fulfillmentStatusRaw}）"
            }
            // Chip label and tone follow the same cases. Gold marks shipped, delivered and
            // paid-pending orders, neutral marks unpaid or unknown ones, and jade marks activated
            // ones.
            val (label, tone) = when (order.fulfillmentStatus) {
                FulfillmentStatus.Shipped -> "待收货" to FsTone.Gold
                FulfillmentStatus.Delivered -> "待激活" to FsTone.Gold
                FulfillmentStatus.Pending -> if (order.paymentStatus == PaymentStatus.Unpaid) "待付款" to FsTone.Neutral else "待服务" to FsTone.Gold
                FulfillmentStatus.Activated -> "已激活" to FsTone.Jade
                FulfillmentStatus.Unknown -> "待确认" to FsTone.Neutral
            }
            // For example, a Delivered order from seller S gets the subtitle "已送达 · 待激活 · 收款主体 S".
            FsListRow(
                title = order.title,
                subtitle = "$status · 收款主体 ${order.seller}",
                trailing = { FsStatusChip(label, tone) },
                showDivider = true,
                onClick = { onNavigate("app/orders") },
            )
            shown += 1
        }

        // Reached only when there is no instance, no journey case, and no non-activated sub-order,
        // which includes an empty list.
        if (shown == 0) {
            Text(
                text = "暂无进行中的服务事项",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(vertical = FsTheme.space.xs),
            )
        }
    }
}
