/*
 * Renders the bookings area of the service screen: a header row with two count chips, and a card
 * that lists platform service bookings, each with its own cancel control. PlatformBookingsSection
 * keeps no state of its own. The rows, connection flag, API client, coroutine scope and callbacks
 * all come from the caller. Tapping cancel only builds a CancelTarget that carries the cancel work
 * as a lambda, so the caller decides whether and when it runs. When it runs, a server-held row is
 * cancelled through PlatformServiceStore before its entitlement is released. A local row releases
 * first and then drops from FsStore. Both paths end in a toast.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.booking.PlatformServiceStore
import com.vellenex.app.data.booking.ServerEntitlementStore
import com.vellenex.app.data.store.FsStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each chip leaves the neutral tone for its highlight tone only when its count is above zero, so a
 * count of 0 stays neutral and a count of 1 turns gold or jade.
 */
@Composable
fun BookingMyBookingsHeader(pendingBookings: Int, pendingServices: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all leftover width, which pushes both chips to the right end
        // of the row.
        Text(
            text = "我的预约",
            style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
            modifier = Modifier.weight(1f),
        )
        FsStatusChip(
            text = "待预约 ${pendingBookings}",
            tone = if (pendingBookings > 0) FsTone.Gold else FsTone.Neutral,
        )
        FsStatusChip(
            text = "待服务 ${pendingServices}",
            tone = if (pendingServices > 0) FsTone.Jade else FsTone.Neutral,
        )
    }
}

/**
 * Rows are drawn in list order as given. connected only controls the warning line; whether a row
 * is cancelled on the server or locally is decided per row by fromServer.
 */
