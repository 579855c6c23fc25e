/*
 * Shared Compose pieces for device screens: a kind badge, signal and extras lists, an
 * attached-features card, a device switcher, a summary card and a footnote. Each reads from a
 * `Device` and/or a `DeviceModel` and keeps no state of its own. Selection in the switcher is
 * fully controlled by the caller through `value` and `onChange`. Kind text comes from
 * `KIND_LABEL`, but fallbacks differ: the badge shows "—" while the switcher and summary card show
 * "设备".
 */
package com.vellenex.app.core.ui.device

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DeviceModel
import com.vellenex.app.data.mock.KIND_LABEL
import com.vellenex.app.data.model.Device
import com.vellenex.app.data.model.DeviceKind

/**
 * 设备域跨屏共享组件（公共 kit 内）：KindBadge / RawSignalList / AttachedFeaturesCard /
 * DeviceSwitcher / DeviceSummaryCard。
 *
 * 语义色走 FsTone；芯片用 FsStatusChip。
 */

/** 设备类型徽章，文案取 KIND_LABEL，缺省显示 "—"。 */
@Composable
fun KindBadge(kind: DeviceKind) {
    FsStatusChip(KIND_LABEL[kind] ?: "—", FsTone.Neutral)
}

/**
 * 设备原始信号（Info 图标）与附加能力（Settings 图标）逐行列出。
 * rawSignals/extras 均空时整段不渲染。
 */
@Composable
fun RawSignalList(model: DeviceModel, modifier: Modifier = Modifier) {
    // The early return comes before `Column`, so the caller's modifier (padding, spacing) is not
    // applied either, and the section takes no space at all.
    if (model.rawSignals.isEmpty() && model.extras.isEmpty()) return
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Raw signals are listed first, then extras, each in list order; only the icon (Info vs
        // Settings) tells the two groups apart.
        model.rawSignals.forEach { s ->
            Row(verticalAlignment = Alignment.Top) {
                Icon(
                    Icons.Default.Info,
                    contentDescription = null,
                    tint = FsTheme.colors.brand,
                    modifier = Modifier
                        .size(12.dp)
                        .padding(top = 1.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(s, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.6f))
            }
        }
        model.extras.forEach { s ->
            Row(verticalAlignment = Alignment.Top) {
                Icon(
                    Icons.Default.Settings,
                    contentDescription = null,
                    tint = FsTheme.colors.brand,
                    modifier = Modifier
                        .size(12.dp)
                        .padding(top = 1.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(s, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.6f))
            }
        }
    }
}

/**
 * "SDK 附随功能"表视图。行 = name + note + 作用域 chip（样例→Info / 其余→Neutral）。
 * attached 为空时整段不渲染。
 */
@Composable
fun AttachedFeaturesCard(model: DeviceModel, modifier: Modifier = Modifier) {
    if (model.attached.isEmpty()) return
    FsSectionCard(
        "SDK 附随功能",
        {
            Icon(
                Icons.Default.Settings,
                contentDescription = null,
                tint = FsTheme.colors.brand,
                modifier = Modifier.size(16.dp),
            )
        },
    ) {
        model.attached.forEach { f ->
            Row(verticalAlignment = Alignment.Top) {
                // In a `Row`, the unweighted chip is measured at its natural width first, and name
                // and note split what remains 1 : 0.8. For example, with 180dp left, name gets
                // 100dp and note 80dp. Without a note, the name takes all of it.
                Text(
                    f.name,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.7f),
                    modifier = Modifier.weight(1f),
                )
                f.note?.let {
                    Text(
                        it,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.35f),
                        modifier = Modifier.weight(0.8f),
                    )
                }
                // The tone is an exact string match on `scope`: only "样例" gives Info, and every
                // other scope gives Neutral.
                FsStatusChip(
                    f.scope,
                    tone = if (f.scope == "样例") FsTone.Info else FsTone.Neutral,
                )
            }
        }
    }
}

/**
 * 多设备切换横条：只列已绑定且非只读的设备，FlowRow 自动换行。
 */
