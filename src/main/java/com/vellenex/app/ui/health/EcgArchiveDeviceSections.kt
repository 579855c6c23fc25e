/*
 * Two stateless Compose cards for PTT capture and multi-lead ECG capture: every value arrives as a
 * parameter, and the only way out is the onStart/onStop callbacks. Each card picks its chip tone
 * and chip label from the same ordered checks. Disconnected comes before unsupported, which comes
 * before collecting (and, for multi-lead, before a finished result). The body shows only a notice
 * line when the device is disconnected or unsupported. Otherwise it shows info rows, any device
 * error, a live waveform with a stop button while collecting or a start button when not, and a
 * closing disclaimer.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/**
 * PTT（脉搏传导时间）采集卡 —— 采集中呈现实测波形/数值，不输出诊断结论。
 */
@Composable
internal fun EcgArchivePttSection(
    connected: Boolean,
    supported: Boolean,
    collecting: Boolean,
    progress: Int?,
    pttMode: Boolean?,
    wave: List<Float>,
    heartRate: Int?,
    hrv: Int?,
    error: String?,
    onStart: () -> Unit,
    onStop: () -> Unit,
) {
    // The order here must match the chip text below so colour and label agree; with
    // connected=false and collecting=true, the first branch wins, giving Neutral and "未连接真机".
    val tone = when {
        !connected -> FsTone.Neutral
        !supported -> FsTone.Neutral
        collecting -> FsTone.Info
        else -> FsTone.Neutral
    }
    FsSectionCard(
        title = "PTT（脉搏传导时间）",
        trailing = {
            FsStatusChip(
                text = when {
                    !connected -> "未连接真机"
                    !supported -> "该型号不支持"
                    collecting -> "采集中"
                    else -> "待采集"
                },
                tone = tone,
            )
        },
    ) {
        // In the disconnected and unsupported branches no button is drawn, so onStart and onStop
        // cannot be triggered in those states.
        when {
            !connected -> EcgArchiveNoticeLine("未连接真机：请先在设备页连接戒指。")
            !supported -> EcgArchiveNoticeLine("当前设备不支持 PTT 采集，按「不支持」处理，不提供采集入口。")
            else -> {
                EcgArchiveInfoRow("设备能力", "支持 PTT")
                // pttMode has three display states: null gives "—", true gives "PTT 模式内", false
                // gives "已退出 PTT 模式".
                EcgArchiveInfoRow(
                    "设备模式",
                    pttMode?.let { if (it) "PTT 模式内" else "已退出 PTT 模式" } ?: "—",
                )
                // Progress is printed as given with a percent sign and is not clamped, so 42 shows
                // "42%"; null shows "—".
                EcgArchiveInfoRow("采集进度", progress?.let { "$it%" } ?: "—")
                EcgArchiveInfoRow("平均心率", heartRate?.let { "$it bpm" } ?: "—")
                EcgArchiveInfoRow("平均 HRV", hrv?.let { "$it ms" } ?: "—")
                // The error line appears whenever error is non-null, whether or not collection is
                // running.
                error?.let { EcgArchiveNoticeLine("设备错误：$it") }
                // Exactly one of the stop or start buttons is drawn, chosen only by collecting,
                // and the waveform box exists only while collecting.
                if (collecting) {
                    Spacer(Modifier.height(FsTheme.space.sm))
                    // 波形框：圆角浅底色 + 细描边
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(FsTheme.colors.brandDeep.copy(alpha = 0.04f))
                            .border(
                                1.dp,
                                FsTheme.colors.brandDeep.copy(alpha = 0.1f),
                                RoundedCornerShape(12.dp),
                            )
                            .padding(FsTheme.space.sm),
                    ) {
                        // The wave list is passed straight to the view at a fixed 96dp height
                        // inside the rounded, tinted frame.
                        EcgWaveformView(wave, Modifier.fillMaxWidth().height(96.dp))
                    }
                    Spacer(Modifier.height(FsTheme.space.sm))
                    FsButtonGhost(
                        text = "停止 PTT 采集",
                        onClick = onStop,
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    Spacer(Modifier.height(FsTheme.space.sm))
                    FsButtonPrimary(
                        text = "开始 PTT 采集",
                        onClick = onStart,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // This disclaimer closes every connected and supported state, collecting or not.
                Spacer(Modifier.height(FsTheme.space.sm))
                EcgArchiveNoticeLine(
                    "PTT 仅呈现设备实测数据的波形与数值，不输出诊断结论；诊断一律进入专业流程。",
                )
            }
        }
    }
}

/**
 * 多导联心电采集卡 —— 采集中呈现导联 1–6 的波形，完成后呈现设备平均值。
 * 设备给出的疾病诊断信息不用于判定。
 */
@Composable
internal fun EcgArchiveMultiLeadSection(
    connected: Boolean,
    supported: Boolean,
    collecting: Boolean,
    progress: Int?,
    heartRate: Int?,
    qt: Int?,
    hrv: Int?,
    leadOff: Boolean,
    waves: Map<Int, List<Float>>,
    result: VendorEvent.MultiLeadEcgResult?,
    error: String?,
    onStart: () -> Unit,
    onStop: () -> Unit,
) {
    // Jade is reached only when not collecting, so a result left over from an earlier run keeps
    // the chip on Info/"采集中" during a new run.
    val tone = when {
        !connected -> FsTone.Neutral
        !supported -> FsTone.Neutral
        collecting -> FsTone.Info
        result != null -> FsTone.Jade
        else -> FsTone.Neutral
    }
    FsSectionCard(
        title = "多导联心电",
        trailing = {
            FsStatusChip(
                text = when {
                    !connected -> "未连接真机"
                    !supported -> "该型号不支持"
                    collecting -> "采集中"
                    result != null -> "采集完成"
                    else -> "待采集"
                },
                tone = tone,
            )
        },
    ) {
        when {
            !connected -> EcgArchiveNoticeLine("未连接真机：请先在设备页连接戒指。")
            !supported -> EcgArchiveNoticeLine("当前设备不支持多导联心电采集，按「不支持」处理，不提供采集入口。")
            else -> {
                EcgArchiveInfoRow("设备能力", "支持多导联")
                EcgArchiveInfoRow("采集进度", progress?.let { "$it%" } ?: "—")
                // 采集过程中的实时指标
                EcgArchiveInfoRow("实时心率", heartRate?.let { "$it bpm" } ?: "—")
                EcgArchiveInfoRow("实时 QT", qt?.let { "$it ms" } ?: "—")
                EcgArchiveInfoRow("实时 HRV", hrv?.let { "$it ms" } ?: "—")
                // The lead-off warning depends only on the leadOff flag and can appear with or
                // without collecting.
                if (leadOff) {
                    EcgArchiveNoticeLine("I 导联脱落：请保持手指/电极贴合，脱落持续会由设备结束测量。")
                }
                error?.let { EcgArchiveNoticeLine("设备错误：$it") }
                // The averages row is controlled by result alone, not by collecting, so old
                // averages stay visible during a new capture; each null average shows "—".
                if (result != null) {
                    Spacer(Modifier.height(FsTheme.space.sm))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The three cells share the row width equally through weight(1f).
                        ValueCell(
                            label = "平均心率",
                            value = result.avgHeart?.let { "$it bpm" } ?: "—",
                            modifier = Modifier.weight(1f),
                        )
                        ValueCell(
                            label = "平均 QT",
                            value = result.avgQt?.let { "$it ms" } ?: "—",
                            modifier = Modifier.weight(1f),
                        )
                        ValueCell(
                            label = "平均 HRV",
                            value = result.avgHrv?.let { "$it ms" } ?: "—",
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                if (collecting) {
                    // The emptiness check only skips the spacer; a map holding only empty lists
                    // still adds the spacer but draws no lead.
                    if (waves.isNotEmpty()) {
                        Spacer(Modifier.height(FsTheme.space.sm))
                        (1..6).forEach { lead ->
                            val data = waves[lead].orEmpty()
                            // Only keys 1 to 6 are read, in that order, and empty or absent leads
                            // are skipped; with waves={1:[…], 3:[], 9:[…]}, only "导联 1" and its
                            // 56dp trace are drawn.
                            if (data.isNotEmpty()) {
                                Text(
                                    text = "导联 $lead",
                                    color = FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                    modifier = Modifier.padding(top = 4.dp),
                                )
                                EcgWaveformView(data, Modifier.fillMaxWidth().height(56.dp))
                            }
                        }
                    }
                    Spacer(Modifier.height(FsTheme.space.sm))
                    FsButtonGhost(
                        text = "停止多导联采集",
                        onClick = onStop,
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    // This branch covers both the idle state and the finished state, so a new
                    // capture can be started while earlier averages are still shown.
                    Spacer(Modifier.height(FsTheme.space.sm))
                    FsButtonPrimary(
                        text = "开始多导联采集",
                        onClick = onStart,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // The disclaimer is shown in every connected and supported state, below the
                // button.
                Spacer(Modifier.height(FsTheme.space.sm))
                EcgArchiveNoticeLine(
                    "设备给出的疾病诊断信息不用于判定；本页仅呈现波形与设备平均值。",
                )
            }
        }
    }
}
