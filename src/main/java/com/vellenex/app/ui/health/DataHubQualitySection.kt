/*
 * Renders a data-quality card from values the caller computes beforehand. It shows a 7/30-day
 * window toggle reported through onWindowDaysChange, two headline stats, an evidence strip built
 * from the latest hr, spo2 and hrv samples, a 30-day coverage grid built from the live samples,
 * and label/value rows for source, sync, missing and stale entries. Only the evidence levels and
 * the grid are worked out here. The grid always spans 30 days, whatever windowDays is.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.evidenceLevelOf
import com.vellenex.app.domain.SampleEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** 「数据质量」section：7/30 天窗口开关 + 完整度/记录条数/缺失 + 证据强度 + 30 天覆盖日历。 */
@Composable
fun DataHubQualitySection(
    windowDays: Int,
    onWindowDaysChange: (Int) -> Unit,
    completenessPercent: Int,
    recordCount: Int,
    estimatedCount: Int,
    totalCount: Int,
    syncText: String,
    neverEntries: List<DataEntry>,
    staleEntries: List<DataEntry>,
    staleTimeText: String,
    live: Map<String, List<SampleEntity>>,
    macFilter: String?,
    latestSampleOf: (String) -> SampleEntity?,
    onNavigate: (String) -> Unit,
) {
  FsSectionCard(title = "数据质量") {
    // 窗口开关 + 来源
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // A chip is highlighted when windowDays equals its day. Clicking only calls back, so the
        // caller must pass the new windowDays before the highlight moves.
        listOf(7 to "近 7 天", 30 to "近 30 天").forEach { (day, label) ->
          FsChip(label, if (windowDays == day) FsTone.Jade else FsTone.Neutral, { onWindowDaysChange(day) }, true)
        }
      }
      // The weighted spacer pushes the source chip to the right edge.
      Spacer(Modifier.weight(1f))
      // The source chip depends only on recordCount, so zero records shows the Mock source with
      // the no-data label.
      FsSourceChip(if (recordCount > 0) FsDataSource.Live else FsDataSource.Mock,
          if (recordCount > 0) "本机记录" else "暂无数据")
    }
    // 两项数字
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
      QualityStat("$completenessPercent%", "资料完整度", Modifier.weight(1f))
      QualityStat("$recordCount", "记录条数", Modifier.weight(1f))
    }

    // 三项指标都没有样本时不显示证据条
    val hr = latestSampleOf("hr")
    val spo2 = latestSampleOf("spo2")
    val hrv = latestSampleOf("hrv")
    // The strip appears when at least one of the three samples exists. A missing metric is passed
    // as a null level instead of being dropped.
    if (hr != null || spo2 != null || hrv != null) {
      FsEvidenceStrip(listOf(
          "静息心率" to hr?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) },
          "血氧负荷" to spo2?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) },
          "HRV" to hrv?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) }),
          modifier = Modifier.padding(top = 2.dp))
    }

    Text("数据从哪来、怎么用 → 数据透明面板",
        color = FsTheme.colors.brand, style = FsTheme.type.captionXs,
        modifier = Modifier.fillMaxWidth().clickable { onNavigate("app/data-transparency") }
            .padding(top = 6.dp))

    // 30 天采集覆盖：深=量≥3、淡=采到过、金=含低可信、灰=缺失
    val zone = ZoneId.systemDefault()
    val todayDate = LocalDate.now(zone)
    // The dates run oldest first: index 0 is today minus 29 days and index 29 is today.
    val last30 = (0..29).map { todayDate.minusDays((29 - it).toLong()) }
    // This is midnight of the oldest day in the device zone. Samples observed earlier are excluded
    // from the grid.
    val start30 = last30.first().atStartOfDay(zone).toInstant().toEpochMilli()
    // Samples from every key of live are pooled, so all metrics count toward a day's coverage. A
    // null macFilter keeps every device; otherwise the mac must match, ignoring case.
    val byDate = live.values.flatten()
        .filter { macFilter == null || it.mac.equals(macFilter, ignoreCase = true) }
        .filter { it.observedAtMillis >= start30 }
        .groupBy { Instant.ofEpochMilli(it.observedAtMillis).atZone(zone).toLocalDate() }
    Text("近 30 天采集：深色=记录≥3，浅色=有记录，金色=含低可信，灰色=缺失",
        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 2.dp))
    // chunked(15) draws two rows of 15 days each, even though the item is named week.
    last30.chunked(15).forEach { week ->
      Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        week.forEach { d ->
          val recs = byDate[d].orEmpty()
          // The branch order matters. Any sample whose qualityCode is not "good" turns the day
          // gold, even a day with three or more records: five records with one such code still
          // show gold.
          val color = when {
            recs.isEmpty() -> FsTheme.colors.inkA(0.06f)
            recs.any { it.qualityCode != "good" } -> FsTheme.colors.goldSoft
            recs.size >= 3 -> FsTheme.colors.brand
            else -> FsTheme.colors.brandSoft
          }
          Box(Modifier.weight(1f).height(14.dp).clip(RoundedCornerShape(3.dp)).background(color))
        }
      }
    }

    // The measured count is the total minus the estimated count, e.g. 40 total and 12 estimated
    // shows 28.
    QualityRow("来源", "设备实测 ${totalCount - estimatedCount} 条 · 设备估算 $estimatedCount 条（逐条标注，不混用）")
    QualityRow("最近同步", syncText)
    val never = neverEntries.map { it.label }
    if (never.isNotEmpty()) {
      // At most six labels are shown. For example, eight missing items show the first six followed
      // by the total, 8.
      QualityRow("缺失项", never.take(6).joinToString("、") + if (never.size > 6) " 等 ${never.size} 项" else "")
    }
    // 过期项：有过记录但超出窗口、本次判断不采用的指标，给出「最近一次时间 + 原因」
    if (staleEntries.isNotEmpty()) {
      val staleLabels = staleEntries.map { it.label }
      // The same six-label cap applies, with the full count appended.
      QualityRow("过期项", staleLabels.take(6).joinToString("、") + if (staleEntries.size > 6) " 等 ${staleEntries.size} 项" else "")
      // One staleTimeText covers every stale entry. It is not given per entry.
      Text("过期：最近一次 $staleTimeText，超出近 $windowDays 天窗口；有过记录但本次判断不采用，复测后恢复可用。",
          color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs.copy(lineHeight = 16.sp))
    }
    Text("缺失不补造、不插值；未知不等于正常。设备能力未同步时按「暂无数据」处理，不宣称支持。",
        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs.copy(lineHeight = 16.sp))
  }
}

/**
 * Centres a value over a muted label. The modifier parameter lets the caller give each stat an
 * equal weight.
 */
@Composable
private fun QualityStat(value: String, label: String, modifier: Modifier = Modifier) {
  Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
    Text(value, color = FsTheme.colors.ink, style = FsTheme.type.metric)
    Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
  }
}

@Composable
private fun QualityRow(label: String, value: String) {
  // The label column is fixed at 64dp so labels line up across rows. The value takes the remaining
  // width and wraps.
  Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
    Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        modifier = Modifier.width(64.dp))
    Text(value, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        modifier = Modifier.weight(1f))
  }
}
