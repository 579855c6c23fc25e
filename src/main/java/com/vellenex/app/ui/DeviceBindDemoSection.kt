/*
 * Runs and draws a simulated device-binding flow in Compose, where the caller holds all state and
 * these composables only read it and report changes back through callbacks. DeviceBindDemoEffects
 * is the timing part: it watches the scan phase and the unbind step and, after a fixed delay,
 * calls back so the caller can move to the next state. DeviceBindOtaDemoBlock draws a collapsible
 * firmware-update panel whose look is set entirely by its parameters. Whether it is expanded,
 * whether progress exists and how far it has gone all come from the caller, which must also
 * advance them. Nothing here writes firmware or scans for real; every step is timed or driven by
 * the caller.
 */
package com.vellenex.app.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DeviceModel
import com.vellenex.app.data.mock.DeviceStatus
import com.vellenex.app.data.mock.modelById
import com.vellenex.app.data.model.Device
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import kotlinx.coroutines.delay

/** 模拟流程的定时效果：扫描 3 秒后进入「已发现」；解绑清理 0.9 秒后回调。 */
@Composable
fun DeviceBindDemoEffects(
    scanPhase: ScanPhase,
    onScanPhaseChange: (ScanPhase) -> Unit,
    unbindStep: UnbindStep?,
    onUnbindCleaned: () -> Unit,
) {
    // Keyed on scanPhase, so the effect restarts whenever the phase changes. If the phase leaves
    // Scanning before 3000 ms (for example Scanning at 0 s, Idle at 1 s), the pending coroutine is
    // cancelled and Found is never reported. Because the key must change to rerun, the callback
    // fires once per entry into Scanning, not repeatedly while it stays there.
    LaunchedEffect(scanPhase) {
        if (scanPhase == ScanPhase.Scanning) {
            // delay suspends the effect's coroutine rather than blocking the UI thread; the
            // argument is in milliseconds.
            delay(3000)
            onScanPhaseChange(ScanPhase.Found)
        }
    }
    // Same pattern for unbinding: null and every step other than Cleaning do nothing.
    // onUnbindCleaned fires once, 900 ms after unbindStep becomes Cleaning. If the caller leaves
    // the step at Cleaning, the effect does not run again until the key changes.
    LaunchedEffect(unbindStep) {
        if (unbindStep == UnbindStep.Cleaning) {
            delay(900)
            onUnbindCleaned()
        }
    }
}

