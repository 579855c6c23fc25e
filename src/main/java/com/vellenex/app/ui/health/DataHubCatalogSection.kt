/*
 * Renders every group in DATA_GROUPS as a section card, with one list row per entry, and builds
 * each row's trailing text, colour, subtitle and reference bar from the callbacks it is given. The
 * supported callback decides everything else: an unsupported entry is never asked for a sample,
 * gets no click handler and shows muted text. For a supported entry, the latest sample is
 * formatted by label, stamped with a clock time and flagged when it is vendor-derived or
 * low-confidence. When a group has no supported entry, an empty state with a device-hub button
 * follows its rows.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.domain.SampleEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * All data arrives through the callbacks. Navigation goes out through onNavigate, as either an
 * entry's route or the device-hub route.
 */
@Composable
internal fun DataHubCatalogSection(
    supported: (DataEntry) -> Boolean,
    latest: (DataEntry) -> SampleEntity?,
    todaySteps: () -> Int,
    referenceOf: (DataEntry) -> MetricReference?,
    onNavigate: (String) -> Unit,
) {
    DATA_GROUPS.forEach { group ->
        FsSectionCard(
            title = group.title,
            trailing = {
                Text(
                    group.hint,
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            },
        ) {
            group.entries.forEach { entry ->
                val isSupported = supported(entry)
                // 不支持的指标不读取样本
                val sample = if (isSupported) latest(entry) else null
                // This is false when there is no sample or its qualityCode is null, because null
                // == true is false. Only a present code other than "good" sets it.
                val lowConfidence = sample?.qualityCode?.let { it != "good" } == true
                val rightText = when {
                    !isSupported -> "不支持"
                    // Entries that are alwaysAvailable or have no sample codes fall through to the
                    // plain enter text even when a sample exists. Other entries show the no-data
                    // text when latest returns null.
                    !entry.alwaysAvailable && entry.sampleCodes.isNotEmpty() ->
                        sample?.let { sample ->
                            if (entry.label == "计步") {
                                // 计步显示今日累计，而非单条计步样本值
                                "${todaySteps()} 步 · 今日累计"
                            } else {
                                // Formatting is chosen by the label string. For example, a MET
                                // value of 4.2 gives "4.2 MET · 中等强度", and a sleep value of 450
                                // gives "7.5 h" after dividing by 60.
                                val value = when (entry.label) {
                                    "梅脱" -> String.format(Locale.CHINA, "%.1f", sample.value) +
                                        " MET · " + metLevel(sample.value)
                                    "血糖" -> String.format(Locale.CHINA, "%.2f", sample.value) + " mmol/L"
                                    "睡眠详情" -> String.format(Locale.CHINA, "%.1f h", sample.value / 60.0)
                                    "血液成分" -> {
                                        // Counts how many of the four keys parse to a number above
                                        // zero, then adds one. For example, tCHO and lDL present
                                        // gives "已同步 3 项".
                                        val known = listOf("tCHO", "tAG", "hDL", "lDL").count {
                                            (parseExtraNumbers(sample.extraJson)[it] ?: 0.0) > 0.0
                                        }
                                        "已同步 ${known + 1} 项"
                                    }
                                    "身体成分" -> parseExtraNumbers(sample.extraJson)["BMI"]
                                        ?.takeIf { it > 0.0 }
                                        ?.let { "BMI ${fmt(it)}" }
                                        ?: "${fmt(sample.value)} %"
                                    else -> "${fmt(sample.value)} ${entry.unit}".trim()
                                }
                                // 值 · 更新时刻 · 推算 · 可信度低
                                val confidence = if (lowConfidence) " · 可信度低" else ""
                                "$value · ${clockOf(sample.observedAtMillis)}${if (sample.vendorDerived) " · 推算" else ""}$confidence"
                            }
                        } ?: "暂无数据"
                    else -> "进入"
                }
                // 副标题中的“参考”范围与对应小色条
                val ref = referenceOf(entry)
                // The key is resolved only when a sample exists, so rows without data carry no
                // reference text. It uses the first sample code that MetricKey.of maps to a
                // non-null key.
                val metricKey = if (sample != null) {
                    entry.sampleCodes.firstNotNullOfOrNull { MetricKey.of(it) }
                } else null
                val refText = metricKey?.let {
                    // 身体成分有个人基线时按个人基线，不套用通用范围
                    if (entry.label == "身体成分" && ref?.personalBaseline == true)
                        "体脂率按个人基线" else refShort(it)
                }
                // The bar accessory is built only when the reference has rows. A non-null ref with
                // empty rows still yields no accessory.
                val reference: (@Composable () -> Unit)? =
                    if (ref != null && ref.rows.isNotEmpty()) {
                        {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                MiniReferenceBar(ref, Modifier.width(96.dp))
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    "参考",
                                    color = FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                )
                            }
                        }
                    } else null
                FsListRow(
                    label = entry.label,
                    subtitle = listOfNotNull(entry.desc, refText?.let { "参考 $it" }).joinToString(" · "),
                    trailing = {
                        Text(
                            rightText,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            color = when {
                                // The branch order matters. An unsupported entry is muted even
                                // though its sample is null. A missing sample and low confidence
                                // share the same gold highlight.
                                !isSupported -> FsTheme.colors.inkA(0.45f)
                                sample == null -> FsTheme.colors.goldDeep
                                lowConfidence -> FsTheme.colors.goldDeep
                                else -> FsTheme.colors.inkA(0.8f)
                            },
                        )
                    },
                    onClick = if (isSupported) ({ onNavigate(entry.route) }) else null,
                    accessory = reference,
                )
            }
            // This calls supported again for each entry. The empty state appears below the
            // entries' rows rather than replacing them.
            if (group.entries.none { supported(it) }) {
                FsEmptyState(
                    title = "当前设备不支持该组指标",
                    hint = "未在设备能力中发现对应采集能力，本页不展示虚构数据或入口。",
                ) {
                    FsButtonGhost(
                        label = "去设备中心",
                        onClick = { onNavigate("app/device-hub") },
                    )
                }
            }
        }
    }
}

