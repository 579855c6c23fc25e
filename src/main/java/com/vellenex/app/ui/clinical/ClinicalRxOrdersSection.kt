/*
 * Renders a prescription's pharmacy orders as a card and adds a static card that points to
 * clinics. ClinicalRxOrdersSection counts the orders that are not yet finished to set the header
 * chip. It then draws one rounded block per order. Each block's status chip takes its text from
 * orderStatusText and its tone from orderTone, both keyed on the same raw status string.
 * ClinicalRxSourceSection keeps no state and passes a route string to its caller through
 * onNavigate.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.medical.ClinicalRxOrder

@Composable
fun ClinicalRxOrdersSection(orders: List<ClinicalRxOrder>) {
    // An empty list renders nothing at all, not even the card title.
    if (orders.isEmpty()) return
    // Every status other than the two terminal ones counts as in progress, unknown strings
    // included; for example, submitted, shipped and completed give 2, so the chip reads "2 单进行中"
    // in Gold.
    val unfinished = orders.count { it.status != "completed" && it.status != "cancelled" }
    FsSectionCard(
        title = "购药订单",
        subtitle = {
            FsStatusChip(
                text = if (unfinished > 0) "$unfinished 单进行中" else "均已结束",
                tone = if (unfinished > 0) FsTone.Gold else FsTone.Neutral,
            )
        },
        content = {
            orders.forEach { order ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.cardAlt)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // weight(1f) on the id lets it take the leftover width, which pins the status
                    // chip to the right edge.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = order.prescriptionId,
                            color = FsTheme.colors.inkA(0.8f),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            modifier = Modifier.weight(1f),
                        )
                        // An unrecognised status shows its raw text here and falls to the Gold
                        // tone, the same tone the header uses for in-progress orders.
                        FsStatusChip(text = orderStatusText(order.status), tone = orderTone(order.status))
                    }
                    Text(
                        text = "收货地址：${order.addressText}",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                    // The note line is left out when the note is null, empty or only whitespace.
                    if (!order.note.isNullOrBlank()) {
                        Text(
                            text = "药房备注：${order.note}",
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                    // updatedAt is shown through its plain string form, with no formatting applied
                    // here.
                    Text(
                        text = "更新：${order.updatedAt}",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            Text(
                text = "订单由合作药房接单、调配与发货；状态更新后自动同步，无需重复申请。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    )
}

/**
 * The caller does the navigation; clicking the chip only passes the route "app/clinics".
 */
@Composable
fun ClinicalRxSourceSection(onNavigate: (String) -> Unit) {
    FsSectionCard(
        title = "诊所处方来源",
        subtitle = {
            FsChip(
                text = "查看中医诊所",
                tone = FsTone.Jade,
                onClick = { onNavigate("app/clinics") },
                selected = true,
            )
        },
        content = {
            Text(
                text = "诊所码接口在接入前，处方多由中医诊所签发后用于购药。诊所码落地后在此处展示与转跳。对接前后的初诊/二诊/药方/复诊时间由中医诊所维护。",
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.body,
            )
            Text(
                text = "中央 API 对接完毕前，孕期不建议复诊；重大事项、紧急会诊等均在诊所码中展示，避免与旧信息混淆。",
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.body,
            )
        },
    )
}

// Unknown statuses are shown as-is.
fun orderStatusText(status: String): String = when (status) {
    "completed" -> "已完成"
    "dispensing" -> "药房调配中"
    "submitted" -> "已提交 · 待接单"
    "cancelled" -> "已取消"
    "shipped" -> "已发出"
    else -> status
}

/**
 * submitted, dispensing and any other unlisted status share Gold, so they look the same as pending
 * orders.
 */
fun orderTone(status: String): FsTone = when (status) {
    "shipped" -> FsTone.Info
    "cancelled" -> FsTone.Risk
    "completed" -> FsTone.Jade
    else -> FsTone.Gold
}