/** 设备 OTA 升级 · 模拟。 */
@Composable
fun DeviceBindOtaDemoBlock(
    draftModel: DeviceModel?,
    info: OtaDemo,
    expanded: Boolean,
    otaProgress: Int?,
    onToggle: () -> Unit,
    onStart: () -> Unit,
) {
    // Outer column stacks the always-visible header row above the optional detail panel, with
    // small spacing between them.
    Column(modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm), verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
        // Tapping the header only calls onToggle; the panel opens or closes only when the caller
        // passes a new expanded value back in.
        Row(
            modifier = Modifier.clickable { onToggle() },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
        ) {
            // The arrow icon is the same in both states; this block does not rotate it or swap it
            // according to expanded.
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = FsTheme.colors.brand,
            )
            Text(
                "固件 OTA",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
            )
            // The version summary in the header is shown even when collapsed, so both versions
            // stay visible without opening the panel.
            Text(
                "当前 ${info.current} · 最新 ${info.latest}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
        // Detail content is only composed while expanded is true; when collapsed none of it,
        // including the progress bar, is built.
        if (expanded) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.paper.copy(alpha = 0.70f))
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            ) {
                // Two columns with weight 1f each split the row width evenly between the current
                // and latest version.
                Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "当前固件版本",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                        )
                        Text(
                            info.current,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.inkA(0.80f),
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "最新版本",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                        )
                        // The latest version uses the brand colour, while the current version uses
                        // muted ink, so the target version stands out.
                        Text(
                            info.latest,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.brand,
                        )
                    }
                }
                // info.notes is shown as given, with no truncation or formatting applied here.
                Text(
                    info.notes,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                // The upgrade method and pre-check line appear only when a draft model is
                // supplied; with null it is left out and the rest of the panel is unchanged.
                if (draftModel != null) {
                    Text(
                        "升级方案：${draftModel.ota.tech}；前置核对：${draftModel.ota.precheck}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                }
                // otaProgress doubles as the started flag: null means no simulated upgrade yet, so
                // the start button shows. Any number, including 0, switches to the progress view.
                // This block never increases the value itself.
                if (otaProgress != null) {
                    Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "模拟升级中…（模拟，非真实刷写）",
                                modifier = Modifier.weight(1f),
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                            )
                            // The integer is printed as-is, so 40 becomes "40%"; no rounding or
                            // bounds are applied.
                            Text(
                                "$otaProgress%",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                            )
                        }
                        // Dividing by 100f maps the percent onto a 0–1 fraction for the bar, for
                        // example 40 → 0.4f and 100 → 1.0f. The value is not clamped here before
                        // it is passed on.
                        FsMiniBar(otaProgress / 100f, Modifier.fillMaxWidth())
                        // The completion note uses >= rather than ==, so it also shows if the
                        // caller overshoots to a value above 100.
                        if (otaProgress >= 100) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = FsTheme.colors.brand,
                                )
                                Text(
                                    "模拟完成：实际 OTA 依能力开启，中断按厂商恢复策略处理。",
                                    style = FsTheme.type.captionXs,
                                    color = FsTheme.colors.brand,
                                )
                            }
                        }
                    }
                } else {
                    // The start button is shown only while otaProgress is null. It forwards
                    // straight to onStart, and it disappears only after the caller sets a non-null
                    // progress value.
                    FsButtonGhost(
                        "模拟升级",
                        onClick = onStart,
                        modifier = Modifier.padding(top = FsTheme.space.xs),
                    )
                }
            }
        }
    }
}

