/*
 * Builds the Compose pieces of a metric archive's about tab: a card describing how a metric is
 * computed and sampled, an optional expandable guidance card, a card linking a metric to the sleep
 * foundation dimensions, and a card of extra device values. Each card is drawn through
 * FsSectionCard, and label/value lines go through ArchiveInfoRow. The guidance and device cards
 * draw nothing when their source has no data. AboutTab returns after its first card when
 * MetricGuidanceRegistry has no entry, and DeviceExtraFieldsCard returns when no row survives its
 * filters. Navigation leaves this code only through the onNavigate callback, as route strings.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.MetricGuidanceRegistry
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.theory.SleepFoundationRegistry

import org.json.JSONObject

// Role of each metric within the sleep foundation dimensions, with a note on how it may be read.
val FOUNDATION_METRIC_ROLE: Map<MetricKey, FoundationMetricRole> = mapOf(
    MetricKey.Sleep to FoundationMetricRole(listOf("duration", "continuity", "rhythm"),
        "整夜分期与时长是基础时长 / 连续性 / 节律三个维度的直接观察来源。"),
    MetricKey.Hrv to FoundationMetricRole(listOf("continuity"),
        "夜间 HRV 仅作连续性 / 恢复的伴随观察，不单独作为基础结论。"),
    MetricKey.Spo2 to FoundationMetricRole(listOf("breathing"),
        "夜间血氧仅用于呼吸风险观察，不构成诊断。"),
    MetricKey.Breath to FoundationMetricRole(listOf("breathing"),
        "呼吸率仅作呼吸风险观察的补充，不单独判定。"),
    MetricKey.Fatigue to FoundationMetricRole(listOf("daytime"),
        "疲劳度仅作白天功能的伴随观察，不转换为诊断。"),
)

/**
 * Draws one label/value line. The label column is fixed at 72dp so values in stacked rows start at
 * the same x, and the value takes all remaining width through weight(1f).
 */
@Composable
fun ArchiveInfoRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs, modifier = Modifier.width(72.dp))
        Text(value, color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
            modifier = Modifier.weight(1f))
    }
}

@Composable
fun AboutTab(spec: MetricSpec) {
    FsSectionCard("关于${spec.name}") {
        ArchiveInfoRow("指标计算方式", derivedLabel(spec.derivedKind))
        ArchiveInfoRow("测量方式", spec.sampling)
        ArchiveInfoRow("可用历史", spec.availableHistory)
        ArchiveInfoRow("支持情况", spec.capabilitySource)
        // The calibration row appears only when the spec has calibration data. When calibration is
        // required it shows whether calibration is enabled plus the note; otherwise it shows a
        // fixed no-calibration text.
        spec.calibration?.let { cal ->
            ArchiveInfoRow("校准要求",
                if (cal.required) "${if (cal.enabled) "已启用" else "未校准"} · ${cal.note}" else "无需校准")
        }
        Text("设备趋势仅作观察参考；涉及诊断一律进入专业流程，不以设备趋势冒充合格检查结果。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
            modifier = Modifier.padding(top = 4.dp))
    }
    // Returning here leaves just the first card, so a metric with no guidance entry gets neither
    // the spacer nor the second card.
    val guide = MetricGuidanceRegistry.of(spec.key) ?: return
    // The state is keyed on the metric key, so switching to another metric forgets the toggle and
    // the guidance card starts collapsed again.
    var expanded by remember(spec.key) { mutableStateOf(false) }
    Spacer(Modifier.height(FsTheme.space.md))
    FsSectionCard("了解${spec.name}", action = {
        Text(if (expanded) "收起" else "展开", color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier.clickable { expanded = !expanded })
    }) {
        Text(guide.definition, color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp))
        // Collapsed, the card shows only the definition and a hint. Expanded, it adds five lists,
        // with the red-flag list in the risk colour and the evidence list dimmed.
        if (expanded) {
            GuidanceList("怎么测", guide.method)
            GuidanceList("参考范围（科普参照，非诊断）", guide.reference)
            GuidanceList("影响因素", guide.factors)
            GuidanceList("何时就医", guide.redFlags, FsTheme.colors.risk)
            GuidanceList("依据 · ${guide.evidenceLevel}", guide.evidence,
                FsTheme.colors.inkA(0.45f))
        } else {
            Text("展开可查看测量方法、参考范围、影响因素与就医提示。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * Draws a semibold title, then one bulleted line per item; with an empty list only the title is
 * shown.
 */
@Composable
private fun GuidanceList(title: String, items: List<String>,
                         color: Color = FsTheme.colors.inkA(0.65f)) {
    Text(title, color = FsTheme.colors.inkA(0.8f),
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        modifier = Modifier.padding(top = 8.dp))
    items.forEach { item ->
        Text("· $item", color = color,
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            modifier = Modifier.padding(top = 4.dp))
    }
}

// Read-only card showing which sleep foundation dimensions a metric feeds, the current
// start condition, and links to sleep detail, baseline and coordination.
@Composable
fun FoundationObserveCard(role: FoundationMetricRole, onNavigate: (String) -> Unit) {
    // The start condition is looked up from the registry's current status each time this composes.
    val gate = SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status)
    // Keeps the role's dimension order and drops any key with no matching dimension, so the joined
    // label text can list fewer entries than role.dims.
    val dims = role.dims.mapNotNull { key ->
        SleepFoundationRegistry.dimensions.firstOrNull { it.key == key }
    }
    FsSectionCard("基础观察", action = { Icon(IC.Moon, contentDescription = null) }) {
        Text("当前启动条件：${gate.summary}", color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp))
        Text("在基础七维度中的角色：${dims.joinToString(" / ") { it.label }}。${role.note}",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp))
        Text("仅作基础观察，不据此判断疾病好转或处方有效。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each chip passes a fixed route string to onNavigate; the coordination route is built
            // by R.planRoute.
            FsChip("睡眠详情", FsTone.Jade, { onNavigate("app/sleep-detail") }, true)
            FsChip("基线", FsTone.Jade, { onNavigate("app/baseline") }, true)
            FsChip("协调", FsTone.Jade, { onNavigate(R.planRoute("coordination")) }, true)
        }
        Text("只读本机样本 · 不替代诊断", color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs)
    }
}

