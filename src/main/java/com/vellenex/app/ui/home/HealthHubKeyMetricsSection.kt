/*
 * Builds the home screen's "current data" card. It shows up to four metric tiles, two per row,
 * then reference-range strips for those same metrics, then a hint when there is no data. Each tile
 * reads its newest sample through the latestEntity and latest callbacks, and per-id branches turn
 * that sample into display text, a unit, a source footer and an estimate badge. Each strip uses
 * the catalog's general reference for its metric; if there is none, it builds a personal reference
 * from live samples of the connected ring. Both the header link and the tile clicks navigate by
 * passing a route string to onNavigate.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsMetricTile
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.ui.health.MiniReferenceBar
import com.vellenex.app.ui.health.parseExtraNumbers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** MET 强度分档：低 / 中 / 高。 */
private fun metLevel(v: Double): String = when {
    // Values below 3.0 count as low, 3.0 through 6.0 inclusive as medium, and anything above as
    // high. For example, 6.0 gives medium and 6.1 gives high.
    v < 3.0 -> "低强度"
    v <= 6.0 -> "中等强度"
    else -> "高强度"
}

/**
 * Creates a new formatter on each call and prints epoch millis as a 24-hour hour:minute string in
 * the default time zone.
 */
private fun clock(ms: Long): String = SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(ms))

/** Compact reference range text (e.g. "60–100 次/分") shown beside the mini reference bar. */
private fun compactReferenceText(key: MetricKey): String = when (key) {
    // Only these four keys have fixed strings. Any other key takes its text from
    // SteadyCopy.deviceRange.
    MetricKey.Hr -> "60–100 次/分"
    MetricKey.Bp -> "90–140 / 60–90 mmHg"
    MetricKey.Spo2 -> "95–100%"
    MetricKey.Sleep -> "7–9 小时/晚"
    else -> SteadyCopy.deviceRange(key)
}

/**
 * Each marker pairs an id with a (label, unit) pair, and only the first four markers are drawn.
 * The callbacks take the same ids; fmt formats the values that have no dedicated format.
 */
