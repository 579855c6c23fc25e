/*
 * Renders one support ticket as a clickable card with a title and status chip, a meta line, an
 * overdue warning and, when the caller sets showThread, the recent message thread with reply and
 * resolve controls. All state comes from the caller: reply text, the busy flag, detail and
 * expansion. Every action goes back through the callbacks, and nothing is changed here. detail may
 * still be null while the thread is shown, which gives a loading line.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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

import com.vellenex.app.api.TicketDetailDto
import com.vellenex.app.api.TicketDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.support.TicketStore

/**
 * Maps a raw status string to a chip tone; "open" and "in_progress" share Gold, and any unlisted
 * status, such as "closed", falls to Neutral.
 */
private fun statusTone(status: String): FsTone = when (status) {
    "in_progress" -> FsTone.Gold
    "resolved" -> FsTone.Jade
    "open" -> FsTone.Gold
    "waiting_user" -> FsTone.Info
    else -> FsTone.Neutral
}

@Composable
fun SupportTicketRowSection(
    ticket: TicketDto,
    showThread: Boolean,
    detail: TicketDetailDto?,
    reply: String,
    onReplyChange: (String) -> Unit,
    busy: Boolean,
    onClick: () -> Unit,
    onReply: () -> Unit,
    onResolve: () -> Unit,
) {
    // The whole card is the click target, so taps on the thread area also reach onClick unless an
    // inner control consumes them.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                ticket.title,
                Modifier.weight(1f),
                color = FsTheme.colors.ink,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
            // The label text comes from TicketStore while the tone comes from statusTone, so both
            // must accept the same status strings.
            FsStatusChip(TicketStore.statusLabel(ticket.status), statusTone(ticket.status))
        }
        // The priority label is found by matching the first element of a PRIORITIES pair, with a
        // fixed default label when none matches. createdAt keeps its first 16 characters (date
        // plus hours and minutes for an ISO-style value) with T turned into a space, or becomes
        // empty when null.
        Text(
            "${ticket.category} · ${PRIORITIES.find { p -> p.first == ticket.priority }?.second ?: "一般"} · " +
                (ticket.createdAt?.take(16)?.replace("T", " ") ?: ""),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        // Overdue warning
        if (ticket.resolveOverdue || ticket.firstResponseOverdue) {
            // The first-response text appears only while no first response is recorded; every
            // other overdue case shows the escalation text.
            Text(
                if (ticket.firstResponseOverdue && ticket.firstRespondedAt == null) "首次响应已超时，客服正在处理"
                else "解决时限已超时，已升级",
                color = FsTheme.colors.risk,
                style = FsTheme.type.captionXs,
            )
        }
        if (showThread) {
            if (detail == null) {
                Text("加载沟通记录…", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            } else {
                // At most the last six messages in list order are drawn; authorRole "staff" picks
                // the staff label and tinted background, and any other role is shown as the user.
                for (m in detail.messages.takeLast(6)) {
                    val staff = m.authorRole == "staff"
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (staff) FsTheme.colors.brandSoft else FsTheme.colors.inkA(0.04f))
                            .padding(horizontal = 8.dp, vertical = 8.dp),
                    ) {
                        Text(
                            if (staff) "客服" else "我",
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        )
                        Text(m.body, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                    }
                }
            }
            // Reply and resolve controls are hidden once the ticket is closed or resolved.
            if (ticket.status != "closed" && ticket.status != "resolved") {
                FsField(
                    value = reply,
                    onValueChange = onReplyChange,
                    label = "补充说明（如：诊所已联系我）",
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The send button stays enabled and checks for blank input and busy inside the
                    // lambda, whereas resolve is disabled outright while busy.
                    FsButtonGhost("发送补充", onClick = { if (reply.isNotBlank() && !busy) onReply() }, modifier = Modifier.weight(1f))
                    FsButtonPrimary("确认解决", onClick = onResolve, enabled = !busy, modifier = Modifier.weight(1f))
                }
            }
            if (ticket.assignee != null) Text("当前处理人：${ticket.assignee}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
    }
}