// Extra values synced from the device alongside a sample, shown per metric.
// Renders nothing when the metric has no extra values.
@Composable
fun DeviceExtraFieldsCard(key: MetricKey, entity: SampleEntity?) {
    val numbers = parseExtraNumbers(entity?.extraJson)
    // A null entity or null extraJson gives null. Malformed JSON is caught by runCatching and also
    // gives null, as does a blank risk string, so the Bg row is then skipped.
    val risk = entity?.extraJson?.let {
        runCatching { JSONObject(it).optString("risk") }.getOrNull()?.takeIf { r -> r.isNotBlank() }
    }
    val rows: List<Pair<String, String>> = when (key) {
        // Moisture, sympathetic activation and cortisol are dropped when zero or below. The
        // emotion level is kept at any value, since its range runs from -10 to 10. All four are
        // truncated with toInt, so 42.9 shows as 42.
        MetricKey.Gsr -> listOfNotNull(
            numbers["skinMoisture"]?.takeIf { it > 0 }?.let { "皮肤含水量" to "${it.toInt()} %" },
            numbers["emotionLevel"]?.let { "情绪等级" to "${it.toInt()}（-10…10）" },
            numbers["snsActivation"]?.takeIf { it > 0 }?.let {
                "交感神经活跃度" to "${it.toInt()}（1–99）"
            },
            numbers["cortisolValue"]?.takeIf { it > 0 }?.let { "皮质醇" to "${it.toInt()} μg/L" },
        )
        // For example, a stored 365 is above 60 and becomes 36.5 before formatting, while a stored
        // 36.5 is used as it is. A missing or non-positive value yields no row.
        MetricKey.Temp -> numbers["baseTemperature"]?.takeIf { it > 0 }?.let {
            val v = if (it > 60) it / 10.0 else it   // values above 60 are tenths of a degree
            listOf("表皮温度" to "${fmtMetric(v.toFloat())} ℃")
        } ?: emptyList()
        // The blood glucose risk level comes as text.
        MetricKey.Bg -> listOfNotNull(risk?.let { "设备风险等级" to bgRiskLabel(it) })
        else -> emptyList()
    }
    // With no rows, neither the card nor its footnote is drawn.
    if (rows.isEmpty()) return
    FsSectionCard("设备附加项目", action = { Icon(IC.Chip, contentDescription = null) }) {
        rows.forEach { (label, value) -> ArchiveInfoRow(label, value) }
        Text("这些项目来自设备同一包同步，未做二次推算；不作为诊断依据。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

/**
 * Matching is case-insensitive through uppercase, so "high" maps to 高; any other text is shown
 * unchanged.
 */
private fun bgRiskLabel(raw: String): String = when (raw.uppercase()) {
    "LOW" -> "低"
    "MIDDLE" -> "中"
    "HIGH" -> "高"
    "NONE" -> "未分级"
    else -> raw
}
