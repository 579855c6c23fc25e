/*
 * Draws three Compose sections for a prescription detail screen: a quantity card with external
 * verification state, a card for a prescription returned by review, and a purchase entry. None of
 * them holds state of its own. Each redraws from its parameters and passes taps back only through
 * the callback lambdas the caller supplies. The purchase entry tests its conditions in a fixed
 * order and returns after the first match, so only one state is drawn per pass. AllocStat and
 * KvRow are private helpers that build the quantity card's tiles and label rows.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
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
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.data.medical.ClinicalRxOrder
import com.vellenex.app.data.mock.ClinicalValidity
import com.vellenex.app.data.mock.PharmacyReviewStatus
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.data.mock.RxAllocation
import com.vellenex.app.data.mock.RxExternalState

/*
 * 处方详情深水区：处方额度（PrescriptionAllocation）分账卡 + 审方退回卡 + 购药入口。
 */

private fun externalStateText(s: RxExternalState) = when (s) {
    // The when has no else branch and is used as a value, so it must be exhaustive. Adding a new
    // RxExternalState constant will stop this from compiling until that constant gets a label.
    RxExternalState.NotApplicable -> "本机构电子处方，不涉及外部消费"
    RxExternalState.Unknown -> "未知（尚未核验）"
    RxExternalState.VerifiedUnused -> "外部核验：未使用"
    RxExternalState.Consumed -> "外部核验：已使用"
}

/**
 * Displays the three quantities and the external state exactly as they arrive in allocation. It
 * does not check whether the values are consistent with each other, and it raises no events.
 */
@Composable
fun RxAllocationCard(allocation: RxAllocation) {
    // clip and border use the same card shape, so the outline follows the rounded corners. padding
    // comes last in the chain, so the content sits inside the border.
    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(8.dp))
                Text("防重复使用 · 处方额度（PrescriptionAllocation）", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.8f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                // Each tile gets weight 1f, so the three split the row width evenly after the sm
                // gaps. For example, a locked value of 2 appears as the brand-coloured number 2
                // above its label.
                AllocStat("可用量", allocation.available, FsTheme.colors.ink, Modifier.weight(1f))
                AllocStat("锁定量", allocation.locked, FsTheme.colors.brand, Modifier.weight(1f))
                AllocStat("已调配量", allocation.dispensed, FsTheme.colors.goldDeep, Modifier.weight(1f))
            }
            KvRow("外部状态", externalStateText(allocation.externalState))
            // A null receipt shows a dash instead of leaving the value column empty.
            KvRow("核验单号", allocation.receipt ?: "—")
            HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.divider)
            // This footnote is fixed text and does not change with the allocation passed in.
            Text("平台锁只保证本平台；外部消费标记需真实来源核验支持。核验未返回结果时进入核查，不按成功处理；取消订单释放未调配锁，退款不自动恢复已调配处方。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

/**
 * Shows the review rejection reason and a resubmit button. It never changes any status itself; the
 * only effect of a tap is calling onResubmit.
 */
@Composable
fun RxReturnedCard(reason: String?, onResubmit: () -> Unit) {
    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.riskSoft)
            .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.risk)
                Spacer(Modifier.width(8.dp))
                Text("审方退回 · 转医师重新确认", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.risk)
            }
            // A null reason still renders an empty Text. That empty Text takes a slot in the
            // spacedBy column, so the gap above the footnote stays.
            Text(reason ?: "", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f))
            Text("药师不能直接覆盖医师签名内容；如确认需调整，由医师重新开具并形成新关联版本。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            // The button only forwards the tap. Any refresh after the physician confirms has to
            // come from the caller supplying new data.
            FsButtonGhost("重新提交入口（等待医师确认后刷新状态）", onResubmit, Modifier.fillMaxWidth())
        }
    }
}

/**
 * The checks run in a fixed order: review and validity, then a positive amount, then not expired,
 * then the existing order. For example, an approved, valid rx with amountFen 0 and expired true
 * shows the pricing-pending card, not the expired card, because the amount check comes first and
 * returns.
 */
