/*
 * Three bottom sheets for the order area: a fixed panel of cancel and refund rules, a refund
 * request form, and a delivery sign-off sheet. The refund form is fully controlled. The caller
 * supplies the amount text, the reason and the submitting flag, and every edit and button press
 * goes back through callbacks, so validation and submission live with the caller. The sign-off
 * sheet reads the journey state and JourneyStore to count tasks that are waiting on this order. It
 * then records the signature through JourneyStore.signDelivery, dismisses itself and shows a
 * toast.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsCompactRow
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.data.address.isRxDelivery
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.TaskStatus

/** 取消与退款规则说明。 */
@Composable
fun MeCancelRulesSheet(visible: Boolean, onClose: () -> Unit) {
    // The caller controls visibility alone. Both dismissing the sheet and the Close button go
    // through onClose.
    FsBottomSheet(visible = visible, onDismiss = onClose, title = "取消与退款规则") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
            CardV2 { Text("以下为平台标准规则，具体以服务条款为准：", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.bodySm) }
            CardV2 {
                Text("1. 未启动（进行中不足 1 天）的点数服务：可在服务进度页直接取消，1-3 个工作日内原路退回。", color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                Text("2. 已启动部分次数：未使用次数与权益可退，已使用部分按当日价折算，多退少补。", color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                Text("3. 素材预约已成功提交做片：不退，已用权益将释还。", color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                Text("4. 常规订单（药品/老爸优品）：订单页申请退款，卖家审核 1 个工作日内处理。", color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                Text("5. 安心卡激活后不可退。", color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
            }
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f)).padding(FsTheme.space.md),
            ) {
                Text(
                    "退款不抹除已发生的药品服务事实：批次与复核记录留存，质量事件与退款分别记录。",
                    color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs,
                )
            }
            FsButtonGhost("关闭", onClick = onClose, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** 申请退款 / 工单。 */
@Composable
fun MeRefundSheet(
    target: RefundTarget?,
    amountYuan: String,
    reason: String,
    submitting: Boolean,
    onAmountChange: (String) -> Unit,
    onReasonChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    onClose: () -> Unit,
) {
    // The sheet is visible while target is non-null. Outside dismissal is ignored while
    // submitting, so the sheet stays open during a pending request, but the Cancel button below
    // still calls onCancel.
    FsBottomSheet(
        visible = target != null,
        onDismiss = { if (!submitting) onClose() },
        title = "申请退款",
    ) {
        // This smart-casts target for the content below. If target is null, the body is left
        // empty.
        target ?: return@FsBottomSheet
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
            CardV2 {
                FsCompactRow("商品 / 服务") {
                    Text(target.title, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                }
                FsCompactRow("可退金额") {
                    // The refundable amount is held in fen and formatted for display by fen2yuan.
                    Text(fen2yuan(target.remainingFen), color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                }
            }
            Text("退款金额（元）", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
            // Any text is accepted and passed straight to onAmountChange. Nothing here parses it
            // or compares it with remainingFen.
            OutlinedTextField(
                value = amountYuan, onValueChange = onAmountChange,
                modifier = Modifier.fillMaxWidth(), singleLine = true,
            )
            Text("退款原因（必填）", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
            OutlinedTextField(
                value = reason, onValueChange = onReasonChange, modifier = Modifier.fillMaxWidth(),
                minLines = 2,
            )
            Text("提交后由服务台审批；通过后按原支付渠道退回（当前为本机记录）。审批期间可撤回。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            Text(
                "分摊规则：未启动的服务可全额退；已启动按已交付部分折算。部分退款只处理本服务项对应权益与次数，不改动其他收款主体的服务项；退款成功后未执行任务停止，已完成记录与医疗事实保留。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
            // The button is enabled only when not submitting and the reason has a non-space
            // character. A reason of "  " keeps it disabled. The amount field plays no part in
            // this check.
            FsButtonPrimary(
                text = if (submitting) "提交中…" else "提交退款申请",
                onClick = onSubmit,
                enabled = !submitting && reason.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            )
            FsButtonGhost("取消", onClick = onCancel, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** 确认收货 / 签收。 */
@Composable
fun MeSignSheet(
    order: SubOrder?,
    subjectName: String,
    subjectId: String,
    journey: JourneyState,
    toast: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // With no order the composable emits nothing at all, unlike the refund sheet, which stays
    // composed and hides.
    order ?: return
    val shipTo = order.shipTo
    // The receiver falls back to subjectName when shipTo is null or its receiver is blank.
    val receiverName = shipTo?.receiver?.takeIf { it.isNotBlank() } ?: subjectName
    // Missing proxy data becomes empty strings. A blank proxyName later hides the proxy-sign
    // button.
    val proxyName = shipTo?.proxyName ?: ""
    val proxyRel = shipTo?.proxyRelation ?: ""
    // This flag switches the explanatory text, adds the gold real-name notice, and removes the
    // proxy option.
    val backProduct = isRxDelivery(order.title, order.seller)
    val activeIds = JourneyStore.activeInstances(subjectId).map { it.id }.toSet()
    // The count covers tasks in the subject's active package instances that depend on this order
    // and are neither Done nor Skipped. For example, three dependent tasks with one Done give 2.
    // The count is taken before signing and recomputed on each recomposition.
    val unlockingTasks = journey.tasks.count {
        it.packageInstanceId in activeIds && it.dependsOnSubOrderId == order.id &&
            it.status != TaskStatus.Done && it.status != TaskStatus.Skipped
    }
    // The order of steps is: record the signature, close the sheet, then toast using the count
    // captured in this composition. The toast therefore reports the tasks that signing unlocks.
    fun signAndClose(receiverLabel: String, doneText: String) {
        JourneyStore.signDelivery(order.id, receiverLabel)
        onDismiss()
        toast(if (unlockingTasks > 0) "$doneText，${unlockingTasks} 项任务已解锁" else doneText)
    }
    FsBottomSheet(visible = true, onDismiss = onDismiss, title = "确认收货") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.cardAlt).padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(order.title, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                if (shipTo != null) {
                    // This shows shipTo.receiver as stored, even if blank, while the sign button
                    // uses the fallback name.
                    Text("收货：${shipTo.receiver} · ${shipTo.region} ${shipTo.detail}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
            }
            // There are four variants: prescription-type or not, each with or without a count of
            // unlocked tasks.
            Text(
                if (backProduct) {
                    if (unlockingTasks > 0) "签收后 $unlockingTasks 项依赖该商品的今日任务自动解锁；签收人用于售后与药品服务记录，处方药不支持代收。"
                    else "签收后订单转为已送达；签收人用于售后与药品服务记录，处方药不支持代收。"
                } else {
                    if (unlockingTasks > 0) "签收后 $unlockingTasks 项依赖该商品的今日任务自动解锁；签收人用于售后追溯，代收视同收件人签收。"
                    else "签收后订单转为已送达；签收人用于售后追溯，代收视同收件人签收。"
                },
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
            if (backProduct) {
                val (ink, bg) = fsToneColors(FsTone.Gold)
                Text(
                    "处方药 / 中药饮片按药品经营质量管理规范需本人实名签收，不支持代收；配送与用药指导随药品服务单记录。",
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bg).padding(horizontal = 12.dp, vertical = 8.dp),
                    color = ink, style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                )
            }
            // Self-signing records receiverName, the resolved receiver or subject name, as the
            // signer label.
            FsButtonPrimary(
                "本人签收（$receiverName）",
                onClick = { signAndClose(receiverName, "已签收") },
                modifier = Modifier.fillMaxWidth(),
            )
            // The proxy option appears only when a proxy name exists and the order is not a
            // prescription-type delivery.
            if (proxyName.isNotBlank() && !backProduct) {
                // The recorded label joins the name and the relation. With name X and relation Y
                // it reads "X（Y代收）". An empty relation gives "X（代收）".
                FsButtonGhost(
                    text = "代收人签收（$proxyName · $proxyRel）",
                    onClick = { signAndClose("$proxyName（${proxyRel}代收）", "已由${proxyName}代收") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
