/*
 * Two composable cards show analysis of device data. The HRV card shows the vendor snapshot from
 * domain.hrvAnalysis and starts a new read with readHrvAnalysis. Its loading and error flags are
 * cleared when a matching event arrives on domain.events. The device analysis card lets the user
 * pick a 1, 7 or 30 day window. It loads summaries for that window and for the window of equal
 * length just before it, then shows counts, average, minimum, maximum, the latest value and a
 * comparison of the two averages. A null summary means the window has no positive samples, and the
 * card then shows its empty text.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.ServiceLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.LocalLocator
import kotlin.math.abs

// 厂商 HRV 分析：设备端按日期返回厂商算法分析，解析为结构化项（标题/星级/内容）以只读卡展示。
// 仅展示设备回包；无回包即空态。
@Composable
fun HrvVendorAnalysisCard(mac: String?, onNavigate: (String) -> Unit) {
    val s = LocalLocator.current
    val hrv by s.domain.hrvAnalysis.collectAsState()
    val ev by s.domain.events.collectAsState()
    var loading by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // The effect reruns each time the latest event value changes. Only HrvAnalysisReceived, or an
    // Error whose op is "hrvAnalysis", ends the loading state. Errors from other operations leave
    // the button showing its loading label.
    LaunchedEffect(ev) {
        when (val e = ev) {
            is VendorEvent.HrvAnalysisReceived -> {
                loading = false
                err = null
            }
            is VendorEvent.Error -> if (e.op == "hrvAnalysis") {
                loading = false
                err = e.message
            }
            else -> Unit
        }
    }
    FsSectionCard("厂商 HRV 分析", { Icon(Icons.Filled.Favorite, null, tint = FsTheme.colors.brandDark) }) {
        // hrv is a delegated property, so it cannot be smart-cast. Copying it into a local lets
        // snap be treated as non-null in the else branch.
        val snap = hrv
        if (snap == null) {
            FsEmptyState(
                title = "尚未生成分析",
                hint = "读取设备端 HRV 原始记录后由厂商算法生成；无记录时不生成结论。",
                action = {
                    FsButtonGhost(text = "去测量", onClick = { onNavigate("app/measure") })
                },
            )
        } else {
            // 设备端返回的日期与条目数
            Text("设备端日期 ${snap.date} · ${snap.items.size} 项", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            // An empty item list still shows the date header above. This note is then shown in
            // place of any rows.
            if (snap.items.isEmpty()) {
                Spacer(Modifier.height(FsTheme.space.sm))
                Text(
                    "当日设备同步的 HRV 记录不足以生成厂商条目，不做补造或推算填充。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                )
            }
            snap.items.forEach { item ->
                Spacer(Modifier.height(FsTheme.space.sm))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(item.title, Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                    Row(horizontalArrangement = Arrangement.spacedBy(1.dp), verticalAlignment = Alignment.Top) {
                        // The star count is clamped to 0..5 so exactly five icons are always
                        // drawn. For example, 7 gives five filled stars, and -1 gives five
                        // outlined stars.
                        val stars = item.stars.coerceIn(0, 5)
                        (0 until 5).forEach { idx ->
                            Icon(
                                if (idx < stars) Icons.Filled.Star else Icons.Filled.StarBorder,
                                null,
                                Modifier.size(12.dp),
                                tint = FsTheme.colors.goldDeep,
                            )
                        }
                    }
                }
                // Items with blank content show only the title and the stars.
                if (item.content.isNotBlank()) {
                    Text(
                        item.content,
                        modifier = Modifier.padding(top = 2.dp),
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    )
                }
            }
        }
        // The error line is drawn whether or not a snapshot exists. A stale snapshot and a new
        // failure can therefore appear together.
        err?.let {
            Spacer(Modifier.height(FsTheme.space.xs))
            Text("读取未完成：$it", color = FsTheme.colors.warn, style = FsTheme.type.captionXs)
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost(
            text = if (loading) "正在生成…" else "生成厂商分析",
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                if (!loading) {
                    // Taps are ignored while loading. Without a mac, only an error is set and no
                    // read is started.
                    if (mac == null) {
                        err = "请先连接设备"
                    } else {
                        // loading is set before the request. It is cleared only by the event
                        // effect above, so the button stays in its loading state until a received
                        // or matching error event arrives.
                        loading = true
                        err = null
                        s.domain.readHrvAnalysis(mac)
                    }
                }
            },
        )
        Text(
            "厂商算法基于设备同步的 HRV 原始记录推算，不构成诊断；记录不足或设备不支持时不会返回条目。",
            Modifier.padding(top = FsTheme.space.xs),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * days sets both the window length in the span calculation and the number shown in the comparison
 * text.
 */
private enum class AnalysisWindow(val days: Int, val label: String) { Today(1, "今天"), Week(7, "本周"), Month(30, "本月") }

/**
 * Statistics for one window. measured plus derived always equals count, because each sample is
 * counted in exactly one of them.
 */
private data class DeviceAnalysisSummary(
    val count: Int, val avg: Double, val min: Double, val max: Double,
    val latest: Double, val latestAt: Long, val measured: Int, val derived: Int,
)