@Composable
fun HealthHubKeyMetricsSection(
    markers: List<Pair<String, Pair<String, String>>>,
    live: Map<String, List<SampleEntity>>,
    connectedMac: String?,
    onNavigate: (String) -> Unit,
    latestEntity: (String) -> SampleEntity?,
    latest: (String) -> Double?,
    fmt: (Double) -> String,
    miniSeries: (String) -> List<Float>
) {
    FsSectionCard(
        title = "现在的数据",
        right = {
            Row(
                Modifier.clickable { onNavigate("app/data") },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "查看全部",
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs
                )
                Icon(
                    Icons.Default.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = FsTheme.colors.brand
                )
            }
        }
    ) {
        // Three markers, for example, give rows [a, b] and [c]. The single-tile row is padded by
        // the Spacer at the end of the row.
        markers.take(4).chunked(2).forEach { pair ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top
            ) {
                pair.forEach { pair2 ->
                    val id = pair2.first
                    // The first inner value is the label: it appears as the tile label here and as
                    // the strip title further down.
                    val (emoji, _) = pair2.second
                    val currentEntity = latestEntity(id)
                    val value = currentEntity?.value
                    // 血压显示为「收缩/舒张」，舒张压取 bp_dia。
                    val dia = if (id == "bp_sys") latest("bp_dia") else null
                    // body_component 显示 BMI。
                    val bmi = if (id == "body_component" && currentEntity != null) {
                        // A missing or non-positive BMI leaves bmi null. The tile then falls
                        // through to the generic fmt(value) branch.
                        parseExtraNumbers(currentEntity.extraJson)["BMI"]?.takeIf { it > 0 }
                    } else {
                        null
                    }
                    // blood_component 显示有记录的血脂项数（tCHO/tAG/hDL/lDL）。
                    val lipidCount = if (id == "blood_component" && currentEntity != null) {
                        val extras = parseExtraNumbers(currentEntity.extraJson)
                        val lipidParts = listOf("tCHO", "tAG", "hDL", "lDL")
                        // The count starts at 1 and adds each lipid field above zero. For example,
                        // positive tCHO and hDL give "3".
                        1 + lipidParts.count { (extras[it] ?: 0.0) > 0.0 }
                    } else {
                        null
                    }
                    // The branch order decides the result: a missing value wins first, then the
                    // per-id cases. Sleep of 65 min gives "1.1". Blood pressure without a
                    // diastolic value falls through to fmt(value).
                    val displayValue = when {
                        value == null -> "—"
                        // 睡眠卡显示时长（小时），不是累计分钟数（65 min -> 1.1 小时）。
                        id == "sleep_summary" -> "%.1f".format(Locale.CHINA, value / 60.0)
                        id == "bp_sys" && dia != null -> "${fmt(value)}/${fmt(dia)}"
                        bmi != null -> fmt(bmi)
                        lipidCount != null -> "$lipidCount"
                        // MET 保留一位小数。
                        id == "met" -> "%.1f".format(Locale.CHINA, value)
                        id == "bg" -> "%.2f".format(Locale.CHINA, value)
                        else -> fmt(value)
                    }
                    // The units follow the same branches as displayValue. Blood pressure, MET and
                    // glucose keep the unit from the marker.
                    val unitDisplay = when {
                        value == null -> null
                        id == "sleep_summary" -> "小时"
                        bmi != null -> "BMI"
                        lipidCount != null -> "项有记录"
                        else -> pair2.second.second
                    }
                    // This repeats the latestEntity lookup for the same id. The footer exists only
                    // when an entity exists.
                    val summaryEntity = latestEntity(id)
                    val source = summaryEntity?.let { entity ->
                        // MET 为按步数估算。
                        val base = when {
                            id == "met" -> "按步数估算"
                            entity.origin == "REALTIME" -> "App 测量"
                            else -> "戒指记录"
                        } + " " + clock(entity.observedAtMillis)
                        // For example, a MET of 4.2 observed at 08:05 gives "按步数估算 08:05 · 中等强度".
                        if (id == "met" && value != null) "$base · ${metLevel(value)}" else base
                    }
                    // MET is always badged, even without an entity. Sleep never is. Every other
                    // metric is badged only when its entity is vendorDerived.
                    val estimateBadge: String? = when {
                        id == "met" -> "估算"
                        id == "sleep_summary" || currentEntity == null || !currentEntity.vendorDerived -> null
                        else -> "估算"
                    }
                    FsMetricTile(
                        label = emoji,
                        value = displayValue,
                        delta = unitDisplay,
                        source = if (value != null) FsDataSource.Live else null,
                        sourceLabel = estimateBadge,
                        footer = source,
                        series = miniSeries(id),
                        modifier = Modifier
                            .weight(1f)
                            // 整卡点击进入详情。
                            .clickable {
                                // Sleep has its own detail route; every other id gets its route
                                // from R.metricRoute.
                                val href = if (id == "sleep_summary") "app/sleep-detail" else R.metricRoute(id)
                                onNavigate(href)
                            }
                    )
                }
                // The spacer takes the empty half of the row, so a lone tile keeps half width
                // instead of stretching.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // 前 4 项的参考范围细条；任一项有实测值时才显示。
        if (markers.any { latest(it.first) != null }) {
            markers.take(4).forEach { pair2 ->
                val id = pair2.first
                val (title, _) = pair2.second
                // Ids with no MetricKey get no strip.
                val metricKey = MetricKey.of(id) ?: return@forEach
                // The personal reference uses this id's live samples. When a MAC is connected,
                // samples are kept only if their MAC matches it, ignoring case. Non-positive
                // values are dropped.
                val ref = MetricReferenceCatalog.of(metricKey) ?: run {
                    // 无通用参考时，用当前戒指的历史值生成个人参考。
                    val samples = (live[id].orEmpty())
                        .filter { connectedMac == null || it.mac.equals(connectedMac, true) }
                        .filter { it.value > 0.0 }
                        .map { it.value }
                    MetricReferenceCatalog.personal(metricKey, samples)
                }
                // 没有参考行时整段不显示。
                if (ref.rows.isEmpty()) return@forEach
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The fixed 52dp title column keeps the bars lined up from row to row.
                    Text(
                        title,
                        modifier = Modifier.width(52.dp),
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs
                    )
                    MiniReferenceBar(
                        reference = ref,
                        modifier = Modifier.weight(1f)
                    )
                    // The weights 1 and 1.15 split the remaining width between the bar and the
                    // range text.
                    Text(
                        text = compactReferenceText(metricKey),
                        modifier = Modifier.weight(1.15f),
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs
                    )
                }
            }
        }
        // 没有任何实测值时显示提示。
        if (markers.none { latest(it.first) != null }) {
            // This hint shows exactly when the strip condition above is false, that is, when no
            // marker has a latest value.
            Text(
                "连接戒指并同步后，这里会显示最近的测量结果。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }
    }
}
