/*
 * Renders a card that lists entitlements, each with a status chip, a usage count, a progress bar,
 * a validity line, an owner line and an optional tappable action, followed by an alert bar and a
 * footnote. For each entitlement, activationMeta picks the chip label and tone, daysUntil turns
 * validUntil into days left, and activationAction picks a route that goes to the caller's
 * onNavigate when tapped. Days left and remaining uses together decide whether the validity line
 * turns gold. The alert bar shows ensAlerts exactly as passed in and does not derive it from the
 * list.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.EntitlementActivation

import java.time.LocalDate
import java.time.temporal.ChronoUnit

@Composable
private fun EntitlementProgress(used: Int, total: Int) {
    // A zero total (no usage cap) gives an empty bar instead of dividing by zero; for example,
    // used 3 of 4 gives 0.75, so the fill covers three quarters of the track.
    val fraction = if (total > 0) used.toFloat() / total.toFloat() else 0f
    Box(
        Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(CircleShape)
            .background(FsTheme.colors.controlBg)
    ) {
        // This fill is drawn over the grey track in the outer Box, and its width is the fraction
        // of the track's width.
        Box(
            Modifier
                .fillMaxWidth(fraction)
                .height(6.dp)
                .clip(CircleShape)
                .background(FsTheme.colors.brand)
        )
    }
}

/**
 * The when has no else branch, so as an expression it compiles only while these branches cover
 * every activation value; any new value must get a label and tone here.
 */
private fun activationMeta(a: EntitlementActivation): Pair<String, FsTone> = when (a) {
    EntitlementActivation.Active -> "进行中" to FsTone.Jade
    EntitlementActivation.Paused -> "已暂停" to FsTone.Gold
    EntitlementActivation.PendingDevice -> "待设备" to FsTone.Info
    EntitlementActivation.PendingSchedule -> "待排班" to FsTone.Info
    EntitlementActivation.PendingInfo -> "待资料" to FsTone.Gold
    EntitlementActivation.PendingReview -> "待审核" to FsTone.Gold
    EntitlementActivation.Claimed -> "待认领" to FsTone.Neutral
    EntitlementActivation.Unknown -> "状态待确认" to FsTone.Neutral
}

/** Inline recovery hint + the route that resolves it. Null = no action. */
private fun activationAction(a: EntitlementActivation): Pair<String, String>? = when (a) {
    // Active, PendingReview and Unknown fall to else and get null, so no action link is drawn for
    // them.
    EntitlementActivation.Claimed -> "去认领" to "app/account"
    EntitlementActivation.PendingInfo -> "补资料" to "app/onboarding"
    EntitlementActivation.PendingDevice -> "去设备" to "app/device-hub"
    EntitlementActivation.PendingSchedule -> "去预约" to "app/booking"
    EntitlementActivation.Paused -> "查看进度" to "app/support"
    else -> null
}

/**
 * Gives the signed number of days from today's local date to a yyyy-MM-dd date, so past dates are
 * negative. A blank or unparseable string makes parse throw, and runCatching turns that into null.
 */
fun daysUntil(validUntil: String): Long? =
    runCatching { ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(validUntil)) }.getOrNull()

/**
 * "我的权益" card listing each entitlement's status, usage and validity. When [ensAlerts]
 * is not empty, a gold [FsNoticeBar] below the list names the entitlements that need attention.
 */
@Composable
fun ServiceHubEntitlementSection(
    entitlements: List<Entitlement>,
    ensAlerts: List<Entitlement>,
    onNavigate: (String) -> Unit,
) {
    // The trailing text counts every entitlement, not only those with alerts.
    FsSectionCard(title = "我的权益", trailing = {
        Text("${entitlements.size} 项", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }) {
        // The alert bar and footnote sit in the else branch, so ensAlerts is not shown when the
        // list is empty.
        if (entitlements.isEmpty()) {
            Text("暂无可展示的权益 · 权益生效后将在此展示", color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = FsTheme.space.md))
        } else {
            entitlements.forEach { e ->
                val (statusLabel, statusTone) = activationMeta(e.activation)
                val days = daysUntil(e.validUntil)
                // Clamped so that overuse, such as used 6 of 5, reads as zero left instead of a
                // negative count.
                val remaining = (e.total - e.used).coerceAtLeast(0)
                // For example, 30 days left is at risk, and 31 days left with 5 of 5 used is also
                // at risk. Already expired dates count too. A null days value can only be at risk
                // through usage, and uncapped entries never are.
                val atRisk = (days != null && days <= 30) || (e.total > 0 && remaining == 0)
                Column(Modifier.padding(vertical = 4.dp)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(e.name, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                            modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 2)
                        Spacer(Modifier.width(8.dp))
                        FsChip(statusLabel, tone = statusTone, compact = true)
                        Spacer(Modifier.width(8.dp))
                        // The fixed 40dp width keeps this column aligned across rows. Uncapped
                        // entries show a text label instead of a ratio.
                        Text(if (e.total > 0) "${e.used}/${e.total}" else "按需",
                            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                            textAlign = TextAlign.End, modifier = Modifier.width(40.dp))
                    }
                    Spacer(Modifier.height(4.dp))
                    EntitlementProgress(used = e.used, total = e.total)
                    Column(Modifier.padding(top = 2.dp)) {
                        Text(
                            text = buildString {
                                // The blank check must come before days == null because a blank
                                // date also yields null. days <= 0 also covers a date that expires
                                // today.
                                append(
                                    when {
                                        e.validUntil.isBlank() -> "有效期未登记"
                                        days == null -> "${e.validUntil} 到期"
                                        days <= 0 -> "已到期"
                                        else -> "${e.validUntil} 到期 · 剩 $days 天"
                                    },
                                )
                                // The usage suffix appears only for capped entries and reuses the
                                // clamped remaining count.
                                if (e.total > 0) append(if (remaining == 0) " · 次数已用尽" else " · 可用 $remaining 次")
                            },
                            color = if (atRisk) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                        // Replaces one fixed substring of owner with another before it is shown.
                        Text("负责人：${e.owner.replace("设备域", "设备管理")}",
                            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                            modifier = Modifier.padding(top = 2.dp))
                        // The route string is passed unchanged to onNavigate when the label is
                        // tapped.
                        activationAction(e.activation)?.let { (label, route) ->
                            Text("$label ›", color = FsTheme.colors.brand,
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                modifier = Modifier.padding(top = 4.dp).clickable { onNavigate(route) })
                        }
                    }
                }
            }
            // The count is ensAlerts.size, and the names are joined with a dot separator.
            if (ensAlerts.isNotEmpty()) {
                Spacer(Modifier.height(FsTheme.space.sm))
                FsNoticeBar(text =
                    "${ensAlerts.size} 项权益需处理：${ensAlerts.joinToString(" · ") { it.name }}。到期或用尽只做提示，不阻断已购服务与已排期任务；续费或恢复后继续使用。完整权益与核销记录见本页，规则披露见「我的」。", tone = FsTone.Gold)
            }
            // This footnote is shown whenever at least one entitlement is listed.
            Spacer(Modifier.height(FsTheme.space.sm))
            Text("权益按新有效期累计，已用次数不重置。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
    }
}
