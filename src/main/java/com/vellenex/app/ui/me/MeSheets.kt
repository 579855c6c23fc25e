/*
 * Composables for bottom sheets on the "Me" page: a selectable option row and a sheet that shows
 * the rules archived with a purchased entitlement. The archive sheet hands FsBottomSheet the check
 * entitlement != null along with onClose, and draws content only when an entitlement is present.
 * That content lists the entitlement's fields, a record date taken from createdAtMillis, a fixed
 * set of rule texts and a close button.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsCompactRow
import com.vellenex.app.data.model.Entitlement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** “我的”页的零散弹层。 */

/** 弹层里的单选项行。 */
@Composable
fun SheetOptionRow(text: String, selected: Boolean, onClick: () -> Unit) {
    // Clip, background and border all use the card shape, so the highlight fill and the outline
    // share the same rounded corners. Because clickable comes before padding, taps anywhere in the
    // padded area count.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
            .background(if (selected) FsTheme.colors.brandSoft else FsTheme.colors.card)
            .border(
                1.dp,
                if (selected) FsTheme.colors.brand.copy(alpha = 0.4f) else FsTheme.colors.hairline,
                RoundedCornerShape(FsTheme.shape.card),
            )
            .clickable { onClick() }
            .padding(horizontal = FsTheme.space.md, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Row measures the unweighted 16dp icon first, so weight(1f) gives the label the remaining
        // width and keeps the check icon at the right end.
        Text(text, style = FsTheme.type.bodySm, color = FsTheme.colors.ink, modifier = Modifier.weight(1f))
        // The icon has a null content description, so the selected state is shown only visually.
        if (selected) Icon(Icons.Default.CheckCircle, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
    }
}

/**
 * 套餐存档详情：展示购买时披露的权益规则，用 createdAtMillis 标注记录日期。
 */
@Composable
fun MeDisclosureArchiveSheet(entitlement: Entitlement?, onClose: () -> Unit) {
    FsBottomSheet(entitlement != null, onClose, title = "购买时披露的权益规则（存档）") {
        // With a null entitlement, nothing is placed inside the sheet.
        entitlement?.let { ent ->
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm), horizontalAlignment = Alignment.Start) {
                CardV2 {
                    Text(ent.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                    FsCompactRow("关联子订单") { subOrderLink() }
                    FsCompactRow("提供方") { Text(ent.provider, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f)) }
                    FsCompactRow("有效期至") { Text(ent.validUntil, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f)) }
                    // A positive total shows counted usage: used 3 and total 10 give "3/10 次". A
                    // total of 0 or below shows the on-demand label instead.
                    FsCompactRow("用量") { Text(if (ent.total > 0) "${ent.used}/${ent.total} 次" else "按需", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f)) }
                }
                // A createdAtMillis of 0 or below counts as unknown. It leaves created empty, so
                // the next text drops its date clause. Otherwise the date is formatted as
                // yyyy-MM-dd in the default time zone, and a new formatter is built on every
                // recomposition.
                val created = if (ent.createdAtMillis > 0) SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(ent.createdAtMillis)) else ""
                Text(
                    "以下规则随本单权益一并存档${if (created.isNotEmpty()) "（记录于 $created）" else ""}；后续条款更新不追溯改变本单权益。",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
                )
                // The rule texts are fixed strings, not values read from the entitlement. Each
                // pair is split into a label k and a text v.
                listOf(
                    "开始条件" to "支付完成且首笔服务或设备交付后开始计时；等待审核、设备、排班期间暂停消耗，不计入已使用次数。",
                    "暂停与顺延" to "主动暂停需提前 24 小时申请，暂停期不计入有效期，单次不超过 30 天。",
                    "到期与未使用" to "到期未使用的次数不自动折现；可在到期前申请一次延期评估，按实际服务能力答复。",
                    "退款规则" to "服务未启动可退，已启动按已交付部分折算；退款不撤销已发生的医疗事实。",
                ).forEach { (k, v) ->
                    Row(verticalAlignment = Alignment.Top) {
                        // The fixed 76dp label width lines every rule text up on one left edge.
                        // Top alignment keeps each label level with the first line of a wrapped
                        // rule.
                        Text(k, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.45f), modifier = Modifier.width(76.dp))
                        Text(v, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f), modifier = Modifier.weight(1f))
                    }
                }
                Text("来自套餐权益记录，可按购买时间追溯", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                // The button calls the same onClose that the sheet itself receives.
                FsButtonGhost("关闭", onClose, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

// The sub-order row's value stands as a compiled singleton in ComposableSingletonsMeSheets.
private val subOrderLink = ComposableSingletonsMeSheets.lambda1889417195