/** 型号快速查看：加载中 → 内嵌型号列表。 */
@Composable
fun DeviceBindModelQuickLookSection(
    scanPhase: ScanPhase,
    boundIds: List<String>,
    rdDevices: List<Device>,
    nearbyCount: Int,
    onScanPhaseChange: (ScanPhase) -> Unit,
    onBindTarget: (Discoverable) -> Unit,
) {
    // 当前不展示；卡片内容保留。
    if (false) {
        FsSectionCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "型号快速查看",
                    style = FsTheme.type.headingSm,
                    color = FsTheme.colors.ink,
                    modifier = Modifier.weight(1f),
                )
                if (scanPhase == ScanPhase.Scanning) {
                    FsStatusChip("加载中…", FsTone.Info)
                }
            }
            when (scanPhase) {
                ScanPhase.Idle -> {
                    FsButtonPrimary(
                        "查看型号目录（不发起扫描）",
                        onClick = { onScanPhaseChange(ScanPhase.Scanning) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                ScanPhase.Scanning -> {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = FsTheme.space.xl),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
                    ) {
                        val infinite = rememberInfiniteTransition(label = "scan")
                        val angle by infinite.animateFloat(
                            initialValue = 0f, targetValue = 360f,
                            animationSpec = infiniteRepeatable(tween(2400), RepeatMode.Restart),
                            label = "angle",
                        )
                        val pulse by infinite.animateFloat(
                            initialValue = 0.25f, targetValue = 1f,
                            animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
                            label = "pulse",
                        )
                        Box(
                            modifier = Modifier.size(80.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = null,
                                modifier = Modifier.size(80.dp).rotate(angle),
                                tint = FsTheme.colors.brand.copy(alpha = pulse),
                            )
                        }
                        Text(
                            "正在搜索可配对的设备…",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                        )
                    }
                }
                ScanPhase.Found, ScanPhase.Bound -> {
                    // 内嵌型号列表
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Icon(
                                imageVector = Icons.Default.Search,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = FsTheme.colors.brand,
                            )
                            Text(
                                "发现 $nearbyCount 台附近设备",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                            )
                        }
                        DISCOVERABLE.forEach { dev ->
                            val isBound = boundIds.contains(dev.id)
                            val legacy = modelById(dev.modelId)?.status == DeviceStatus.Legacy
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                                    .background(FsTheme.colors.paper.copy(alpha = 0.70f))
                                    .padding(
                                        horizontal = FsTheme.space.md,
                                        vertical = 10.dp,
                                    ),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                            Text(dev.name, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                                            FsStatusChip(dev.kindLabel, FsTone.Neutral)
                                            if (SleepFoundationRegistry.isFoundationObservationDevice(dev.capabilities)) {
                                                FsStatusChip("基础观察设备", FsTone.Jade)
                                            }
                                            if (legacy) {
                                                FsStatusChip("旧款（仅历史）", FsTone.Gold)
                                            }
                                        }
                                        Text(
                                            "${dev.vendorLabel} · ${dev.model} · 固件 ${dev.firmware} · SDK ${dev.sdkVersion} · 电量 ${dev.battery}%",
                                            style = FsTheme.type.captionXs,
                                            color = FsTheme.colors.inkA(0.45f),
                                        )
                                    }
                                    if (isBound) {
                                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                            Icon(
                                                imageVector = Icons.Default.Check,
                                                contentDescription = null,
                                                modifier = Modifier.size(12.dp),
                                                tint = FsTheme.colors.brand,
                                            )
                                            FsStatusChip("已绑定", FsTone.Jade)
                                        }
                                    } else {
                                        FsButtonGhost("绑定", onClick = { onBindTarget(dev) })
                                    }
                                }
                                if (legacy) {
                                    Text(
                                        "旧款（仅历史）：仅保留基础能力与历史同步，不提供实时测量；换设备形成方法断点，不跨型号比较按设备推算值。",
                                        style = FsTheme.type.captionXs,
                                        color = FsTheme.colors.goldDeep,
                                    )
                                }
                            }
                        }
                        rdDevices.forEach { dev ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                                    .background(FsTheme.colors.inkA(0.03f))
                                    .padding(
                                        horizontal = FsTheme.space.md,
                                        vertical = 10.dp,
                                    ),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                            Text(dev.name, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
                                            FsStatusChip(KIND_LABELS[dev.kind] ?: "—", FsTone.Neutral)
                                        }
                                        Text(
                                            "研发规划 · 能力待研发验证",
                                            style = FsTheme.type.captionXs,
                                            color = FsTheme.colors.inkA(0.45f),
                                        )
                                    }
                                    FsStatusChip("不可绑定", FsTone.Neutral)
                                }
                                Text(
                                    "研发规划，生产不展示采集能力（含 EEG）；相关能力不因宣传图默认存在，上线前需完成研发验证。",
                                    style = FsTheme.type.captionXs,
                                    color = FsTheme.colors.inkA(0.45f),
                                )
                            }
                        }
                        Text(
                            "绑定以设备端确认为准；一台设备同一时刻仅有一个有效归属。",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                        )
                    }
                }
            }
        }
    }
}

/** 研发规划原型设备列表。 */
@Composable
fun DeviceBindRdSection(rdDevices: List<Device>) {
    // 当前不展示；卡片内容保留。
    if (false) {
        rdDevices.forEach { dev ->
            FsSectionCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(dev.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.8f), modifier = Modifier.weight(1f))
                    FsStatusChip("研发规划 · 能力待研发验证", FsTone.Gold)
                }
                Text("研发规划原型：相关能力不因宣传图默认存在，上线前需完成研发验证后方可声明与展示。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
        }
    }
}
