/*
 * Provides Compose widgets that show device facts: status chips that map enum values to FsTone
 * colours, two capability tables, cards for sampling rules and firmware OTA, and gold warning
 * banners. One table reads a DeviceModel's static caps. The other reads the CapabilitySpec list
 * that a device returns after the handshake. Both tables use the same private cell composables and
 * COL_* widths, so header and row cells line up inside a bordered column that scrolls
 * horizontally. The widgets hold no state of their own beyond each table's remembered scroll
 * state, and they read only their parameters and FsTheme. Empty input stops early: a table becomes
 * a neutral notice bar, RedlineNotice draws nothing, and PlatformNotice draws nothing when
 * platforms is null or includes iOS.
 */
package com.vellenex.app.core.ui.device

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DeviceModel
import com.vellenex.app.data.mock.DeviceStatus
import com.vellenex.app.data.mock.SamplingInterval
import com.vellenex.app.data.mock.VENDOR_LABEL
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.data.model.Device
import com.vellenex.app.data.model.DeviceVendor
import com.vellenex.app.data.model.Platform
import com.vellenex.app.domain.CapabilityCategory
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.theory.SleepFoundationRegistry

// ============================================================
// BLE 设备可视化共享组件：
// 能力矩阵 / 采样卡 / OTA 卡 / 状态芯片 / 红线提示。
// ============================================================

// ── 状态芯片（厂商 / 设备销售状态）────────────────────────────

@Composable
fun VendorBadge(vendor: DeviceVendor) {
    // The when is used as a value and has no else branch, so every DeviceVendor case needs its own
    // tone here.
    val tone = when (vendor) {
        DeviceVendor.Evmero -> FsTone.Jade
        DeviceVendor.RWFit -> FsTone.Gold
        DeviceVendor.RnD -> FsTone.Neutral
    }
    // A vendor with no entry in VENDOR_LABEL shows a dash rather than an empty chip.
    FsStatusChip(VENDOR_LABEL[vendor] ?: "—", tone = tone)
}

@Composable
fun DeviceStatusChip(status: DeviceStatus) {
    // Same exhaustive mapping as VendorBadge: on sale is jade, legacy is gold, and R&D is neutral.
    val tone = when (status) {
        DeviceStatus.OnSale -> FsTone.Jade
        DeviceStatus.Legacy -> FsTone.Gold
        DeviceStatus.Rd -> FsTone.Neutral
    }
    // The text comes from the status's own label, so unlike VendorBadge no fallback is needed.
    FsStatusChip(status.label, tone = tone)
}

@Composable
fun DerivedKindChip(kind: DerivedKind, cLevel: Boolean) {
    // Only Measured counts as measured; every other DerivedKind is shown as a device estimate in
    // gold.
    val measured = kind == DerivedKind.Measured
    // Example: Measured with cLevel true gives "实测 · C级" in jade, and a non-measured kind with
    // cLevel false gives just "按设备推算" in gold.
    FsStatusChip(
        (if (measured) "实测" else "按设备推算") + (if (cLevel) " · C级" else ""),
        tone = if (measured) FsTone.Jade else FsTone.Gold,
    )
}

@Composable
fun IntervalChip(interval: SamplingInterval?) {
    // A null interval marks a capability that is not sampled on a schedule. Only ThirtySixty,
    // where the user can pick the interval, gets the jade tone.
    when (interval) {
        null -> FsStatusChip("非周期项", tone = FsTone.Neutral)
        SamplingInterval.ThirtySixty -> FsStatusChip("30/60 分钟可选", tone = FsTone.Jade)
        SamplingInterval.Fixed60 -> FsStatusChip("固定 60 分钟 · 仅开关", tone = FsTone.Neutral)
    }
}

// ── 能力矩阵（按来源区分）────────────────────────────────────

