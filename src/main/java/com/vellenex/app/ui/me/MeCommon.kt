/*
 * Shared pieces for the Me screens: lookup maps that turn payment, fulfillment, refund and
 * entitlement states into a Chinese label paired with an FsTone, small formatting helpers, and
 * composables styled from FsTheme. Callers look a status up in a map and pass its label and tone
 * to their own views. A status with no key in a map gives null from get, so callers must handle
 * that case. The composables keep no state of their own: clickable ones only call back, and the
 * caller has to supply the new value on the next composition.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus

// Me 模块共用小件（卡片/进度条/开关/按钮/行/状态映射/手机号掩码）。

const val entRuleNote = "权益开始条件、暂停与退款规则以购买时披露为准：服务未启动可退，已启动按已交付部分折算；等待审核/设备/排班期间权益暂停消耗，不计入已使用次数。"
/**
 * Each value is a Pair of display label and tone; the tone decides the color when rendered, and
 * both Unpaid and Refunded share the Neutral tone.
 */
val payMap = mapOf(PaymentStatus.Unpaid to ("待付款" to FsTone.Neutral), PaymentStatus.Paid to ("已付款" to FsTone.Jade), PaymentStatus.Refunding to ("退款中" to FsTone.Gold), PaymentStatus.Refunded to ("已退款" to FsTone.Neutral))
val fulfillMap = mapOf(FulfillmentStatus.Pending to ("待服务" to FsTone.Neutral), FulfillmentStatus.Shipped to ("已发货" to FsTone.Info), FulfillmentStatus.Delivered to ("已送达" to FsTone.Jade), FulfillmentStatus.Activated to ("已激活" to FsTone.Jade))
/**
 * RefundStatus.Done and PaymentStatus.Refunded map to the same label "已退款", so the text alone does
 * not show which map a badge came from.
 */
val refundMap = mapOf(RefundStatus.None to ("无退款" to FsTone.Neutral), RefundStatus.Applied to ("退款申请中" to FsTone.Gold), RefundStatus.Partial to ("部分退款" to FsTone.Gold), RefundStatus.Done to ("已退款" to FsTone.Neutral))
/**
 * Waiting states that need user action or hardware (PendingInfo, PendingDevice) use Gold, while
 * PendingReview and PendingSchedule use Info.
 */
val entMap = mapOf(EntitlementActivation.Claimed to ("待认领" to FsTone.Neutral), EntitlementActivation.PendingInfo to ("待资料" to FsTone.Gold), EntitlementActivation.PendingReview to ("待审核" to FsTone.Info), EntitlementActivation.PendingDevice to ("待设备" to FsTone.Gold), EntitlementActivation.PendingSchedule to ("待排班" to FsTone.Info), EntitlementActivation.Active to ("进行中" to FsTone.Jade), EntitlementActivation.Paused to ("已暂停" to FsTone.Gold))
/**
 * Keyed by entitlement id string; an id not listed here returns null, so callers need a fallback
 * for unknown ids.
 */
val entSource = mapOf("en-01" to "so-1001 睡眠标准组合 · 五法任务包（8周）", "en-02" to "so-1001 睡眠标准组合 · 五法任务包（8周）", "en-03" to "so-1001 睡眠标准组合 · 五法任务包（8周）", "en-04" to "so-1004 睡眠标准组合 · 组合订单", "en-05" to "so-1004 睡眠标准组合 · 组合订单", "en-06" to "rx-2041 处方服务项（审方后）", "en-07" to "so-1001 睡眠标准组合 · 五法任务包（8周）")
/**
 * Converts fen to yuan and drops ".0" for whole amounts: 2000 gives 20.0, then "¥20"; 1990 gives
 * 19.9, then "¥19.9"; 5 gives "¥0.05".
 */
fun fen2yuan(fen: Int): String { val y = fen / 100.0; return "¥" + if (y % 1.0 == 0.0) y.toInt().toString() else y.toString() }
/**
 * Saturation and lightness are fixed, so only the hue varies between avatars; Compose's Color.hsl
 * requires the hue to be within 0 to 360 degrees.
 */
fun avatarColor(hue: Int) = Color.hsl(hue.toFloat(), 0.42f, 0.38f)

/**
 * Card container that clips, fills and borders with the same card radius so the border follows the
 * clipped corners; children are spaced by the xs gap.
 */
@Composable
fun CardV2(content: @Composable ColumnScope.() -> Unit) = Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).padding(FsTheme.space.md), verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs), content = content)

@Composable
fun ProgressBar(progress: Float, tone: FsTone = FsTone.Neutral, modifier: Modifier = Modifier) {
    // Only the first component of the tone's color set is taken, and it becomes the fill color.
    val (bar) = fsToneColors(tone)
    // The track sets only its height, so its width comes from the caller's modifier; the fill is
    // that fraction of the width after clamping, e.g. 1.4 draws full and -0.2 draws nothing.
    Box(modifier.height(6.dp).clip(CircleShape).background(FsTheme.colors.controlBg)) { Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(6.dp).clip(CircleShape).background(bar)) }
}

