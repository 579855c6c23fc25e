/*
 * Renders two confirmation flows for the device-management screen. The first is a card listing
 * cloud bindings that are active but match no local device, with a bottom sheet to confirm closing
 * one of them. The second is a bottom sheet to confirm taking over a scanned device. Neither
 * composable keeps state of its own. The caller owns the selected target and the in-progress flag,
 * and it learns of each choice through callbacks.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.RemoteBinding

// ========================================================================
// "设备管理"页的子区：
//   云端绑定记录：系统上有生效绑定但本机没有对应配对的记录（孤儿绑定），
//   单独列出，可在此关闭。
// 以及扫描结果"接管"的二次确认。
// ========================================================================


@Composable
internal fun DeviceBindCloudRecordsSection(
    remoteBindings: List<RemoteBinding>,
    devices: List<DeviceRecord>,
    closeTarget: RemoteBinding?,
    closing: Boolean,
    onCloseTargetChange: (RemoteBinding?) -> Unit,
    onConfirmClose: (RemoteBinding) -> Unit,
) {
    // A binding is an orphan only if it is active, has a non-null deviceId, and no local record
    // carries that same non-null deviceId. For example, an active binding with deviceId A is
    // listed against devices [null, B] but hidden against [A]. Local records without an id never
    // match anything, and inactive or id-less bindings are never listed.
    val orphans = remoteBindings.filter { rb ->
        rb.active && rb.deviceId != null && devices.none { d -> d.deviceId != null && d.deviceId == rb.deviceId }
    }
    // With no orphans the whole card is skipped. The sheet below is still composed, so a
    // closeTarget the caller still holds keeps it open.
    if (orphans.isNotEmpty()) {
        FsSectionCard(title = "云端绑定记录") {
            FsNoticeText(
                "系统仍有生效绑定，但本机没有对应配对（常见于换机、重装或旧设备遗留）。请在下方重新扫描配对同一台设备；不再使用的旧记录可在此关闭，历史数据归属不变。",
                tone = FsTone.Gold,
                icon = Icons.Default.Warning,
            )
            orphans.forEach { rb ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f gives the text column all the leftover width, which pins the
                    // button to the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "${rb.vendor} · 序列号 ${rb.serialNo}",
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.ink,
                        )
                        Text(
                            "绑定起始 ${fmtInstant(rb.boundAt)} · 本机未配对",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                        )
                    }
                    // This only reports the chosen binding upward. The sheet opens once the caller
                    // passes it back as closeTarget.
                    FsButtonGhost("关闭该绑定", { onCloseTargetChange(rb) })
                }
            }
        }
    }

    // Visibility depends only on closeTarget. An outside dismissal is ignored while closing is
    // true, so the sheet stays up until the caller finishes the close and clears the target.
    FsBottomSheet(
        visible = closeTarget != null,
        onDismiss = { if (!closing) onCloseTargetChange(null) },
        title = "关闭云端绑定记录",
    ) {
        // This guard smart-casts closeTarget for the content below and renders nothing when it is
        // null.
        if (closeTarget != null) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "将关闭 ${closeTarget.vendor} · 序列号 ${closeTarget.serialNo} 的系统生效绑定（本机无该设备本机暂存）。",
                    style = FsTheme.type.bodySm,
                    color = FsTheme.colors.ink,
                )
                Text(
                    "已采集的历史记录保留原归属，不会转移给其他人；若设备仍在使用，请先在下方重新扫描配对，避免误关。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    FsButtonGhost(
                        text = "取消",
                        onClick = { onCloseTargetChange(null) },
                        modifier = Modifier.weight(1f),
                    )
                    // The label shows progress while closing. The click hands the same closeTarget
                    // shown in the sheet to onConfirmClose.
                    FsButtonPrimary(
                        text = if (closing) "处理中…" else "确认关闭",
                        onClick = { onConfirmClose(closeTarget) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

// ---------- 接管二次确认 ----------


@Composable
internal fun DeviceBindTakeoverSheet(
    device: ScannedDevice?,
    onClose: () -> Unit,
    onConfirm: (ScannedDevice) -> Unit,
) {
    // The sheet is shown while device is non-null. Dismissal and the cancel button both route to
    // onClose, and the caller hides the sheet by clearing device.
    FsBottomSheet(visible = device != null, onDismiss = onClose, title = "接管本人设备") {
        device?.let { d ->
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
                Text(
                    "${d.name} · ${d.mac}",
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                Text(
                    "这台设备已在其他账号绑定。仅当它确属本人、此刻就在你手边时继续；接管后原账号将失去该设备，已采集的历史健康数据仍归原账号、不迁移。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                FsNoticeText(
                    "请勿对他人设备操作。接管会写入系统安全记录（原账号标识与时间）。",
                    tone = FsTone.Gold,
                    icon = Icons.Default.Warning,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    FsButtonGhost(text = "取消", onClick = onClose, modifier = Modifier.weight(1f))
                    // Confirming passes the exact device named in the sheet, so the caller acts on
                    // what the user saw.
                    FsButtonPrimary(text = "确认接管", onClick = { onConfirm(d) }, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
