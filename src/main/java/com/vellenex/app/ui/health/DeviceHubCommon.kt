/*
 * Shared helpers for the device hub: a fallback display name for device records, card and tile
 * composables styled from FsTheme, and formatters for metric values, units and timestamps.
 * formatSampleValue takes its unit suffix from metricUnitLabel. The composables only render the
 * strings and state they are given. HistorySyncCard reads running, message, total, done and
 * failedMetrics from HistorySyncState, and it reports button taps back through onSync.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.HistorySyncState
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SamplingProfile

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 设备中心通用卡片与格式化辅助 · 纯 UI。
 */
fun DeviceRecord.deviceDisplayName(): String {
    // A null or blank model becomes an empty string. A trimmed model that contains any letter
    // wins. Otherwise the trimmed name is used, then the digit-only model, then mac. Example:
    // model "1234" with name " Ring " gives "Ring", and an empty model with an empty name gives
    // mac.
    val m = model?.trim().orEmpty()
    if (m.any { it.isLetter() }) return m
    val fallback = name.trim()
    return fallback.ifEmpty { m.ifEmpty { mac } }
}

/**
 * Both clip and border use the same card radius, so the background and the hairline follow the
 * same corners. The padding is only 2dp vertical, so content supplies its own horizontal spacing.
 */
@Composable
internal fun PlainCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.card)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                .padding(vertical = 2.dp),
    ) { content() }
}

@Composable
internal fun HealthStat(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so any size or weight it sets applies before the clip,
    // the background and the inner padding.
    Column(
        modifier =
            modifier
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.paper)
                .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Text(value, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
    }
}

/**
 * Each text line is capped at one line with an ellipsis. When emphasized is false, the value is
 * drawn in the same muted 45% ink as the label and caption. The reference bar is inserted between
 * value and caption only when the reference has at least one row.
 */
