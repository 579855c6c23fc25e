/*
 * Shows a health analysis screen built from the newest saved sample of each metric in
 * metricCatalog, taken from the live metric streams and filtered to the selected device. The
 * `byMetric` and `selectedMac` flows are collected as state, so any new sample or device change
 * rebuilds `items`. `items` then feeds the data flag, the per-metric list on the basis tab and the
 * plain-text share summary. Both share buttons call the same `shareSummary`. The selected tab is
 * kept in `remember` state and decides which of three cards is drawn.
 */
package com.vellenex.app.ui.health

import android.content.Intent
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.metricCatalog
import java.util.Locale

/** AI 健康分析：只汇总设备已保存的指标记录；无数据项显示「—」，不做诊断定论。 */
@Composable
fun AiAnalysisScreen(
    onBack: () -> Unit,
    onOpenAiJudgement: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val services = LocalLocator.current
    val device = rememberRealConnected()
    val toast = LocalFsToast.current
    // Holds an `AiTab` key string. The `when` below matches the Basis and Boundary keys, and every
    // other key falls through to the share card.
    var tab by remember { mutableStateOf(AiTab.Basis.key) }
    val byMetric by services.liveMetrics.byMetric.collectAsState()
    val selectedMac by services.domain.selectedMac.collectAsState()
    val metrics = metricCatalog

    // Maps each metric to its series code in `byMetric`. Blood pressure reads only the "bp_sys"
    // series, which is why its value is labelled as systolic wherever it is shown.
    fun codeOf(key: MetricKey): String? = when (key) {
        MetricKey.Hr -> "hr"; MetricKey.Spo2 -> "spo2"; MetricKey.Temp -> "temp"
        MetricKey.Hrv -> "hrv"; MetricKey.Bp -> "bp_sys"; MetricKey.Bg -> "bg"
        MetricKey.Stress -> "stress"; MetricKey.Ecg -> "ecg"; MetricKey.Sleep -> "sleep_summary"
        MetricKey.Fatigue -> "fatigue"; MetricKey.Breath -> "breath"
        MetricKey.Blood -> "blood_component"; MetricKey.Body -> "body_component"
        MetricKey.Gsr -> "gsr"; MetricKey.Met -> "met"; MetricKey.Steps -> "steps"
    }

    // Latest sample per metric for the selected device: (spec, value, has data)
    val items = metrics.map { m ->
        val code = codeOf(m.key)
        // The MAC comparison ignores case, and a null selection accepts samples from every device.
        // Values of zero or below are dropped, except for Gsr. Example: hr samples (0 at t=5, 72
        // at t=3) yield 72, because the newer zero is filtered out first.
        val sample = if (code == null) null else {
            (byMetric[code] ?: emptyList())
                .filter { selectedMac == null || it.mac.equals(selectedMac, true) }
                .filter { m.key == MetricKey.Gsr || it.value > 0 }
                .maxByOrNull { it.observedAtMillis }
        }
        // The flag is true exactly when a sample survived the filters. The value may be null only
        // in that case's absence.
        Triple(m, sample?.value, sample != null)
    }
    // `hasData` only switches the status chip on the basis card between the live label and the
    // no-data label.
    val hasData = items.any { it.third }
    val context = LocalContext.current

    // Builds one line per metric from the current `items`. Missing metrics print "—（暂无数据）" rather
    // than a value.
    fun shareSummary() {
        val text = items.joinToString("\n") { (spec, v, present) ->
            val shown = when {
                v == null -> null
                // Whole numbers drop the decimal part, so 72.0 becomes "72". Other values round to
                // one decimal, so 36.57 becomes "36.6". Locale.CHINA keeps "." as the decimal
                // separator.
                v % 1.0 == 0.0 -> "${v.toInt()}"
                else -> "%.1f".format(Locale.CHINA, v)
            }
            val value = if (!present || shown == null) "—（暂无数据）" else when (spec.key) {
                // The shared text gives sleep in raw minutes, for example "450 分钟". The on-screen
                // list converts the same value to hours.
                MetricKey.Sleep -> "$shown 分钟"
                MetricKey.Bp -> "$shown mmHg（收缩压）"
                MetricKey.Blood -> "$shown μmol/L（尿酸）"
                MetricKey.Body -> "$shown %（体脂率）"
                else -> "$shown ${spec.unit}"
            }
            "${spec.name}：$value"
        } + "\n\n仅含设备已同步的指标汇总，不含原始波形与身份信息；不构成诊断，异常请就医。"
        // Any exception from building the intent or starting the chooser is caught, and the user
        // sees a toast instead of a crash.
        runCatching {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"; putExtra(Intent.EXTRA_TEXT, "星河健康 AI 健康分析汇总\n$text")
            }
            context.startActivity(Intent.createChooser(send, "分享分析汇总"))
        }.onFailure { toast("无法打开分享面板") }
    }

    FsScaffold(
        header = {
            FsHealthHero(eyebrow = "监测 · 神论三层", title = "AI 健康分析", subtitle = "只汇总已保存记录与规则边界，不做诊断定论", onBack = onBack) {
                // This chip reflects only whether a device is connected. It does not reflect
                // whether any metric has data.
                FsSourceChip(if (device != null) FsDataSource.Live else FsDataSource.Mock, label = if (device != null) "设备实测" else "未连接设备")
            }
        },
    ) {
        // Tabs appear in `AiTab.entries` declaration order. Choosing a tab only updates `tab`,
        // which triggers recomposition.
        FsSegmentedTabs(tabs = AiTab.entries.map { it.key to it.label }, selected = tab, onChange = { tab = it })
        Spacer(Modifier.height(FsTheme.space.md))
        when (tab) {
            AiTab.Basis.key -> FsSectionCard(title = "分析依据", trailing = {
                FsStatusChip(if (hasData) "设备实测" else "暂无设备数据", if (hasData) FsTone.Jade else FsTone.Neutral)
            }) {
                val collected = items.count { it.third }
                Text("已采集 $collected/${items.size} 项，其余暂无数据；不做诊断定论。", style = FsTheme.type.captionXs.copy(lineHeight = 18.sp), color = FsTheme.colors.inkA(0.65f))
                // Keyed on `items`, `context` and `toast`. The click lambda is rebuilt whenever
                // the item contents (by list equality), the context or the toast change.
                val onShare = remember(items, context, toast) {
                    { -> shareSummary() }
                }
                FsButtonPrimary(label = "分享分析汇总", onClick = onShare, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(FsTheme.space.xs))
                items.forEach { (spec, v, present) ->
                    val shown = when {
                        v == null -> null
                        v % 1.0 == 0.0 -> "${v.toInt()}"
                        else -> "%.1f".format(Locale.CHINA, v)
                    }
                    val value = when {
                        !present || shown == null -> "—（暂无数据）"
                        // This branch is reached only when `shown` is non-null, which requires `v`
                        // to be non-null. Minutes convert to hours, so 450 becomes "7.5 小时".
                        spec.key == MetricKey.Sleep -> "%.1f 小时".format(Locale.CHINA, v!! / 60.0)
                        spec.key == MetricKey.Bp -> "$shown mmHg（收缩压）"
                        spec.key == MetricKey.Blood -> "$shown μmol/L（尿酸）"
                        spec.key == MetricKey.Body -> "$shown %（体脂率）"
                        else -> "$shown ${spec.unit}"
                    }
                    HealthInfoRow(spec.name, value)
                    if (present && shown != null) {
                        // Unlike the sample selection above, this keeps every positive value, not
                        // just the latest, and it also drops non-positive Gsr values. The result
                        // is the history used for the reference bar.
                        val history = (byMetric[codeOf(spec.key)] ?: emptyList())
                            .filter { selectedMac == null || it.mac.equals(selectedMac, true) }
                            .filter { it.value > 0 }.map { it.value }
                        // Body fat always uses `bodyFat(history)`. Other metrics use their fixed
                        // catalog entry and fall back to a personal range built from `history`
                        // when `of` returns null.
                        val catalog = if (spec.key == MetricKey.Body) MetricReferenceCatalog.bodyFat(history)
                            else MetricReferenceCatalog.of(spec.key) ?: MetricReferenceCatalog.personal(spec.key, history)
                        // A catalog without rows draws no bar, but the reference text below still
                        // shows.
                        if (catalog.rows.isNotEmpty()) {
                            MiniReferenceBar(catalog, Modifier.fillMaxWidth().padding(start = 12.dp, top = 2.dp, bottom = 2.dp))
                        }
                        // Shown only for metrics that have a displayed value, indented to sit
                        // under the info row.
                        Text(
                            "参考：${SteadyCopy.deviceRange(spec.key)}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                            modifier = Modifier.padding(start = 12.dp, bottom = 2.dp),
                        )
                    }
                }
                HealthInfoLine("仅汇总设备已同步并保存的记录；暂无数据项显示「—」，不以目录示例值或 0 填充。")
            }
            // Static rules about what the analysis will and will not conclude, followed by
            // navigation buttons.
            AiTab.Boundary.key -> FsSectionCard(title = "结论边界") {
                StageRow("能做什么", "汇总观察、提示趋势与可执行建议")
                StageRow("不能做什么", "不做诊断、不替代医师、不输出「正常/异常」定论")
                StageRow("依据来源", "设备观察 + 已批准规则；无规则不判定")
                HealthWarnLine("涉及诊断与用药一律进入专业流程。")
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost(label = "查看 AI 解读流程", onClick = onOpenAiJudgement, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(FsTheme.space.sm))
                // Route strings go to `onNavigate` as-is. The hardware assessment route instead
                // comes from `R.aiJudgementRoute`.
                FsButtonGhost(label = "查看神论三层", onClick = { onNavigate("app/steady/layers") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost(label = "硬件数据七维评估", onClick = { onNavigate(R.aiJudgementRoute("hardware")) }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost(label = "前往医药", onClick = { onNavigate("app/clinical") }, modifier = Modifier.fillMaxWidth())
            }
            else -> FsSectionCard(title = "分享分析汇总") {
                HealthInfoLine("分享内容仅含指标汇总与建议，不含原始波形/身份信息；接收方需自行判断适用性。")
                Spacer(Modifier.height(FsTheme.space.sm))
                // Same share action as the basis tab, remembered with the same keys.
                val onShare = remember(items, context, toast) {
                    { -> shareSummary() }
                }
                FsButtonPrimary(label = "分享分析汇总", onClick = onShare, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