// ---- 格式化 ----

private fun fmt(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else String.format(Locale.CHINA, "%.1f", value)

/**
 * The instant and "today" both use the system zone, so the same-day test follows the device's
 * local date. A sample from earlier today shows "08:30", and one from yesterday shows something
 * like "03-14 08:30".
 */
private fun clockOf(millis: Long): String {
    val zone = ZoneId.systemDefault()
    val dt = Instant.ofEpochMilli(millis).atZone(zone)
    val today = LocalDate.now(zone)
    val pattern = if (dt.toLocalDate() == today) "HH:mm" else "MM-dd HH:mm"
    return DateTimeFormatter.ofPattern(pattern, Locale.CHINA).format(dt)
}

/**
 * Exactly 3 counts as moderate and exactly 6 is still moderate. Only values above 6 are high.
 */
private fun metLevel(v: Double): String = when {
    v < 3 -> "低强度"
    v <= 6 -> "中等强度"
    else -> "高强度"
}

// 各指标通用参考范围的简短说明
private fun refShort(key: MetricKey): String = when (key) {
    // The when has no else branch and compiles, so it is exhaustive over MetricKey. Any new
    // MetricKey value therefore needs a summary branch here.
    MetricKey.Hr -> "60–100 次/分"
    MetricKey.Spo2 -> "95%–100%"
    MetricKey.Temp -> "体表温度无通用正常范围，只与个人基线比较"
    MetricKey.Hrv, MetricKey.Stress, MetricKey.Fatigue, MetricKey.Gsr -> "无通用正常范围，只与个人基线比较"
    MetricKey.Steps -> "无通用正常范围，只与个人基线比较"
    MetricKey.Bp -> "家庭自测 <135/85 mmHg"
    MetricKey.Bg -> "空腹 3.9–6.1 · 餐后 2h <7.8 mmol/L"
    MetricKey.Breath -> "12–20 次/分"
    MetricKey.Sleep -> "7–9 小时/晚"
    MetricKey.Body -> "BMI 18.5–23.9"
    MetricKey.Blood -> "尿酸 男<420/女<360 μmol/L · 血脂见参考"
    MetricKey.Met -> "3–6 MET 为中等强度"
    MetricKey.Ecg -> "心率 60–100 次/分 · 波形不判定"
}
