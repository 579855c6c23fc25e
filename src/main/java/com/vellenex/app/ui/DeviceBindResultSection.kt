/*
 * Jetpack Compose pieces for the device-binding screen: a list of the user's owned devices, a
 * next-step button, a disconnected-device warning, and two bottom sheets that walk through
 * unbinding and transferring a device. Every composable is stateless and hoists its state: it
 * reads the state it is given and reports user actions through callbacks, and the caller supplies
 * the updated state. Each sheet is shown only while its state object is non-null, and its content
 * is chosen by that state's step. So the caller must move the state from step to step, and set it
 * to null to close the sheet.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord

/**
 * Its body is Unit, so it emits no UI, and both parameters go unused whatever is passed.
 */
@Composable
fun DeviceBindDisconnectedDemoSection(reconnecting: Boolean, onReconnect: () -> Unit) = Unit

/**
 * The ColumnScope receiver means it can be called only inside a Column, so its two rows and the
 * button become direct children of the caller's column. Device details come from DISCONNECTED_DEMO
 * rather than from a parameter.
 */
@Composable
private fun ColumnScope.DeviceBindDisconnectedSection(reconnecting: Boolean, onReconnect: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.goldSoft)
                .clickable(enabled = false) {},
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Warning, null, Modifier.size(20.dp), tint = FsTheme.colors.goldDeep)
        }
        Spacer(Modifier.width(8.dp))
        // The weight of 1f lets the text column take all the width left after the icon box, the
        // spacer and the status chip, which keeps the chip pinned to the end of the row.
        Column(Modifier.weight(1f)) {
            Text(DISCONNECTED_DEMO.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
            // The fields are joined with " · " separators, so a battery value of 62 renders its
            // last segment as "电量 62%".
            Text(
                DISCONNECTED_DEMO.vendor + " · " + DISCONNECTED_DEMO.model + " · 电量 " + DISCONNECTED_DEMO.battery + "%",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
        FsStatusChip("断连", FsTone.Gold)
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.goldDeep.copy(alpha = 0.22f), RoundedCornerShape(FsTheme.shape.chip))
            .padding(horizontal = 12.dp, vertical = FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Default.DateRange, null, Modifier.size(12.dp).padding(top = 2.dp), tint = FsTheme.colors.goldDeep)
        // The notice gives the hours since the last sync and says that only the last valid time is
        // shown and missing data is not made up. It also says that self-reported tasks still count
        // while disconnected, and that only measured records sync after reconnecting.
        Text(
            "最后同步 " + DISCONNECTED_DEMO.lastSyncHoursAgo + " 小时前（最后有效时间展示，不补造缺失数据）。断连期间今日自报任务仍可继续并计入完成，恢复连接后仅同步实测记录。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.goldDeep,
            modifier = Modifier.weight(1f),
        )
    }
    // Only the label changes with reconnecting; no enabled flag is passed here, so onReconnect is
    // still handed to the button during a reconnect.
    FsButtonGhost(if (reconnecting) "重连中…" else "重新连接", onReconnect, Modifier.fillMaxWidth())
}

@Composable
fun DeviceBindNextStepSection(onOpenTrends: () -> Unit) {
    FsButtonPrimary("查看我的状态趋势  ›", onOpenTrends, modifier = Modifier.fillMaxWidth())
}

