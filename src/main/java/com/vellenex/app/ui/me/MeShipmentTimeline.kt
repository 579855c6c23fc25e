/*
 * Draws a four-step delivery progress row inside a bordered card, with one caption line below it.
 * The status becomes a count of completed steps. That one count sets every dot, label and
 * connector colour, so completed steps always run without gaps from the left. The caption depends
 * only on signedAt and signedBy, not on the status, and a blank signedBy falls back to a fixed
 * default name.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.model.FulfillmentStatus

/**
 * 履约状态时间轴：出库 → 运输中 → 派送 → 签收。
 *
 * 仅凭 [FulfillmentStatus] 推进节点；签收信息只在 signedAt 非空时展示。
 */
@Composable
fun ShipmentTimeline(status: FulfillmentStatus, signedAt: String, signedBy: String) {
    val steps = listOf("出库", "运输中", "派送", "签收")
    // 已完成节点数
    val done = when (status) {
        // Shipped maps to 2, so the first two steps show as done. Any status not listed here falls
        // to 1, which marks only the first step.
        FulfillmentStatus.Shipped -> 2
        FulfillmentStatus.Delivered, FulfillmentStatus.Activated -> 4
        else -> 1
    }
    // The card is clipped and bordered with the same rounded shape, so the border follows the
    // clipped corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Step i counts as done when i < done. With done = 2, indices 0 and 1 are done and
            // indices 2 and 3 are not.
            steps.forEachIndexed { i, label ->
                val isDone = i < done
                // 节点圆点与标签
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(if (isDone) FsTheme.colors.brand else FsTheme.colors.inkA(0.08f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The icon's null content description means no text is provided for
                        // accessibility services.
                        if (isDone) Icon(Icons.Default.Check, null, Modifier.size(12.dp), tint = FsTheme.colors.card)
                    }
                    Text(
                        label,
                        style = FsTheme.type.captionXs,
                        color = if (isDone) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
                // 连接线（最后一段不画）
                if (i < steps.lastIndex) {
                    // A connector is coloured only when both its ends are done, i < done - 1. With
                    // done = 2 only the first segment is brand-coloured, and with done = 4 all
                    // three are. A weight of 0.4 against each step's 1 splits the row 4 : 1.2.
                    Box(
                        Modifier
                            .weight(0.4f)
                            .height(1.dp)
                            .background(if (i < done - 1) FsTheme.colors.brand else FsTheme.colors.hairline),
                    )
                }
            }
        }
        // 签收信息（signedAt 非空时展示；否则提示运单回填）
        Text(
            if (signedAt.isNotBlank())
                "已签收：${signedAt} · ${signedBy.ifBlank { "本人" }}"
            else
                "物流单号与派送信息待承运商回填；节点只按真实服务状态推进，不伪造轨迹。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