@Composable
fun DeviceSwitcher(
    devices: List<Device>,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // `rdOnly != true` keeps both `false` and `null`. A bound device with `rdOnly = null` is
    // listed, while one with `rdOnly = true` or `bound = false` is dropped.
    val bound = devices.filter { it.bound }.filter { it.rdOnly != true }
    // With no eligible devices the whole bar is skipped, so `value` is never checked against
    // anything.
    if (bound.isEmpty()) return
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        bound.forEach { d ->
            val selected = d.id == value
            val bg = if (selected) FsTheme.colors.brand else FsTheme.colors.card
            val border = if (selected) FsTheme.colors.brand else FsTheme.colors.hairline
            val fg = if (selected) FsTheme.colors.onBrandText else FsTheme.colors.inkA(0.6f)
            Row(
                modifier = Modifier
                    .background(bg, RoundedCornerShape(FsTheme.shape.chip))
                    .border(1.dp, border, RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { onChange(d.id) }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "${KIND_LABEL[d.kind] ?: "设备"} · ${d.model}",
                    color = fg,
                    style = FsTheme.type.captionXs,
                )
                // Only `Disconnected` adds the suffix; any other connection status shows just the
                // label.
                if (d.connectionStatus == com.vellenex.app.data.model.ConnectionStatus.Disconnected) {
                    Text(
                        "（断连）",
                        color = if (selected) FsTheme.colors.onBrandText.copy(alpha = 0.7f) else FsTheme.colors.inkA(0.4f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }
    }
}

/**
 * 设备总卡：图标块 + 品牌/状态 chip + 详情文字块 + 可选右侧 trailing 槽。
 * [content] 为右侧 trailing 槽；[onClick] 非空时整卡可点击。
 */
@Composable
fun DeviceSummaryCard(
    device: Device,
    model: DeviceModel?,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // Any status other than `Disconnected` counts as connected here, which drives both the
    // connection text and whether the last-valid time can appear.
    val connected = device.connectionStatus != com.vellenex.app.data.model.ConnectionStatus.Disconnected
    // When `onClick` is null, an empty `Modifier` is chained, so the card has no click handling.
    // It is placed after border and before padding, so the padded interior is clickable too.
    val clickMod = if (onClick == null) Modifier else Modifier.clickable(onClick = onClick)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(FsTheme.colors.card, RoundedCornerShape(FsTheme.shape.card))
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .then(clickMod)
            .padding(FsTheme.space.lg),
        verticalAlignment = Alignment.Top,
    ) {
        // 图标块
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(FsTheme.colors.brandSoft, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                KIND_LABEL[device.kind] ?: "设备",
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.width(FsTheme.space.md))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(device.name, style = FsTheme.type.bodySm, color = FsTheme.colors.ink)
                VendorBadge(device.vendor)
                // The status chip needs `model`; with a null model, only the name and vendor badge
                // show.
                model?.let { DeviceStatusChip(it.status) }
            }
            Column(verticalArrangement = Arrangement.Top) {
                // 字段以"标签：值"形式展示
                device.sdkVersion?.let {
                    // The SDK line is omitted entirely when `sdkVersion` is null, rather than
                    // showing a placeholder.
                    Text("SDK：$it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f))
                }
                model?.let {
                    Text("固件：${it.firmware}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f))
                }
                // The tail is appended only when disconnected and `lastValidAt` is non-null. For
                // example, a disconnected device with `lastValidAt = T` reads "连接：已断连 · 最后有效 T"; a
                // connected one never shows the time.
                Text(
                    "连接：${if (connected) "已连接" else "已断连"}" +
                        if (!connected && device.lastValidAt != null) " · 最后有效 ${device.lastValidAt}" else "",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f),
                )
                // `battery` is interpolated as is, with "%" appended, while a null `lastSyncAt`
                // shows "—".
                Text(
                    "电量：${device.battery}% · 最近同步：${device.lastSyncAt ?: "—"}",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f),
                )
            }
        }
        // The spacer is added only alongside `content`, so cards without a trailing slot have no
        // extra gap on the right.
        if (content != null) {
            Spacer(Modifier.width(FsTheme.space.sm))
            content()
        }
    }
}

/** 设备类页面的免责脚注。 */
internal val fsDeviceSharedLambda: @Composable () -> Unit = {
    Text(
        text = "非健康指标 · 当前范围以标注为准",
        color = FsTheme.colors.inkA(0.40f), style = FsTheme.type.captionXs,
    )
}