@Composable
fun DeviceBindOwnershipSection(
    devices: List<DeviceRecord>,
    onUnbindTarget: (DeviceRecord) -> Unit,
    onTransferTarget: (DeviceRecord) -> Unit,
) {
    // Only BOUND and DISCONNECTED devices count as owned, so devices in any other BindState get no
    // unbind or transfer row.
    val owned = devices.filter { it.state == BindState.BOUND || it.state == BindState.DISCONNECTED }
    // When nothing is owned, the composable returns early and the whole section card is omitted
    // rather than shown empty.
    if (owned.isEmpty()) return
    FsSectionCard("设备归属") {
        owned.forEach { device ->
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(device.name, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                    // The caption states that a transfer is a single step, so the Transfer button
                    // is offered beside Unbind rather than only after it.
                    Text(device.mac + " · 一步式转赠，无需先解绑", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
                // Each button closes over its own device, so the callbacks tell the caller which
                // record was tapped.
                FsButtonGhost("解绑", { onUnbindTarget(device) })
                FsButtonGhost("转赠", { onTransferTarget(device) })
            }
        }
    }
}

@Composable
fun DeviceBindUnbindDemoSheet(
    state: UnbindState?,
    onClose: () -> Unit,
    onClean: (UnbindState) -> Unit,
    onDone: (UnbindState) -> Unit,
) {
    // Visibility and title both come from whether state is null. The title is "解绑 " plus the
    // device name, and is null when the sheet is hidden.
    FsBottomSheet(state != null, onClose, if (state != null) "解绑 " + state.name else null) {
        // Each step branch repeats the state != null check so Kotlin can smart-cast state inside
        // it; at most one branch matches for a given step.
        if (state != null && state.step == UnbindStep.Confirm) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                BulletRow(Icons.Default.Delete, "解绑后将清理本机本机暂存的未同步数据与配对信息。")
                BulletRow(Icons.Default.DateRange, "历史记录按绑定区间（自 ${state.boundSince}）保留归属，可追溯、不丢失。")
                BulletRow(Icons.Default.Lock, "无法判断归属的记录将隔离，而不是直接归给新的佩戴者。")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                FsButtonGhost("取消", onClose, Modifier.weight(1f))
                // The weights 1f and 2f make the confirm button twice as wide as Cancel. onClean
                // gets the current state, and the caller is expected to move it to the Cleaning
                // step.
                FsButtonPrimary("确认解绑", { onClean(state) }, modifier = Modifier.weight(2f))
            }
        }
        // The Cleaning step has no buttons, so the sheet leaves this step only when the caller
        // replaces the state, or when the sheet's own onClose fires.
        if (state != null && state.step == UnbindStep.Cleaning) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = FsTheme.space.xl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
            ) {
                Icon(Icons.Default.Delete, null, Modifier.size(28.dp), tint = FsTheme.colors.brand)
                Text("正在清理本地本机暂存…", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
        }
        if (state != null && state.step == UnbindStep.Done) {
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
                Text("解绑完成", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand)
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("· 本地本机暂存已清理，设备进入「已解绑」状态；", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Text("· 历史记录按绑定区间（自 ${state.boundSince}）保留归属，可追溯；", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Text("· 无法判断归属的记录已隔离；如需转赠，新佩戴者绑定后从新的绑定区间开始累计。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
            // Unlike the donate sheet's final button, this one reports onDone with the state
            // instead of just closing.
            FsButtonPrimary("完成", { onDone(state) }, modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
fun DeviceBindDonateDemoSheet(
    state: DonateState?,
    profile: SubjectProfile?,
    transferName: String,
    onClose: () -> Unit,
    onDonateChange: (DonateState) -> Unit,
    onConfirm: (DonateState) -> Unit,
) {
    // Same visibility rule as the unbind sheet: non-null state shows it, with a title of "转赠 "
    // plus the device name.
    FsBottomSheet(state != null, onClose, if (state != null) "转赠 " + state.name else null) {
        if (state != null && state.step == DonateStep.Choose) {
            Text("选择接收主体；确认后原绑定即刻失效、新绑定同时建立，历史 observation 归属不变。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            // With no profile there is no recipient to pick, so recipientId stays unchanged and
            // the single candidate row is skipped.
            if (profile != null) {
                // The row counts as selected when the state's recipientId matches this profile's
                // id; selection changes the background, border and trailing check icon.
                val sel = state.recipientId == profile.id
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(if (sel) FsTheme.colors.brandSoft else FsTheme.colors.card)
                        .border(1.dp, if (sel) FsTheme.colors.brand else FsTheme.colors.inkA(0.1f), RoundedCornerShape(FsTheme.shape.card))
                        .clickable { onDonateChange(state.copy(recipientId = profile.id)) }
                        .padding(horizontal = FsTheme.space.md, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Box(
                        Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(FsTheme.colors.brandSoft),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The avatar shows the first character of the name; an empty name yields
                        // an empty string, so the circle is blank.
                        Text(profile.name.take(1), style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand)
                    }
                    Column(Modifier.weight(1f)) {
                        Text(profile.name, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                        Text("家庭成员 · ${profile.age} 岁", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                    }
                    if (sel) {
                        Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                FsButtonGhost("取消", onClose, Modifier.weight(1f))
                // Next changes only the step to Confirm and keeps recipientId. Its third argument
                // is whether a recipient has been chosen.
                FsButtonPrimary("下一步", { onDonateChange(state.copy(step = DonateStep.Confirm)) }, state.recipientId != null, Modifier.weight(2f))
            }
        }
        if (state != null && state.step == DonateStep.Confirm) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The recipient name comes from transferName, not from profile or recipientId, so
                // the caller must keep it consistent with the chosen recipient.
                Text("· 接收主体：$transferName（家庭成员）", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Text("· 确认后原绑定立即失效，新绑定同时建立（同一时刻仅一个有效归属）。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Text("· 历史 observation 归属不变，仍按原绑定区间保留并可追溯。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Text("· 无法判断归属的记录将隔离，不直接归给新的佩戴者。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                // Back returns to Choose through a copy that keeps recipientId, so the earlier
                // choice is still highlighted.
                FsButtonGhost("返回", { onDonateChange(state.copy(step = DonateStep.Choose)) }, Modifier.weight(1f))
                // onConfirm receives the state unchanged; this sheet never sets the Done step
                // itself, so the caller performs the transfer and then advances the step.
                FsButtonPrimary("确认转赠", { onConfirm(state) }, modifier = Modifier.weight(2f))
            }
        }
        if (state != null && state.step == DonateStep.Done) {
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
                Text("转赠完成", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand)
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("· 原绑定已即刻失效，$transferName 的新绑定已建立；", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Text("· 历史 observation 归属不变，按原绑定区间保留、可追溯；", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Text("· 接收主体需完成设备采集授权确认后方可继续采集。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
            // Finishing only calls onClose, so closing the sheet and clearing the state are left
            // to the caller.
            FsButtonPrimary("完成", onClose, modifier = Modifier.fillMaxWidth())
        }
    }
}