@Composable
fun RxPurchaseEntry(rx: Prescription, order: ClinicalRxOrder?, expired: Boolean, onOrder: () -> Unit, onBuy: () -> Unit) {
    // Both conditions are required. Any review status other than Approved, or any validity other
    // than Valid, lands here, and neither callback can be reached.
    if (!(rx.pharmacyReviewStatus == PharmacyReviewStatus.Approved && rx.clinicalValidity == ClinicalValidity.Valid)) {
        Box(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.cardAlt)
                .padding(horizontal = FsTheme.space.md, vertical = 10.dp)
        ) {
            Text("未审方通过前不进入处方药购买流程，本处方暂不出现支付入口。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
        return
    }
    // A zero or negative amount in fen is shown as awaiting pharmacist pricing, and no purchase
    // buttons are drawn.
    if (rx.amountFen <= 0) {
        Box(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.4f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md)
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Info, contentDescription = null, modifier = Modifier.size(20.dp), tint = FsTheme.colors.goldDeep)
                Text("审方已通过 · 待药师核价", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.goldDeep, modifier = Modifier.padding(top = 4.dp))
                Text("金额核定并同步后即可申请购药；无需重复提交资料。核价完成前不生成订单。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))
            }
        }
        return
    }
    // expired is supplied by the caller and is not derived from rx here. It is only consulted once
    // the prescription is approved, valid and priced.
    if (expired) {
        Box(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.4f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md)
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.DateRange, contentDescription = null, modifier = Modifier.size(20.dp), tint = FsTheme.colors.goldDeep)
                Text("已过有效期 · 不可进入购买", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.goldDeep, modifier = Modifier.padding(top = 4.dp))
                Text("超效期处方不能进入处方药购买流程；如需继续用药，请复诊由医师重新开具。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))
            }
        }
        return
    }
    val o = order
    // Any order whose status is not exactly the string "cancelled" counts as active. The
    // comparison is case-sensitive, and while an order is active the purchase buttons stay hidden.
    if (o != null && o.status != "cancelled") {
        Box(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
                    Spacer(Modifier.width(8.dp))
                    // The status shown in the header comes from orderStatusText. The address and
                    // timestamp below it are printed as-is from the order.
                    Text("购药订单 · ${orderStatusText(o.status)}", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand)
                }
                Text("收货地址：${o.addressText}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                // The pharmacy note appears only when it is non-null and contains a non-whitespace
                // character.
                if (!o.note.isNullOrBlank()) {
                    Text("药房备注：${o.note}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
                Text("状态更新：${o.updatedAt} · 药房推进后自动同步", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
        }
    } else {
        // This branch is reached when there is no order or the order is cancelled. The notice is
        // shown only for the cancelled case, so a null order goes straight to the buttons. These
        // elements have no wrapping Column, so their layout depends on the caller's parent.
        if (o?.status == "cancelled") {
            Text("上一笔购药订单已取消，可重新申请。", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
        }
        // onOrder and onBuy run only on their button taps. Nothing is submitted when this
        // composable is composed.
        FsButtonPrimary("申请购药（送药到家）", onOrder, modifier = Modifier.fillMaxWidth())
        FsButtonGhost("先看看药品专区", onBuy, Modifier.fillMaxWidth())
        Text("提交后由合作药房接单、调配与配送；平台不改写处方原文，缺货/剂量疑问退回专业流程。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}

/**
 * The caller's modifier comes first in the chain, so the RowScope weight sizes the tile before
 * clip, background and padding are applied. The label always gets the unit suffix appended.
 */
@Composable
private fun AllocStat(label: String, value: Int, color: Color, modifier: Modifier = Modifier) {
    Box(
        modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.cardAlt).padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("${value}", style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.Bold), color = color)
            Text("${label}（剂）", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

/**
 * The key column is fixed at 64 dp, so values line up across rows. The value takes the remaining
 * width through weight and wraps if it is long.
 */
@Composable
private fun KvRow(k: String, v: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(k, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.width(64.dp))
        Text(v, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f), modifier = Modifier.weight(1f))
    }
}
