/*
 * Draws one calendar day of readings as a 24-hour chart inside a section card, with a min/mid/max
 * axis, hour gridlines, an optional second series in another colour, three summary tiles and a
 * record-count footnote. MetricDayCurveCard filters both point lists to the chosen day in the
 * system zone, sorts them by time and takes one shared value range from both lists together.
 * Inside the Canvas, segments splits each series into runs wherever two readings are more than two
 * hours apart, and xOf places every point by its local minute of day. DayStat renders each summary
 * tile.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MetricSpec
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * Shows nothing at all when points is empty. When points exist but none fall on day, the card
 * still shows, with a no-data message in place of the chart. When a secondary series exists, the
 * legend labels the primary series systolic and the secondary diastolic.
 */
@Composable
fun MetricDayCurveCard(
  spec: MetricSpec,
  points: List<LivePoint>,
  secondaryPoints: List<LivePoint> = emptyList(),
  day: LocalDate,
) {
  if (points.isEmpty()) return
  val zone = ZoneId.systemDefault()
  // Keyed on the list and the day, so the filter and sort rerun only when either changes. Sorting
  // by atMillis matters because segments and the path drawing assume ascending time.
  val dayPoints = remember(points, day) {
    points.filter { Instant.ofEpochMilli(it.atMillis).atZone(zone).toLocalDate() == day }
      .sortedBy { it.atMillis }
  }
  val dayPts2 = remember(secondaryPoints, day) {
    secondaryPoints.filter { Instant.ofEpochMilli(it.atMillis).atZone(zone).toLocalDate() == day }
      .sortedBy { it.atMillis }
  }
  val colors = FsTheme.colors
  val lineCol = colors.brand
  val gapCol = colors.controlBg
  val faintLine = colors.inkA(0.18f)
  val moderateCol = colors.goldDeep
  val restingCol = colors.info
  // Both series feed one min and max, so they share a single vertical scale; with no readings at
  // all, both fall back to zero.
  val allVals = dayPoints.map { it.value } + dayPts2.map { it.value }
  val rawMin = allVals.minOrNull() ?: 0f
  val rawMax = allVals.maxOrNull() ?: 0f
  // Averages are summed as Double and stay null for an empty series, so the stats tiles get null
  // rather than a zero.
  val rawAvg1 = if (dayPoints.isEmpty()) null else dayPoints.sumOf { it.value.toDouble() } / dayPoints.size
  val rawAvg2 = if (dayPts2.isEmpty()) null else dayPts2.sumOf { it.value.toDouble() } / dayPts2.size
  FsSectionCard(
    title = "24 小时曲线",
    trailing = {
      val label = if (day == LocalDate.now()) "今天" else day.toString().takeLast(5)
      FsStatusChip(label, FsTone.Neutral)
    },
  ) {
    if (dayPoints.isEmpty()) {
      Text("当日无设备同步记录，不绘制曲线。", color = colors.inkA(0.45f), style = FsTheme.type.captionXs)
    } else {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .height(140.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        Column(
          modifier = Modifier
            .width(38.dp)
            .fillMaxHeight()
            .padding(end = 4.dp),
          verticalArrangement = Arrangement.SpaceBetween,
          horizontalAlignment = Alignment.End,
        ) {
          // Three axis labels are spread top to bottom by SpaceBetween, matching the gridlines at
          // 0, 0.5 and 1 of the canvas height; for a range of 60 to 120 they read 120, 90 and 60.
          listOf(rawMax, (rawMax + rawMin) / 2f, rawMin).forEach { v ->
            Text(fmtMetric(v), color = colors.inkA(0.45f), style = FsTheme.type.captionXs)
          }
        }
        Canvas(
          modifier = Modifier
            .weight(1f)
            .fillMaxHeight(),
        ) {
          // Vertical gridlines fall every six hours; hour 12 lands at half the width.
          listOf(0, 6, 12, 18, 24).forEach { h ->
            val x = size.width * h / 24f
            drawLine(gapCol, Offset(x, 0f), Offset(x, size.height), 1.dp.toPx())
          }
          listOf(0f, 0.5f, 1f).forEach { f ->
            val y = size.height * f
            drawLine(gapCol, Offset(0f, y), Offset(size.width, y), 1.dp.toPx())
          }
          // A flat day, where all values are equal, gives a zero range, so the divisor falls back
          // to 1 and every point then sits on the bottom edge.
          val range = (rawMax - rawMin).takeIf { it > 0.0001f } ?: 1f
          // Maps a value to a y coordinate, with larger values drawn higher. For min 60, max 120
          // and a canvas 280 px tall, the value 90 gives 280 - 0.5 * 280 = 140. Clamping keeps
          // every point inside the canvas.
          val yFor = { v: Float -> size.height - ((v - rawMin) / range).coerceIn(0f, 1f) * size.height }
          // The x of the day's last reading, used only for the marker drawn when day is today.
          val xNow = xOf(zone, this, dayPoints.last().atMillis)

          // Readings more than two hours apart are not joined, so missing periods stay as gaps
          // instead of interpolated lines.
          segments(2 * 60 * 60 * 1000L, dayPoints).forEach { seg ->
            if (seg.size == 1) {
              val p = seg.first()
              // A reading alone in its run has no line to sit on, so it is drawn as a dot; any
              // qualityCode other than good uses the gold colour.
              val c = if (p.qualityCode == "good") lineCol else moderateCol
              drawCircle(c, 2.5f.dp.toPx(), Offset(xOf(zone, this, p.atMillis), yFor(p.value)))
            } else {
              val path = Path()
              seg.forEachIndexed { i, p ->
                val x = xOf(zone, this, p.atMillis)
                if (i == 0) path.moveTo(x, yFor(p.value)) else path.lineTo(x, yFor(p.value))
              }
              val xLast = xOf(zone, this, seg.last().atMillis)
              val xFirst = xOf(zone, this, seg.first().atMillis)
              // The fill follows the line, drops to the bottom at the last x, then returns along
              // the bottom to the first x, closing the shape under the curve.
              val area = Path().apply {
                addPath(path)
                lineTo(xLast, size.height)
                lineTo(xFirst, size.height)
                close()
              }
              drawPath(area, lineCol.copy(alpha = 0.1f))
              drawPath(path, lineCol, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
              // Dots are drawn after the stroke, so they sit on top of it; readings that are not
              // good get a larger gold dot, which stands out from the small line-coloured ones.
              seg.forEach { p ->
                val c = if (p.qualityCode == "good") lineCol else moderateCol
                drawCircle(c, (if (p.qualityCode == "good") 1.6f else 2.8f).dp.toPx(), Offset(xOf(zone, this, p.atMillis), yFor(p.value)))
              }
            }
          }
          if (dayPts2.isNotEmpty()) {
            segments(2 * 60 * 60 * 1000L, dayPts2).forEach { seg ->
              if (seg.size >= 2) {
                val path = Path()
                seg.forEachIndexed { i, p ->
                  val x = xOf(zone, this, p.atMillis)
                  if (i == 0) path.moveTo(x, yFor(p.value)) else path.lineTo(x, yFor(p.value))
                }
                drawPath(path, restingCol, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
              }
            }
          }
          if (day == LocalDate.now()) {
            val t = LocalTime.now()
            // The dashed now-line uses minute of day over 1440, the same scale as xOf; at 18:00 it
            // falls at three quarters of the width.
            val xt = size.width * (t.hour * 60 + t.minute) / 1440f
            drawLine(
              faintLine,
              Offset(xt, 0f),
              Offset(xt, size.height),
              1.dp.toPx(),
              pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f),
            )
            // Marks today's latest reading at its own time and value, which can sit to the left of
            // the now-line.
            drawCircle(lineCol, 3.dp.toPx(), Offset(xNow, yFor(dayPoints.last().value)))
          }
        }
      }
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .padding(top = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
      ) {
        listOf("0", "6", "12", "18", "24").forEach { h ->
          Text(h, color = colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
      }
      if (dayPts2.isNotEmpty()) {
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(lineCol))
          Text("收缩压", color = colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.padding(start = 4.dp, end = 12.dp))
          Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(restingCol))
          Text("舒张压", color = colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.padding(start = 4.dp))
        }
      }
      Spacer(modifier = Modifier.height(FsTheme.space.sm))
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
      ) {
        // Each tile passes the primary and secondary values, with the metric unit, to bpDayText;
        // the secondary value is null when there is no secondary series.
        DayStat("平均", bpDayText(rawAvg1?.toFloat(), rawAvg2?.toFloat(), spec.unit), Modifier.weight(1f))
        DayStat("最低", bpDayText(dayPoints.minOfOrNull { it.value }, dayPts2.minOfOrNull { it.value }, spec.unit), Modifier.weight(1f))
        DayStat("最高", bpDayText(dayPoints.maxOfOrNull { it.value }, dayPts2.maxOfOrNull { it.value }, spec.unit), Modifier.weight(1f))
      }
      // Counts readings whose qualityCode is not good. When that count is above zero, the footnote
      // turns gold, gives the count and says those values are kept as recorded.
      val flagged = dayPoints.count { it.qualityCode != "good" }
      val flaggedNote = if (flagged > 0) {
        " · 金色点=$flagged 条低可信（保留原值）"
      } else {
        ""
      }
      // The footnote gives the number of device records and states that missing periods are not
      // interpolated.
      Text(
        "${dayPoints.size} 个设备记录 · 缺失时段不插值$flaggedNote",
        color = if (flagged > 0) moderateCol else colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
        modifier = Modifier.padding(top = FsTheme.space.xs),
      )
    }
  }
}

