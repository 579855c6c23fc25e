/*
 * Sections of the weekly review report, each drawn only from the values passed in. The hero and
 * safety sections both index STATUS_STEPS with statusIdx, but they treat an out-of-range index
 * differently. The disease section and its footnote share one snapshot, so the pathway and
 * missing-domain count match the caller's other theory views. The quality section formats
 * execution rate, coverage chips and the latest prescription. The stability section lists metric
 * swings.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.ReviewStats
import com.vellenex.app.data.journey.pathwayNameOf
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.data.model.ReviewReport
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.TheoryEngine

/** 复盘页头：复盘窗口与专业状态进度（[STATUS_STEPS] 中第 statusIdx 步）。 */
@Composable
fun ReviewHeroSection(window: String, statusIdx: Int) {
    FsHeroCard {
        Text("复盘报告", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f))
        Text(
            "复盘窗口 ${shortWindow(window)}",
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
            color = FsTheme.colors.onBrandText,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            // Only the step at statusIdx gets the filled marker. Steps up to and including it are
            // brighter. Example: statusIdx 1 brightens steps 0 and 1 and fills step 1's marker. An
            // index outside the list, such as -1, leaves every marker hollow.
            STATUS_STEPS.forEachIndexed { i, step ->
                Text(
                    (if (i == statusIdx) "● " else "○ ") + step,
                    style = FsTheme.type.captionXs.copy(fontWeight = if (i == statusIdx) FontWeight.SemiBold else FontWeight.Normal),
                    color = FsTheme.colors.onBrandText.copy(alpha = if (i <= statusIdx) 0.92f else 0.5f),
                )
            }
        }
    }
}

/** 病种论证：已关注病种的分层、窗口与红旗，判断只引用同一份 snapshot。 */
@Composable
fun ReviewDiseaseTheorySection(
    diseases: List<TcmDisease>,
    snapshot: TheoryEngine.TheorySnapshot,
    onNavigateModule: (String) -> Unit,
) {
    FsSectionCard("病种论证") {
        diseases.forEach { d ->
            Text(
                "${d.name} · ${d.tier}" + (d.approvedWindowDays?.let { " · 观察窗 $it 天" } ?: ""),
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.inkA(0.85f),
            )
            Text(d.summary, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.6f))
            // At most the first three red flags are listed, joined by semicolons.
            if (d.redFlags.isNotEmpty()) {
                Text("红旗：${d.redFlags.take(3).joinToString("；")}", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
            }
            FsButtonGhost("看病种详情", { onNavigateModule("app/conditions/${d.id}") }, Modifier.fillMaxWidth())
        }
        // The footnote counts missing domains from the snapshot, not from the diseases listed
        // above.
        Text(
            "当前路径：${snapshot.pathwayName} · 缺证域 ${snapshot.missingDomains.size} 个；病种论证不替代医师诊断。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/** 处方执行质量：证据充分 / 自报的执行、资料覆盖与最近处方。 */
@Composable
fun ReviewPrescriptionQualitySection(
    report: ReviewReport,
    stats: ReviewStats,
    trackedDays: Int,
    goodTaskCount: Int,
    lowExecCount: Int,
    lowCoverage: Boolean,
    latestRx: Prescription?,
    encounterId: String?,
) {
    FsSectionCard(
        "处方执行质量",
        trailing = { FsStatusChip(if (lowCoverage) "覆盖不足" else "可复核", if (lowCoverage) FsTone.Gold else FsTone.Jade) },
    ) {
        // The rate is truncated, not rounded. Example: 0.876 shows 87%. Tracked days are always
        // shown out of a fixed 7.
        Text(
            "必做完成 ${stats.requiredDone}/${stats.requiredTotal} · 执行率 ${(report.executionRate * 100).toInt()}% · 设备记录 $trackedDays/7 天",
            style = FsTheme.type.bodySm,
            color = FsTheme.colors.inkA(0.8f),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            FsChip("证据充分 $goodTaskCount", FsTone.Jade, small = true)
            FsChip("自报待复核 $lowExecCount", FsTone.Gold, small = true)
        }
        // The date prefers signedAt, then issuedAt, then an unsigned label. The valid-until part
        // is appended only when present. With no prescription a note explains that only
        // self-managed and package tasks count.
        Text(
            latestRx?.let { "最近处方：${it.doctorName} · ${it.signedAt ?: it.issuedAt ?: "未签署"}" + (it.validUntil?.let { v -> " · 有效至 $v" } ?: "") }
                ?: "尚无医师处方；执行质量只统计自管与套餐任务。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.6f),
        )
        encounterId?.let {
            Text("关联就诊：$it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

/** 指标稳定性：近 7 天实测最大波动（标签 · 波动 · 说明）。 */
@Composable
fun ReviewStabilitySection(metricDeltas: List<Triple<String, String, String>>) {
    FsSectionCard("指标稳定性") {
        // An empty list shows the no-comparable-metrics note; otherwise each triple prints label
        // and delta, then the note.
        if (metricDeltas.isEmpty()) {
            Text("本路径暂无可比较的指标。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        metricDeltas.forEach { (label, delta, note) ->
            Text("$label：$delta", style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.8f))
            Text(note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

/** 专业处理与安全规则：服务响应、混杂因素与当前专业状态。 */
@Composable
fun ReviewSafetyRulesSection(
    careRows: List<Triple<String, String, String>>,
    confounders: List<String>,
    statusIdx: Int,
    pathwayId: String,
) {
    FsSectionCard(
        "专业处理与安全规则",
        trailing = { FsStatusChip(STATUS_STEPS.getOrElse(statusIdx) { STATUS_STEPS.first() }, FsTone.Neutral) },
    ) {
        careRows.forEach { (title, count, note) ->
            Text("$title · $count", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
            Text(note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f))
        }
        // The heading names the pathway via pathwayNameOf(pathwayId), and each confounder follows
        // as a bullet.
        Text("可能影响结论的因素（${pathwayNameOf(pathwayId)}）：", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        confounders.forEach { Text("· $it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f)) }
    }
}