@Composable
fun CapabilityMatrix(
    model: DeviceModel,
    title: String? = null,
    dense: Boolean = false,
) {
    // A model with no caps is treated as R&D-only. The notice says that collection features must
    // not be shown, and the early return also skips the title and the legend.
    if (model.caps.isEmpty()) {
        FsNoticeBar(
            "${model.name} 为研发规划，未登记任何可用采集能力；生产环境不得展示采集功能。",
            FsTone.Neutral,
        )
        return
    }
    // The outer column stacks the optional title, the table and the legend with xs spacing.
    Column(
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        if (title != null) {
            Text(
                title,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
            )
        }
        // 表格容器（列头 + 行）
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                .horizontalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 表头
            Row(
                modifier = Modifier
                    .background(FsTheme.colors.cardAlt)
                    .padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.sm),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each header cell uses the same COL_* width as the row cell below it; if one side
                // changes alone, the columns drift apart. The seven widths add up to 746 dp plus
                // horizontal padding, which the container's horizontalScroll lets the user pan
                // across.
                MatrixHeadCell("指标", COL_NAME)
                MatrixHeadCell("来源", COL_SOURCE)
                MatrixHeadCell("单位", COL_UNIT)
                MatrixHeadCell("实时", COL_REALTIME)
                MatrixHeadCell("采样间隔", COL_INTERVAL)
                MatrixHeadCell("可用历史", COL_HISTORY)
                MatrixHeadCell("校准 / 备注", COL_NOTE)
            }
            // Rows follow the order of model.caps. In dense mode the vertical padding drops from
            // the theme's sm to a fixed 6 dp.
            model.caps.forEach { c ->
                Row(
                    modifier = Modifier.padding(
                        horizontal = FsTheme.space.md,
                        vertical = if (dense) 6.dp else FsTheme.space.sm,
                    ),
                    verticalAlignment = Alignment.Top,
                ) {
                    MatrixCell(c.name, COL_NAME, weight = FontWeight.Medium)
                    // The chip is wrapped in ChipCell because a chip has no fixed width, while
                    // text cells set their width themselves.
                    ChipCell(COL_SOURCE) { DerivedKindChip(c.derivedKind, c.cLevel) }
                    MatrixCell(c.unit, COL_UNIT, muted = true)
                    // A capability that can't be read in real time shows "仅历史" in muted ink,
                    // matching the legend below.
                    MatrixCell(if (c.realtime) "支持" else "仅历史", COL_REALTIME, muted = !c.realtime)
                    ChipCell(COL_INTERVAL) { IntervalChip(c.interval) }
                    MatrixCell(c.availableHistory, COL_HISTORY, muted = true)
                    // The note column is a fixed-width Row, so the optional calibration chip and
                    // the note text share the 230 dp.
                    Row(
                        modifier = Modifier.width(COL_NOTE),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The calibration chip and its xs spacer appear only when
                        // calibrationRequired is true; otherwise the note starts at the left edge
                        // of the column.
                        if (c.calibrationRequired) {
                            FsStatusChip("需校准", tone = FsTone.Info)
                            Spacer(Modifier.width(FsTheme.space.xs))
                        }
                        // A null note is shown as a dash, so the cell never renders empty.
                        Text(
                            c.note ?: "—",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.55f),
                        )
                    }
                }
            }
        }
        // The legend explains the labels produced by DerivedKindChip and the cells above, so it
        // has to change whenever those texts change.
        Text(
            "读法：来源「实测」= 设备直接测得；「按设备推算」= 设备算法估算，只看趋势；" +
                "「需校准」= 需先用同源设备或医院检测校准；「仅历史」= 不能实时测量，只能同步历史记录。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/**
 * These column widths are shared by both tables. RealCapabilityMatrix uses COL_SOURCE for two of
 * its columns.
 */
private val COL_NAME = 76.dp
private val COL_SOURCE = 104.dp
private val COL_UNIT = 62.dp
private val COL_REALTIME = 46.dp
private val COL_INTERVAL = 124.dp
private val COL_HISTORY = 104.dp
private val COL_NOTE = 230.dp

@Composable
private fun MatrixHeadCell(label: String, width: Dp) {
    // Header text uses medium weight at 45% ink alpha; the fixed width is what keeps it over its
    // column.
    Text(
        label,
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier.width(width),
    )
}

@Composable
private fun MatrixCell(
    text: String,
    width: Dp,
    weight: FontWeight = FontWeight.Normal,
    muted: Boolean = false,
) {
    // Muted cells use 55% ink alpha, and other cells use full ink.
    Text(
        text,
        style = FsTheme.type.captionXs.copy(fontWeight = weight),
        color = if (muted) FsTheme.colors.inkA(0.55f) else FsTheme.colors.ink,
        modifier = Modifier.width(width),
    )
}

@Composable
private fun ChipCell(width: Dp, content: @Composable () -> Unit) {
    // A fixed-width Box aligned top-start keeps the next column in place whatever width the chip
    // takes.
    Box(Modifier.width(width), contentAlignment = Alignment.TopStart) { content() }
}

// ── 能力矩阵（设备返回的动态能力）────────────────────────────

/**
 * 渲染设备握手后返回的能力列表。
 */
@Composable
fun RealCapabilityMatrix(
    caps: List<CapabilitySpec>,
    title: String? = null,
) {
    // Until the handshake returns capabilities, the list is empty and only this notice is shown;
    // no collection capability appears.
    if (caps.isEmpty()) {
        FsNoticeBar(
            "尚未读取到该设备支持的能力：连接并完成握手后由设备返回；未返回前不展示任何采集能力。",
            FsTone.Neutral,
        )
        return
    }
    // The supported count is computed once per composition and used only in the footer text.
    val supportedCount = caps.count { it.supported }
    Column(
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        if (title != null) {
            Text(
                title,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                .horizontalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .background(FsTheme.colors.cardAlt)
                    .padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.sm),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only four headers appear here. "分类" and "设备能力" both take COL_SOURCE, matching
                // the row cells for category and status.
                MatrixHeadCell("能力项", COL_NAME)
                MatrixHeadCell("分类", COL_SOURCE)
                MatrixHeadCell("设备能力", COL_SOURCE)
                MatrixHeadCell("采样 / 说明", COL_NOTE)
            }
            caps.forEach { c ->
                Row(
                    modifier = Modifier.padding(
                        horizontal = FsTheme.space.md,
                        vertical = FsTheme.space.sm,
                    ),
                    verticalAlignment = Alignment.Top,
                ) {
                    // 能力名，基础观察项下方附标记
                    Column(
                        modifier = Modifier.width(COL_NAME),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Text(
                            c.display,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.ink,
                        )
                        // The "基础观察" chip appears only for supported entries. Either the metric
                        // check or the display-name check in SleepFoundationRegistry is enough to
                        // qualify.
                        if (c.supported &&
                            (SleepFoundationRegistry.isFoundationObservationMetric(c.metric) ||
                                SleepFoundationRegistry.isFoundationObservationCapability(c.display))
                        ) {
                            // A 2 dp gap separates the chip from the capability name above it.
                            Spacer(Modifier.size(2.dp))
                            FsStatusChip("基础观察", tone = FsTone.Jade)
                        }
                    }
                    MatrixCell(c.category.label, COL_SOURCE, muted = true)
                    ChipCell(COL_SOURCE) {
                        // A blank statusLabel falls back to a label derived from supported. For
                        // example, "" with supported false shows "不支持" in neutral, while a
                        // non-blank label is shown as is, with the tone still set by supported.
                        FsStatusChip(
                            c.statusLabel.ifBlank { if (c.supported) "支持" else "不支持" },
                            tone = if (c.supported) FsTone.Jade else FsTone.Neutral,
                        )
                    }
                    // Entries with a metric get a measurement line. For example, measured true
                    // with sampling "1h" gives "实测/推算：实测 · 1h", and a blank sampling drops the " ·
                    // " suffix.
                    val note = if (c.metric != null) {
                        "实测/推算：" + (if (c.measured) "实测" else "按设备推算") +
                            (if (c.sampling.isNotBlank()) " · ${c.sampling}" else "")
                    } else {
                        // Entries without a metric show their applicabilityNote, or a dash when it
                        // is null.
                        c.applicabilityNote ?: "—"
                    }
                    MatrixCell(note, COL_NOTE, muted = true)
                }
            }
        }
        // The first count covers only the DATA category. For example, 10 entries with 6 of them
        // DATA, 4 of those supported and 7 supported overall read as 4/6, then 10 in total with 7
        // supported. The text also explains why watch-only fields show as unsupported on a ring.
        Text(
            "健康数据采集支持 ${caps.filter { it.category == CapabilityCategory.DATA }.count { it.supported }}" +
                "/${caps.count { it.category == CapabilityCategory.DATA }} 项；" +
                "全表共 ${caps.size} 项（设备支持 $supportedCount 项）。「设备功能 / 设备信息」里包含表盘、天气、音乐、4G 等手表字段，" +
                "戒指没有对应硬件，显示不支持属正常，不代表测量能力缺失。" +
                "「实测」= 设备直接测得；「按设备推算」= 设备算法估算，只看趋势；" +
                "「基础观察」= 睡眠等基础项，用于启动条件判断。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.40f),
        )
    }
}

