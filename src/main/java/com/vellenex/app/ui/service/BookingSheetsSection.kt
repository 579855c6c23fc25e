/*
 * Renders four booking overlays: a foundation-priority rules sheet, a cancel confirmation dialog,
 * a reschedule sheet and a waitlist sheet. Each is driven by state its caller owns: an open flag
 * or a nullable target decides visibility, and every choice goes back out through callbacks
 * instead of being stored here. Only the reschedule sheet gets an api and a coroutine scope, and
 * its confirm button passes them to rescheduleSave with the picked date and time. The buttons that
 * route elsewhere call onClose first, then onNavigate with "app/service".
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.SlotDayDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonGold
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import com.vellenex.app.ui.prescriptions.FsFoundationPriorityNotice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Visible while open is true. gateSummary fills the notice body and gateLabel the advice text. A
 * second warning line appears only when foundationUnstable is true: it is coloured risk for a Red
 * status and goldDeep for any other status.
 */
@Composable
internal fun FoundationRulesSheet(
    open: Boolean,
    gateSummary: String,
    gateLabel: String,
    foundationStatus: FoundationStatus,
    foundationUnstable: Boolean,
    onClose: () -> Unit,
    onOpenCoordination: () -> Unit,
    onOpenConditions: () -> Unit,
) {
    FsBottomSheet(open = open, title = "基础优先 · 规则", onDismiss = onClose) {
        // Both notice actions call onClose before opening the coordination or conditions screen,
        // so this sheet is dismissed before the next surface is asked to open.
        FsFoundationPriorityNotice(
            title = "基础优先 · 先稳基础，再决定疾病特异服务是否并行",
            body = "当前启动条件：$gateSummary",
            actions = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                        .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.chip))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        "先稳基础的服务建议：优先预约「健康管理师 睡眠指导」，先执行基础任务并完成 2 周复盘；" +
                            "当前启动条件为 $gateLabel，疾病特异服务仅保留监测与低剂量/支持性条目，加量须待基础复盘。",
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                        color = FsTheme.colors.inkA(0.65f),
                    )
                    // foundationStatus is read only inside this branch, so when foundationUnstable
                    // is false a Red status changes nothing on screen.
                    if (foundationUnstable) {
                        Text(
                            "基础健康未稳定：疾病特异服务仍可预约，但不启动疾病处方加量，基础任务先行。",
                            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                            color = if (foundationStatus == FoundationStatus.Red) {
                                FsTheme.colors.risk
                            } else {
                                FsTheme.colors.goldDeep
                            },
                        )
                    }
                }
            },
            onMultiCondition = {
                onClose()
                onOpenCoordination()
            },
            onChronicPath = {
                onClose()
                onOpenConditions()
            },
        )
        // Leaves a gap below the notice at the bottom of the sheet content.
        Spacer(Modifier.height(FsTheme.space.md))
    }
}

/**
 * Shows nothing while target is null; the caller opens the dialog by supplying a CancelTarget and
 * closes it by clearing that state in onDismiss.
 */
@Composable
internal fun CancelConfirmDialog(target: CancelTarget?, onDismiss: () -> Unit) {
    // Returning early when target is null removes the dialog from composition, and the smart cast
    // lets the body use target without further null checks.
    target ?: return
    // The confirm button calls onDismiss before target.onConfirm, so the close request goes out
    // first. onConfirm is taken from the target captured in this composition, so it acts on the
    // appointment whose title and time the dialog shows. Tapping outside, pressing back and the
    // dismiss button only call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("取消预约？") },
        text = {
            Text(
                "${target.title}\n${target.whenText}\n\n取消后名额释放，如需再次预约需重新选择时段。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onDismiss()
                    target.onConfirm()
                },
            ) {
                Text("取消预约", color = FsTheme.colors.risk)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("我再想想") } },
    )
}

/**
 * The sheet is open while dto is non-null. Its title uses orEmpty, so a null dto or clinic name
 * gives an empty clinic part instead of the text "null".
 */
