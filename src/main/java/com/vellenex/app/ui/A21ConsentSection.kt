/*
 * Renders the consent panel: a card that lists consent records and lets the user request a
 * withdrawal. It keeps no state of its own. Records, the online flag and the pending scope set all
 * come from the caller. The refresh tap and the revoke tap go back out through onRefresh and
 * onRequestRevoke. Inside the card, the order is: header chips, an offline notice, a pending
 * notice, either an empty placeholder or one row per record, and finally a fixed withdrawal impact
 * panel. A row counts as pending when its scope string equals an entry in pending, so every row
 * that shares that scope is marked.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.ConsentDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// ISO 时间转本地短格式；为空显示“—”，解析失败时截取原串前 16 位。
private fun fmtIso(iso: String?): String {
    // isNullOrBlank smart-casts iso to non-null for the rest of the function, and whitespace-only
    // input also gets the dash.
    if (iso.isNullOrBlank()) return "—"
    // runCatching catches the parse exception, so a malformed timestamp degrades to raw text
    // instead of crashing the composition.
    return runCatching {
        // Instant.parse only accepts an instant with a trailing Z or an offset. A local date-time
        // without an offset, such as yyyy-MM-ddTHH:mm:ss, fails here and falls back to yyyy-MM-dd
        // HH:mm. The pattern drops the year, and the device zone is applied, so the same record
        // reads differently on devices in different zones.
        Instant.parse(iso).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))
    }.getOrElse { iso.take(16).replace("T", " ") }
}

/**
 * 授权记录与撤回板块：授权范围、授权时间、最近更新、撤回入口与撤回影响，
 * 联网时展示云端记录，离线时展示最近一次拉取的记录。
 */
@Composable
fun A21ConsentSection(
    consents: List<ConsentDto>,
    online: Boolean,
    /** 本机已确认、待联网提交的授权 scope 集合；这些 scope 显示“待提交”状态。 */
    pending: Set<String> = emptySet(),
    // 板块顶部刷新入口的回调。
    onRefresh: () -> Unit,
    onRequestRevoke: (ConsentDto) -> Unit,
) {
    FsSectionCard(
        title = "授权记录与撤回",
        trailing = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // 联网 → Live（云端记录）；离线 → Mock（最近一次快照）。
                FsSourceChip(if (online) FsDataSource.Live else FsDataSource.Mock,
                    if (online) "云端记录" else "离线·最近一次")
                // The tap target is the 16dp icon itself. This only calls onRefresh; reloading the
                // data is left to the caller.
                Icon(Icons.Default.Refresh, contentDescription = "刷新",
                    modifier = Modifier.size(16.dp).clickable { onRefresh() },
                    tint = FsTheme.colors.inkA(0.45f))
            }
        },
    ) {
        // 离线时说明以下为最近一次拉取的记录，撤回需联网后才能生效。
        if (!online) {
            Text(
                "暂时无法连接：以下为最近一次拉取的授权记录，撤回需联网后才能生效。",
                color = FsTheme.colors.risk,
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(bottom = FsTheme.space.sm),
            )
        }
        // 有本机确认待提交时提示数量：系统记录前不视为已生效。
        if (pending.isNotEmpty()) {
            // The count is pending.size, which can include scopes with no matching row in
            // consents, so it can exceed the number of pending chips shown below.
            Text(
                "有 ${pending.size} 项本机确认待提交：联网后自动补交，系统记录前不视为已生效。",
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(bottom = FsTheme.space.sm),
            )
        }
        // The notices above and the impact panel below still render when the list is empty; only
        // the rows are replaced.
        if (consents.isEmpty()) {
            // 空态按在线/离线分文案。
            Text(
                if (online) "尚无授权记录。完成目标选择与建档后，同意记录会在此记录，可逐项撤回。"
                else "暂无可展示的授权记录：请联网后重试。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = FsTheme.space.xl),
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                consents.forEach { dto ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.card))
                            .background(FsTheme.colors.card)
                            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                            .padding(FsTheme.space.md),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) lets the text column take all leftover width, which pins the
                        // revoke button and status chip to the row's right edge even for long
                        // scope names.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(dto.scope, color = FsTheme.colors.inkA(0.8f),
                                fontWeight = FontWeight.Medium, style = FsTheme.type.captionXs)
                            // 已授权显示授权与更新时间，已撤回显示撤回时间（无撤回时间时取更新时间）；
                            // 末尾为主体名称，查不到档案时显示 subjectId。
                            Text(
                                if (dto.granted)
                                    "授权于 ${fmtIso(dto.grantedAt)} · 更新 ${fmtIso(dto.updatedAt)} · ${SubjectSession.profileOf(dto.subjectId)?.name ?: dto.subjectId}"
                                else
                                    "撤回于 ${fmtIso(dto.withdrawnAt ?: dto.updatedAt)} · ${SubjectSession.profileOf(dto.subjectId)?.name ?: dto.subjectId}",
                                color = FsTheme.colors.inkA(0.45f),
                                style = FsTheme.type.captionXs,
                                modifier = Modifier.padding(top = 2.dp),
                            )
                            // policyVersion：授权当时的政策版本；为空则不显示。
                            dto.policyVersion?.let {
                                Text("政策版本 $it", color = FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 2.dp))
                            }
                        }
                        Spacer(Modifier.width(FsTheme.space.sm))
                        // The button depends only on granted. It still appears when offline or
                        // when the scope is pending, and onRequestRevoke receives the whole record
                        // rather than just the scope.
                        if (dto.granted) {
                            Box(
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.35f), CircleShape)
                                    .clickable { onRequestRevoke(dto) }
                                    .padding(horizontal = 12.dp, vertical = 4.dp),
                            ) {
                                Text("撤回", color = FsTheme.colors.risk,
                                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                            }
                            // This gap exists only beside the revoke button, so withdrawn rows
                            // place the chip directly after the spacer at the previous step.
                            Spacer(Modifier.width(8.dp))
                        }
                        // “待提交”优先于“已授权”/“已撤回”。
                        FsStatusChip(
                            when {
                                // The text and tone blocks must keep the same branch order, or a
                                // chip could show one label with another state's colour. Example:
                                // a record with granted = false whose scope is in pending shows
                                // 待提交 in Gold, not 已撤回 in Neutral.
                                dto.scope in pending -> "待提交"
                                dto.granted -> "已授权"
                                else -> "已撤回"
                            },
                            when {
                                // Gold matches the colour of the pending notice above, so pending
                                // rows and their notice read as one group.
                                dto.scope in pending -> FsTone.Gold
                                dto.granted -> FsTone.Jade
                                else -> FsTone.Neutral
                            },
                        )
                    }
                }
            }
        }
        // 撤回影响范围常驻展示。
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                .background(FsTheme.colors.inkA(0.03f))
                .padding(FsTheme.space.md)
                .padding(top = FsTheme.space.md),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // This panel sits outside the empty/non-empty branch, so it shows whether or not there
            // are records and whether or not the device is online.
            Text("撤回后的影响：", color = FsTheme.colors.inkA(0.8f),
                fontWeight = FontWeight.Medium, style = FsTheme.type.captionXs)
            // Each REVOKE_IMPACT entry is drawn as its own line prefixed with a middle dot, in
            // list order.
            REVOKE_IMPACT.forEach {
                Text("· $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
        }
    }
}