// ── 采样纪律卡 ────────────────────────────────────────────────

@Composable
fun SamplingCard(model: DeviceModel, modifier: Modifier = Modifier) {
    // Each pair holds a label and its value in display order. The sleepRealtime flag is the only
    // value turned from a Boolean into text here.
    val rows = listOf(
        "监测间隔" to model.sampling.intervalLabel,
        "监测时段" to model.sampling.windowLabel,
        "设备存储" to model.sampling.storageLabel,
        "睡眠实时分期" to if (model.sampling.sleepRealtime) "支持" else "不支持",
        "睡眠说明" to model.sampling.sleepNote,
    )
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        // The weighted spacer pushes model.model to the right end of the header, after the icon
        // and the title.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Icon(Icons.Default.Refresh, contentDescription = null, tint = FsTheme.colors.brand, modifier = Modifier.size(14.dp))
            Text("采样纪律", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
            Spacer(Modifier.weight(1f))
            Text(model.model, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f))
        }
        // Each row gives the label a fixed 80 dp and the value the remaining width via weight, so
        // long values wrap inside their column instead of pushing the label.
        rows.forEach { (k, v) ->
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                Text(k, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f), modifier = Modifier.width(80.dp))
                Text(v, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.7f), modifier = Modifier.weight(1f))
            }
        }
    }
}

