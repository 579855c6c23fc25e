/*
 * Two confirmation bottom sheets for giving up a bound device: one to unbind it and one to
 * transfer it to another family member. Each sheet is shown only while its record argument is
 * non-null and keeps no state of its own. The caller owns the in-progress flags and the transfer's
 * chosen member. It gets them back through the callbacks and passes them in again on the next
 * recomposition. Closing, either by dismissing the sheet or pressing cancel, goes through onClose,
 * which is expected to set the record back to null.
 */
package com.vellenex.app.ui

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

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.domain.DeviceRecord

// =============================================================
// 绑定设备所有权操作 — 解绑（系统记录 + 清除本机配对）+ 转赠（原子转绑）
// =============================================================

/** 一键解绑确认：系统记录解绑时间；本机清除配对码 + 未提交本机暂存（历史记录保留）。 */
@Composable
fun DeviceBindRealUnbindSheet(
    record: DeviceRecord?,
    unbinding: Boolean,
    onClose: () -> Unit,
    onConfirm: (DeviceRecord) -> Unit
) {
    // Visibility follows the nullable record, so the caller opens the sheet by supplying a record
    // and closes it by clearing that record.
    FsBottomSheet(visible = record != null, onDismiss = onClose, title = "解绑设备") {
        // The check is repeated inside the content so that record is smart-cast to non-null for
        // the text and the confirm callback below.
        if (record != null) {
            Column(
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
                horizontalAlignment = Alignment.Start
            ) {
                Text("${record.name} · ${record.mac}",
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink
                )
                Text(
                    "解绑后系统记录解绑时间；本机清除配对与未提交本机暂存。历史记录按原绑定区间保留归属，无法判断的记录由系统隔离。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f)
                )
                // While unbinding is true the label changes and the button is disabled, which
                // keeps repeated taps from calling onConfirm again for the same record.
                FsButtonPrimary(
                    label = if (unbinding) "解绑中…" else "确认解绑",
                    onClick = { onConfirm(record) },
                    enabled = !unbinding,
                    modifier = Modifier.fillMaxWidth()
                )
                FsButtonGhost("取消", onClick = onClose, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/** 转赠入口：挑选家庭成员后原子转绑（系统原子：旧记录失效、新记录开启；本机清除配对与暂存）。 */
@Composable
fun DeviceBindRealTransferSheet(
    record: DeviceRecord?,
    selectedSubjectId: String?,
    transferring: Boolean,
    currentSubjectId: String,
    onClose: () -> Unit,
    onSubjectChange: (String) -> Unit,
    onConfirm: (DeviceRecord, String) -> Unit
) {
    // Same visibility contract as the unbind sheet, with record null meaning the sheet is closed.
    FsBottomSheet(visible = record != null, onDismiss = onClose, title = "转赠设备") {
        if (record != null) {
            // Recomputed from the session on each recomposition and excludes the current subject,
            // so a device cannot be transferred to its present owner. For example, profiles A, B
            // and C with currentSubjectId B produce rows for A and C only.
            val members = SubjectSession.profiles.filter { it.id != currentSubjectId }
            Column(
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
                horizontalAlignment = Alignment.Start
            ) {
                Text("${record.name} · ${record.mac}",
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink
                )
                Text(
                    "确认后原绑定即刻失效并建立新绑定，无需先解绑；本机配对与未提交本机暂存会清除，历史记录归属不变。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f)
                )
                // With no eligible members only a hint is shown; selectedSubjectId normally stays
                // null then, so the confirm button stays disabled.
                if (members.isEmpty()) {
                    Text(
                        "暂无可转赠的家庭成员，请先在「家庭授权」添加并完成授权。",
                        style = FsTheme.type.captionXs, color = FsTheme.colors.gold
                    )
                } else {
                    members.forEach { member ->
                        val selected = selectedSubjectId == member.id
                        // The whole row is the tap target. A tap only reports the member id
                        // through onSubjectChange, and the highlight appears once the caller
                        // passes that id back.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(if (selected) FsTheme.colors.brandSoft.copy(alpha = 0.6f) else FsTheme.colors.card)
                                .border(
                                    1.dp,
                                    if (selected) FsTheme.colors.brand else FsTheme.colors.hairline,
                                    RoundedCornerShape(FsTheme.shape.chip)
                                )
                                .clickable { onSubjectChange(member.id) }
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The weight lets the label take the free width, pushing the selected
                            // marker to the row's end.
                            Text("${member.relationLabel} · ${member.name}",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.8f),
                                modifier = Modifier.weight(1f)
                            )
                            if (selected) {
                                Text("已选择", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
                            }
                        }
                    }
                }
                FsButtonPrimary(
                    label = if (transferring) "转赠中…" else "确认转赠",
                    onClick = { selectedSubjectId?.let { onConfirm(record, it) } },
                    enabled = !transferring && selectedSubjectId != null,
                    modifier = Modifier.fillMaxWidth()
                )
                FsButtonGhost("取消", onClick = onClose, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