@Composable
fun PlatformBookingsSection(
    rows: List<PlatformBookingRow>,
    connected: Boolean,
    api: VellenexApi,
    scope: CoroutineScope,
    toast: (String) -> Unit,
    onCancelTarget: (CancelTarget) -> Unit,
) {
    // The trailing count is rows.size, so every row is counted, including rows whose status is
    // cancelled.
    FsSectionCard(
        title = "平台服务预约（健康管理师 · 随访）",
        trailing = {
            Text("${rows.size} 条",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        },
    ) {
        // The warning needs both conditions: with no rows there is nothing stored locally to warn
        // about, and when connected the rows are shown without a caveat.
        if (!connected && rows.isNotEmpty()) {
            Text("未连接成功，以下为本机本机暂存（换机可能丢失）",
                color = FsTheme.colors.gold, style = FsTheme.type.captionXs)
        }
        // The empty hint and the warning never show together, because the hint needs an empty list
        // and the warning needs a non-empty one.
        if (rows.isEmpty()) {
            Text(
                "还没有预约。选择下方可预约服务与时段并确认后，会出现在这里，可随时取消。",
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
        }
        rows.forEach { row ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp))
                    .padding(FsTheme.space.md),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        row.title,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                        modifier = Modifier.weight(1f),
                    )
                    // The raw status text is both the chip label and the key bookingTone uses to
                    // pick the tone.
                    FsStatusChip(text = row.status, tone = bookingTone(row.status))
                    // The cancel control appears only for the exact status "已预约". Any other
                    // status, including "已取消", gets no control, so a cancelled row cannot be
                    // cancelled again from here.
                    if (row.status == "已预约") {
                        Spacer(Modifier.width(8.dp))
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(FsTheme.colors.inkA(0.05f))
                                .clickable {
                                    // The click cancels nothing by itself. It hands onCancelTarget
                                    // the row's title, its time text and the cancel work, and that
                                    // work runs only if the receiver invokes the lambda.
                                    onCancelTarget(
                                        CancelTarget(row.title, row.whenText) {
                                            // The work is launched in the caller's scope, so it is
                                            // tied to that scope rather than to this composable.
                                            scope.launch {
                                                // eid is read once from the row. A null or blank id
                                                // means no entitlement is tied to this booking, so
                                                // no release is attempted.
                                                val eid = row.entitlementId
                                                var refund = false
                                                // For server rows the server cancel must succeed
                                                // first. On failure the toast shows the error
                                                // message, or a retry hint when the message is null,
                                                // and no entitlement is released.
                                                if (row.fromServer) {
                                                    PlatformServiceStore.cancel(api, row.key)
                                                        .onSuccess {
                                                            if (!eid.isNullOrBlank()) {
                                                                // refund is true only when the release result
                                                                // succeeds. A failed release does not undo the
                                                                // cancel; it only changes the toast text.
                                                                refund = ServerEntitlementStore.release(api, eid, "platform_service", row.key).isSuccess
                                                            }
                                                            // There are three outcomes. If the release
                                                            // succeeded, the toast reports the cancel and one
                                                            // use returned. If an id exists but the release
                                                            // failed, it reports the cancel and asks the user to
                                                            // contact the service desk. If there is no id, it
                                                            // reports a plain cancel.
                                                            toast(
                                                                if (refund) {
                                                                    "已取消「${row.title}」，并退回 1 次权益"
                                                                } else if (!eid.isNullOrBlank()) {
                                                                    "已取消「${row.title}」；次数退回失败，请联系服务台"
                                                                } else {
                                                                    "已取消「${row.title}」"
                                                                }
                                                            )
                                                        }
                                                        .onFailure { e -> toast("取消失败：${e.message ?: "请稍后重试"}") }
                                                } else {
                                                    // For local rows the release runs before the local
                                                    // record is removed. The removal happens whether or
                                                    // not the release succeeded, so a failed release
                                                    // still cancels the booking.
                                                    if (!eid.isNullOrBlank()) {
                                                        val rel = ServerEntitlementStore.release(api, eid, "platform_service", row.key)
                                                        refund = rel.isSuccess
                                                    }
                                                    // The local record is removed by row.key, the same
                                                    // key that was passed to the release call.
                                                    FsStore.cancelBooking(row.key)
                                                    // The same three-way message is used as in the
                                                    // server path, chosen by refund and by whether eid
                                                    // is present.
                                                    toast(
                                                        if (refund) {
                                                            "已取消「${row.title}」，并退回 1 次权益"
                                                        } else if (!eid.isNullOrBlank()) {
                                                            "已取消「${row.title}」；次数退回失败，请联系服务台"
                                                        } else {
                                                            "已取消「${row.title}」"
                                                        }
                                                    )
                                                }
                                            }
                                        },
                                    )
                                }
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon has no content description; the "取消" text next to it
                            // carries the meaning.
                            Icon(
                                Icons.Default.Close, contentDescription = null,
                                modifier = Modifier.size(12.dp), tint = FsTheme.colors.inkA(0.45f),
                            )
                            Spacer(Modifier.width(2.dp))
                            Text("取消", color = FsTheme.colors.inkA(0.45f),
                                style = FsTheme.type.captionXs)
                        }
                    }
                }
                // Shows the booking time text under a clock icon.
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
                    Icon(Icons.Default.Schedule, contentDescription = null,
                        modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand)
                    Spacer(Modifier.width(8.dp))
                    Text(row.whenText, color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs)
                }
                // Shows the place text under a location icon.
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
                    Icon(Icons.Default.LocationOn, contentDescription = null,
                        modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand)
                    Spacer(Modifier.width(8.dp))
                    Text(row.whereText, color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs)
                }
                // Shown only for rows tied to an entitlement. The text depends only on status:
                // "已取消" reports the use as returned, and any other status says one use is held and
                // that cancelling before the start returns it.
                if (!row.entitlementId.isNullOrBlank()) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
                        Icon(Icons.Default.Check, contentDescription = null,
                            modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            if (row.status == "已取消") {
                                "已取消 · 该次权益已退回"
                            } else {
                                "本次已核销 1 次服务权益 · 开始前取消可退回"
                            },
                            style = FsTheme.type.captionXs, color = FsTheme.colors.brand,
                        )
                    }
                }
                // Server rows get a note that the service desk updates completion status and that
                // cancelling starts from this page.
                if (row.fromServer) {
                    Text(
                        "预约已记录；完成状态由服务台更新，取消请在本页发起。",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
            // This spacer follows every row, including the last one.
            Spacer(Modifier.height(8.dp))
        }
    }
}