// ── OTA 卡 ────────────────────────────────────────────────────

@Composable
fun OtaCard(
    model: DeviceModel,
    modifier: Modifier = Modifier,
    extra: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // The card chrome and padding match SamplingCard, so the two cards look alike when stacked.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Icon(Icons.Default.Refresh, contentDescription = null, tint = FsTheme.colors.brand, modifier = Modifier.size(14.dp))
            Text("固件 OTA", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
            Spacer(Modifier.weight(1f))
            // Both the chip text and its tone follow ota.supported.
            FsStatusChip(if (model.ota.supported) "支持" else "不支持", tone = if (model.ota.supported) FsTone.Jade else FsTone.Neutral)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            Text("升级方案", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f), modifier = Modifier.width(80.dp))
            Text(model.ota.tech, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.7f), modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            Text("前置校验", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f), modifier = Modifier.width(80.dp))
            Text(model.ota.precheck, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.7f), modifier = Modifier.weight(1f))
        }
        // The note row is added only when ota.note is not null, unlike the tech and precheck rows,
        // which always show.
        model.ota.note?.let {
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                Text("说明", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f), modifier = Modifier.width(80.dp))
                Text(it, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.7f), modifier = Modifier.weight(1f))
            }
        }
        // Caller content goes in its own column at the bottom of the card with sm spacing, and
        // ColumnScope is the receiver for that inner column.
        extra?.let {
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) { it() }
        }
    }
}

// ── 红线 / 平台提示 ────────────────────────────────────────────

@Composable
fun RedlineNotice(model: DeviceModel, modifier: Modifier = Modifier) {
    // With no redlines nothing is composed, so the caller's modifier has no effect.
    if (model.redlines.isEmpty()) return
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.goldDeep.copy(alpha = 0.22f), RoundedCornerShape(FsTheme.shape.card))
            .padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.sm),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(Icons.Default.Warning, contentDescription = null, tint = FsTheme.colors.goldDeep, modifier = Modifier.size(12.dp).padding(top = 2.dp))
        // The model name comes first, then every redline joined with a full-width semicolon in
        // list order.
        Text(
            "${model.name} · 红线：${model.redlines.joinToString("；")}",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.goldDeep,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
fun PlatformNotice(device: Device, modifier: Modifier = Modifier) {
    // A null platforms list means nothing is known, so no notice is shown.
    val platforms = device.platforms ?: return
    // Only a list that lacks Ios reaches the banner. An empty non-null list therefore still shows
    // the Android-only notice.
    if (platforms.contains(Platform.Ios)) return
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.goldDeep.copy(alpha = 0.22f), RoundedCornerShape(FsTheme.shape.card))
            .padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.sm),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The styling matches RedlineNotice apart from the Info icon and the fixed message text.
        Icon(Icons.Default.Info, contentDescription = null, tint = FsTheme.colors.goldDeep, modifier = Modifier.size(12.dp).padding(top = 2.dp))
        Text(
            "本设备当前仅支持 Android 端；iOS 端可在 iOS 设备上查看服务器同步的历史数据。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.goldDeep,
            modifier = Modifier.weight(1f),
        )
    }
}