@Composable
internal fun RecentMeasurementTile(
    label: String,
    value: String,
    caption: String,
    emphasized: Boolean,
    reference: MetricReference? = null,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.paper)
                .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(
            label,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            value,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            color = if (emphasized) FsTheme.colors.ink else FsTheme.colors.inkA(0.45f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // 有参考区间时附迷你区间条，数值落哪个区一眼可见。
        if (reference != null && reference.rows.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            MiniReferenceBar(reference, Modifier.fillMaxWidth())
        }
        Text(
            caption,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * 只读展示各指标的采样间隔与开关状态。
 */
@Composable
internal fun SamplingProfileBlock(profile: SamplingProfile) {
    // This emits its texts straight into the caller's layout with no wrapping container, so the
    // caller's Column decides spacing and order.
    Text("采样档案", style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
    // Only heart rate and temperature show their configured interval in minutes. The next five
    // lines show fixed 60-minute text and read only their enabled flag from the profile.
    SamplingLine("心率", "${profile.hrIntervalMin} 分钟", profile.hrEnabled)
    SamplingLine("体温", "${profile.tempIntervalMin} 分钟", profile.tempEnabled)
    SamplingLine("血氧", "固定 60 分钟", profile.spo2Enabled)
    SamplingLine("HRV", "固定 60 分钟", profile.hrvEnabled)
    SamplingLine("压力", "固定 60 分钟", profile.pressureEnabled)
    SamplingLine("血糖趋势", "固定 60 分钟", profile.bloodSugarEnabled)
    SamplingLine("血压", "固定 60 分钟", profile.bpEnabled)
    Text(
        "睡眠仅设备端历史同步（无实时分期）；手表端存 3–6 天，连接后自动补同步。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
    )
}

@Composable
internal fun SamplingLine(label: String, interval: String, enabled: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.65f))
        // The weighted spacer pushes the interval and status chip to the right edge. The chip is
        // Jade when enabled and Neutral when disabled.
        Spacer(Modifier.weight(1f))
        Text(interval, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Spacer(Modifier.width(8.dp))
        FsStatusChip(if (enabled) "已开启" else "已关闭", if (enabled) FsTone.Jade else FsTone.Neutral)
    }
}

/** 按指标格式化样本值（睡眠由分钟折算为小时，体温 ℃，其余附单位）。 */
internal fun formatSampleValue(metric: Metric, value: Double): String =
    when (metric) {
        // Sleep values are divided by 60 and shown with one decimal, so 450 becomes "7.5 h".
        // Temperature keeps its own symbol without a unit lookup.
        Metric.SLEEP_SUMMARY -> String.format(Locale.CHINA, "%.1f h", value / 60.0)
        Metric.TEMPERATURE -> String.format(Locale.CHINA, "%.1f ℃", value)
        // These metrics are rounded to whole numbers, so a heart rate of 72.6 shows as "73 次/分".
        // All remaining metrics keep one decimal with the unit from metricUnitLabel, for example a
        // blood sugar of 5.4 shows as "5.4 mmol/L".
        Metric.HEART_RATE, Metric.SPO2, Metric.HRV, Metric.PRESSURE, Metric.BLOOD_COMPONENT,
        Metric.FATIGUE, Metric.BREATH_RATE,
        -> String.format(Locale.CHINA, "%.0f %s", value, metricUnitLabel(metric))
        else -> String.format(Locale.CHINA, "%.1f %s", value, metricUnitLabel(metric))
    }

/**
 * Any metric not listed here gets an empty unit string.
 */
internal fun metricUnitLabel(metric: Metric): String =
    when (metric) {
        Metric.TEMPERATURE -> "℃"
        Metric.HEART_RATE, Metric.BREATH_RATE -> "次/分"
        Metric.SPO2, Metric.BODY_COMPOSITION -> "%"
        Metric.HRV -> "ms"
        Metric.PRESSURE, Metric.FATIGUE -> "分"
        Metric.BLOOD_COMPONENT -> "μmol/L"
        Metric.BLOOD_SUGAR -> "mmol/L"
        Metric.MET -> "MET"
        else -> ""
    }

/**
 * A new formatter is built per call, so no SimpleDateFormat instance is shared between callers. It
 * uses the default time zone and omits the year.
 */
internal fun sampleTimeLabel(millis: Long): String =
    SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(millis))

/**
 * 历史数据同步卡：显示上次同步时间、同步按钮、同步进度与未取到的指标。
 */
@Composable
internal fun HistorySyncCard(
    state: com.vellenex.app.domain.HistorySyncState,
    lastSyncMillis: Long,
    connected: Boolean = true,
    onSync: () -> Unit,
) {
    // Zero or a negative timestamp counts as never synced. The format matches sampleTimeLabel.
    val last =
        if (lastSyncMillis > 0L) {
            SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(java.util.Date(lastSyncMillis))
        } else {
            "尚未同步"
        }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.card)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("历史数据", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                // While a sync runs, the subtitle shows the state's progress message instead of
                // the last sync time.
                Text(if (state.running) state.message else "上次同步 $last", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
            // 同步中或未连接时按钮置灰且不可点
            val enabled = !state.running && connected
            // clickable is given the enabled flag, so taps are ignored while disabled. The
            // background switches from brand to controlBg at the same moment.
            Box(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(if (enabled) FsTheme.colors.brand else FsTheme.colors.controlBg)
                        .clickable(enabled = enabled, onClick = onSync)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Text(
                    when {
                        // Running is checked before connection, so a sync in progress keeps
                        // showing its in-progress label even if the connection drops.
                        state.running -> "同步中…"
                        !connected -> "请先连接"
                        else -> "立即同步"
                    },
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = if (enabled) Color.White else FsTheme.colors.inkA(0.45f),
                )
            }
        }
        // 进度条：只在同步中且 total>0 时显示
        if (state.running && state.total > 0) {
            // A grey 4dp track with rounded ends; the brand-coloured fill is drawn inside it.
            Box(modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.controlBg)) {
                // The fill width is done/total, so 3 of 12 metrics gives a quarter-width bar. The
                // total>0 check above keeps this from dividing by zero.
                Box(modifier = Modifier.fillMaxWidth(state.done.toFloat() / state.total).height(4.dp).background(FsTheme.colors.brand))
            }
        }
        // Failed metrics are shown whether or not a sync is running, joined with the ideographic
        // comma in the warning colour.
        if (state.failedMetrics.isNotEmpty()) {
            Text(
                "未取到：${state.failedMetrics.joinToString("、")}（可稍后重试，不影响其他指标）",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
            )
        }
    }
}