// 左标签 · 文字 · 状态图标 行
@Composable
fun SecurityCheckRow(label: String, value: String, ok: Boolean) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.width(76.dp), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // A failed check turns the value text gold so it matches the warning icon.
        Text(value, Modifier.weight(1f), color = if (ok) FsTheme.colors.inkA(0.8f) else FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
        Icon(if (ok) Icons.Filled.CheckCircle else Icons.Filled.Warning, null, Modifier.size(16.dp), tint = if (ok) FsTheme.colors.brand else FsTheme.colors.goldDeep)
    }
}

// 开关（40x24 轨道 + 20dp 滑块），外层 48x44 为点击区
@Composable
fun MeSwitch(checked: Boolean, onToggle: () -> Unit) {
    // Clicking only invokes onToggle; the switch moves only when the caller passes a changed
    // checked value.
    Box(Modifier.width(48.dp).height(44.dp).clickable(onClick = onToggle), contentAlignment = Alignment.Center) {
        Box(Modifier.width(40.dp).height(24.dp).clip(CircleShape).background(if (checked) FsTheme.colors.brand else FsTheme.colors.inkA(0.15f))) {
            // 2dp padding plus the 20dp size makes the thumb exactly fill the 24dp track height,
            // and aligning to CenterEnd or CenterStart slides it to the on or off side.
            Box(Modifier.align(if (checked) Alignment.CenterEnd else Alignment.CenterStart).padding(2.dp).size(20.dp).clip(CircleShape).background(FsTheme.colors.card))
        }
    }
}

// 11 位手机号 → 前 3 + **** + 后 4，其余原样返回
fun maskPhone(phone: String): String = if (phone.length == 11) phone.substring(0, 3) + "****" + phone.substring(7) else phone

// 风险色 Pill：ghost/primary 两态（同色系不同深浅），形态统一圆角 pill。
@Composable
fun RiskGhostButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Modifier order matters: clickable comes after clip, so the ripple stays inside the pill, and
    // padding comes after clickable, so the padded area is also tappable.
    Box(modifier.clip(CircleShape).background(FsTheme.colors.riskSoft.copy(alpha = 0.6f)).border(1.dp, FsTheme.colors.risk.copy(alpha = 0.3f), CircleShape).clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
        Text(text, color = FsTheme.colors.risk, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
    }
}

@Composable
fun RiskPrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Filled variant of the risk pill with the same padding as RiskGhostButton, so both buttons
    // keep the same size when placed side by side.
    Box(modifier.clip(CircleShape).background(FsTheme.colors.risk).clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
        Text(text, color = Color.White, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
    }
}

// 设置行：左 icon · 标题+副标题 · 右操作区
@Composable
fun SettingRow(icon: ImageVector, title: String, sub: String, right: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
        Spacer(Modifier.width(FsTheme.space.sm))
        // The weighted column takes the remaining width, so long titles wrap or squeeze here
        // rather than pushing the right slot off screen.
        Column(Modifier.weight(1f)) { Text(title, color = FsTheme.colors.ink, style = FsTheme.type.bodySm); Text(sub, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }
        // The right slot is measured at its natural width after the weighted column.
        right()
    }
}

// 12dp 图标 + 标题的分区标签
@Composable
fun SectionDividerLabel(icon: ImageVector, label: String) {
    // The top padding separates each label from the content above it.
    Row(Modifier.fillMaxWidth().padding(top = FsTheme.space.md), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(12.dp), tint = FsTheme.colors.inkA(0.65f))
        Spacer(Modifier.width(8.dp))
        Text(label, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
    }
}

// 快捷入口卡：icon + label 竖排
@Composable
fun MeQuickEntry(icon: ImageVector, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Uses the same card shape, background and border as CardV2, but the whole tile is clickable;
    // the caller's modifier usually sets the width.
    Column(modifier.clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).clickable(onClick = onClick).padding(vertical = FsTheme.space.md), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Icon(icon, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
        // maxLines = 1 keeps all tiles the same height when their labels differ in length.
        Text(label, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, maxLines = 1)
    }
}

// 统计卡：白 0.1 底 · 小字 label + 大号 value
@Composable
fun MeHeroStat(label: String, value: String, modifier: Modifier = Modifier) {
    // Uses translucent white instead of theme colors, so it expects a dark or colored backdrop
    // behind it.
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(Color.White.copy(alpha = 0.1f)).border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp)).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(label, color = Color.White.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
        Text(value, modifier = Modifier.padding(top = 2.dp), color = Color.White, style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold))
    }
}