// 基于本地设备记录输出离线规则化统计（非 LLM 诊断）；无记录时明示，不编造。
@Composable
fun DeviceAnalysisCard(spec: MetricSpec, code: String?, mac: String?) {
    val s = LocalLocator.current
    // 时段选择（今天 / 本周 / 本月），切换后重新加载并重算对比
    var win by remember(code) { mutableStateOf(AnalysisWindow.Today) }
    /**
     * cur and prev are keyed on code and win. Changing either gives fresh null state, and the
     * empty text shows until the new load finishes.
     */
    var cur by remember(code, win) { mutableStateOf<DeviceAnalysisSummary?>(null) }
    var prev by remember(code, win) { mutableStateOf<DeviceAnalysisSummary?>(null) }
    /**
     * Changing code, mac or win cancels the running load and starts a new one.
     */
    LaunchedEffect(code, mac, win) {
        if (code == null) { cur = null; prev = null; return@LaunchedEffect }
        val now = System.currentTimeMillis()
        // Example: Week gives 7 × 24 × 3,600,000 = 604,800,000 ms.
        val span = win.days * 24L * 3600_000L
        cur = loadDeviceAnalysisSummary(s, code, mac, now - span, now)
        // The comparison window ends where the current one starts. For Today, it is the 24 hours
        // before the last 24 hours.
        prev = loadDeviceAnalysisSummary(s, code, mac, now - 2 * span, now - span)
    }
    /**
     * For Bp, the title gets a suffix marking systolic pressure.
     */
    val title = if (spec.key == MetricKey.Bp) "${spec.name}（收缩压）" else spec.name
    FsSectionCard("AI 分析", { Icon(Icons.Filled.AutoAwesome, null, tint = FsTheme.colors.brandDark) }) {
        val periodOptions = AnalysisWindow.entries
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            periodOptions.forEach { option ->
                val selected = option == win
                Box(
                    Modifier
                        .clip(CircleShape)
                        .background(if (selected) FsTheme.colors.brandSoft else FsTheme.colors.cardAlt)
                        .clickable { win = option }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text(
                        option.label,
                        color = if (selected) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        Text(
            "分析${win.label}的${title}数据",
            color = FsTheme.colors.ink,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        )
        Spacer(Modifier.height(4.dp))
        if (cur == null) {
            Text(
                "该时段暂无设备记录，未生成分析（不补造）。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
        } else {
            // cur is a delegated var, so let gives a stable non-null copy for the whole block.
            cur?.let { cur_ ->
                // 趋势（离线规则化）
                val trendBody = "本时段共 ${cur_.count} 条记录，平均 ${fmtD(cur_.avg)} ${spec.unit}，" +
                    "最低 ${fmtD(cur_.min)}，最高 ${fmtD(cur_.max)}；最近一次 ${fmtD(cur_.latest)} ${spec.unit}" +
                    "（${fmtSampleTime(cur_.latestAt)}）。"
                Text(trendBody, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(lineHeight = 18.sp))
                // 与前同期对比
                prev?.let { p ->
                    val delta = cur_.avg - p.avg
                    // A delta of exactly zero is reported as a rise. Example: a current average of
                    // 72 against a previous 75 gives delta -3, shown as a drop of 3. A null prev
                    // skips this text entirely.
                    val dir = if (delta >= 0) "上升" else "下降"
                    val compareBody = "与前 ${win.days} 天相比，平均值$dir ${fmtD(abs(delta))} ${spec.unit}。"
                    Text(
                        compareBody,
                        modifier = Modifier.padding(top = 4.dp),
                        color = FsTheme.colors.inkA(0.8f),
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    )
                }
                // 来源口径（区分设备实测 / 设备推算）
                val sourceBody = "记录来源：设备实测 ${cur_.measured} 条，按设备推算 ${cur_.derived} 条。"
                Text(
                    sourceBody,
                    modifier = Modifier.padding(top = 4.dp),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                )
                // This note depends only on the spec's derivedKind. It shows even when derived is
                // 0 for this window.
                if (spec.derivedKind == DerivedKind.VendorDerived) {
                    Text(
                        "按设备推算项仅作趋势参考，不替代实测。",
                        modifier = Modifier.padding(top = 2.dp),
                        color = FsTheme.colors.goldDeep,
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        Text("以上为设备记录统计，不构成诊断。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

private suspend fun loadDeviceAnalysisSummary(
    s: ServiceLocator,
    code: String,
    mac: String?,
    from: Long,
    to: Long,
): DeviceAnalysisSummary? {
    // Non-positive values are dropped before any statistic is computed, so count, avg, min and max
    // cover positive samples only.
    val samples = s.liveMetrics.range(code, mac, from, to).filter { it.value > 0 }
    // Returning null signals an empty window to the card, which shows its empty text or skips the
    // comparison.
    if (samples.isEmpty()) return null
    // latest and latestAt come from the last element in the order range returns. They are the
    // newest sample only if that order is ascending by time.
    return DeviceAnalysisSummary(
        count = samples.size,
        avg = samples.map { it.value }.average(),
        min = samples.minOf { it.value },
        max = samples.maxOf { it.value },
        latest = samples.last().value,
        latestAt = samples.last().observedAtMillis,
        measured = samples.count { !it.vendorDerived },
        derived = samples.count { it.vendorDerived },
    )
}