@Composable
internal fun RescheduleSheet(
    dto: AppointmentDto?,
    days: List<SlotDayDto>,
    pickedDate: String,
    pickedTime: String,
    loading: Boolean,
    saving: Boolean,
    api: VellenexApi,
    scope: CoroutineScope,
    toast: (String) -> Unit,
    onClose: () -> Unit,
    onDateChange: (String) -> Unit,
    onTimeChange: (String) -> Unit,
    onSavingChange: (Boolean) -> Unit,
    onNavigate: (String) -> Unit,
) {
    FsBottomSheet(
        open = dto != null,
        title = "改期 · ${dto?.clinicName.orEmpty()}",
        onDismiss = onClose,
    ) {
        // Returning from the content lambda leaves the body empty while dto is null and lets the
        // later lines use dto as non-null.
        if (dto == null) return@FsBottomSheet
        // Pairs each day's date with its slot list. selectedDay stays null until pickedDate equals
        // one of those dates, for example while pickedDate is "" or names a date no longer in
        // days, and in that case the time row is hidden. If two days share a date, find returns
        // the first.
        val calendar = days.map { day -> day.date to day.times }
        val selectedDay = calendar.find { day -> day.first == pickedDate }
        Text(
            "当前：${dto.date} ${dto.time} · ${dto.serviceName}；选择新时段后由系统核对可改期窗口并锁定新号源。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // The three states exclude each other: loading wins even when days already holds entries,
        // an empty calendar after loading shows the help path, and only otherwise is the picker
        // shown.
        if (loading) {
            Text(
                "正在加载可预约时段…",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = FsTheme.space.md),
            )
            FsButtonGhost(
                "取消",
                onClose,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FsTheme.space.sm),
            )
        } else if (calendar.isEmpty()) {
            // With no dates to offer, the sheet gives a route to the service screen and a plain
            // cancel; confirm is not shown.
            Text(
                "该诊所暂无可选新时段。可稍后重试，或转健康管理师 / 服务台协助改期。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = FsTheme.space.md),
            )
            FsButtonGhost(
                "联系健康管理师 / 服务台",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FsTheme.space.sm),
                onClick = {
                    onClose()
                    onNavigate("app/service")
                },
            )
            FsButtonGhost(
                "取消",
                onClose,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FsTheme.space.sm),
            )
        } else {
            Text(
                "选择日期",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.inkA(0.65f),
                modifier = Modifier.padding(top = FsTheme.space.md),
            )
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping a date also resets the time to "", so a time picked under another day
                // cannot carry over. Tapping the date that is already picked clears the time as
                // well.
                calendar.forEach { (date, _) ->
                    FsChip(date, tone = if (date == pickedDate) FsTone.Jade else FsTone.Neutral, onClick = {
                        onDateChange(date)
                        onTimeChange("")
                    }, true)
                }
            }
            selectedDay?.let { (_, times) ->
                Text(
                    "选择时段",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.inkA(0.65f),
                    modifier = Modifier.padding(top = FsTheme.space.md),
                )
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Only slots with remaining > 0 get a chip. If every slot on a day is full,
                    // the heading shows with no chips, pickedTime stays blank and confirm does
                    // nothing.
                    times.filter { it.remaining > 0 }.forEach { slot ->
                        FsChip(slot.time, tone = if (slot.time == pickedTime) FsTone.Jade else FsTone.Neutral, onClick = {
                            onTimeChange(slot.time)
                        }, true)
                    }
                }
            }
            // The button is never disabled; the guard inside onClick alone decides whether a save
            // starts. The label switches to the in-progress text while saving is true.
            FsButtonPrimary(
                if (saving) "提交中…" else "确认改期",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FsTheme.space.md),
                onClick = {
                    // Only submit once both date and time are picked and no save is in flight
                    if (pickedDate.isNotBlank() && pickedTime.isNotBlank() && !saving) {
                        // saving is only set to true inside the launched coroutine, so it takes
                        // effect on the next recomposition. The !saving check above blocks later
                        // taps from then on. onSavingChange(false) runs after both the success and
                        // failure branch.
                        scope.launch {
                            // Receives dto, pickedDate and pickedTime as they were when the tap
                            // ran, together with the callbacks it needs.
                            rescheduleSave(onSavingChange, api, dto, pickedDate, pickedTime, toast, onClose)
                        }
                    }
                },
            )
            FsButtonGhost(
                "取消",
                onClose,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FsTheme.space.sm),
            )
        }
    }
}

/**
 * The sheet is open while target is non-null. It shows the full slot's category, time and
 * provider. Joining only calls onJoin and does not close the sheet itself, so closing it is up to
 * the caller.
 */
@Composable
internal fun WaitlistSheet(
    target: WaitlistTarget?,
    onClose: () -> Unit,
    onJoin: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    FsBottomSheet(open = target != null, title = "该时段已约满", onDismiss = onClose) {
        // Same null guard as the reschedule sheet: the content stays empty and target is
        // smart-cast for the lines below.
        target ?: return@FsBottomSheet
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.paper.copy(alpha = 0.8f))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp))
                .padding(FsTheme.space.md),
        ) {
            Text(
                target.cat.title,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
            )
            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Schedule, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(8.dp))
                // Only weekday, date and time come from target; the 30-minute length is fixed
                // text.
                Text(
                    "${target.weekday}（${target.date}）${target.time} 起 30 分钟",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Person, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(8.dp))
                Text(target.cat.provider, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
        }
        Text(
            "可选择记录本机候补，或改约其他空时段；急迫事项可转健康管理师 协助其他解决路径。当前暂不支持线上候补：本机候补不等同于预约成功，名额释放不会自动通知；请自行关注时段或留下可联系时间由健康管理师协助。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
            modifier = Modifier.padding(top = 8.dp),
        )
        // target.position goes into the label unchanged, so a position of 3 reads as third in the
        // queue.
        FsButtonGold(
            "记录本机候补（队列第 ${target.position} 位）",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.md),
            onClick = onJoin,
        )
        // Only closes the sheet, so the user goes back to pick another free slot.
        FsButtonGhost(
            "改约其他时段",
            onClose,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.sm),
        )
        // Closes the sheet before navigating, so it does not stay open over the service screen.
        FsButtonGhost(
            "转健康管理师 / 服务台协助",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.sm),
            onClick = {
                onClose()
                onNavigate("app/service")
            },
        )
        // clickable comes before padding in the chain, so the whole full-width row, its vertical
        // padding included, takes the tap that closes the sheet.
        Text(
            "取消",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClose)
                .padding(vertical = FsTheme.space.sm),
            textAlign = TextAlign.Center,
        )
    }
}