/**
 * One summary tile shows a small faded label above a semibold value, on a rounded control-coloured
 * background. The caller's modifier comes first, so a weight it carries applies before the clip
 * and padding.
 */
@Composable
private fun DayStat(
  label: String,
  value: String,
  modifier: Modifier = Modifier,
) {
  Column(
    modifier = modifier
      .clip(RoundedCornerShape(10.dp))
      .background(FsTheme.colors.controlBg)
      .padding(horizontal = 12.dp, vertical = 8.dp),
  ) {
    Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    Text(
      value,
      color = FsTheme.colors.inkA(0.85f),
      style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
      modifier = Modifier.padding(top = 2.dp),
    )
  }
}

/**
 * Only the local hour and minute are used, so seconds are dropped and the date is ignored. At
 * 06:30 on a 300 px canvas, 390 minutes gives 300 * 390 / 1440 = 81.25.
 */
private fun xOf(zone: ZoneId, scope: DrawScope, atMillis: Long): Float {
  val t = Instant.ofEpochMilli(atMillis).atZone(zone).toLocalTime()
  return scope.size.width * (t.hour * 60 + t.minute) / 1440f
}

// Splits time-sorted points into runs wherever two neighbours are more than gapMs apart.
private fun segments(gapMs: Long, points: List<LivePoint>): List<List<LivePoint>> {
  // Walks the points once and starts a new run when the time since the previous point exceeds
  // gapMs. For 08:00, 09:00 and 12:00 with a two-hour gap, the result is [08:00, 09:00] and
  // [12:00]. A gap of exactly gapMs keeps both points in the same run.
  val out = ArrayList<List<LivePoint>>()
  var cur = ArrayList<LivePoint>()
  points.forEach { p ->
    if (cur.isNotEmpty() && p.atMillis - cur.last().atMillis > gapMs) {
      out.add(cur)
      cur = ArrayList()
    }
    cur.add(p)
  }
  // Adds the final run to the result; an empty input yields an empty list, since no run is ever
  // started.
  if (cur.isNotEmpty()) out.add(cur)
  return out
}
