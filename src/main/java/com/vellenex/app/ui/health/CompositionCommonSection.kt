/*
 * Turns a JSON object of body-composition numbers into a map, shrinking values that fall in a
 * known inflated band for each listed metric, and formats numbers and timestamps into short
 * labels. BodyCell draws one metric tile from a CompItem whose value and unit are already strings,
 * and CompositionSparkline plots a series scaled to its own minimum and maximum. The parsing and
 * formatting helpers share no state and need no call order.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import org.json.JSONObject

/** 将扩展数字 JSON 解析为有序 Map（null 或解析失败返回 emptyMap）。 */
fun parseExtraNumbers(json: String?): Map<String, Double> {
    if (json == null) return emptyMap()
    /**
     * 数量级修复：每个指标对应 (上限 S, 系数 ω)。接收值落在 (S, S×ω] 视为放大记录，
     * 按 ω 缩小；其余值原样保留，未列出的指标不做处理。
     */
    val PDS = mapOf(
        "BMI" to (70.0 to 10.0),
        "bodyFatRate" to (48.0 to 10.0),
        "fatRate" to (100.0 to 10.0),
        "FFM" to (132.0 to 10.0),
        "muscleRate" to (90.0 to 10.0),
        "muscleMass" to (100.0 to 10.0),
        "subcutaneousFat" to (50.0 to 10.0),
        "bodyWater" to (80.0 to 10.0),
        "waterContent" to (217.0 to 10.0),
        "skeletalMuscleRate" to (70.0 to 10.0),
        "boneMass" to (8.0 to 10.0),
        "proteinProportion" to (30.0 to 10.0),
        "proteinMass" to (71.0 to 10.0),
        "basalMetabolicRate" to (3000.0 to 10.0),
        // 血脂：系数为 100。
        "tCHO" to (100.0 to 100.0),
        "tAG" to (100.0 to 100.0),
        "hDL" to (100.0 to 100.0),
        "lDL" to (100.0 to 100.0),
    )
    // Any JSON parse failure gives an empty map rather than a partial one.
    return runCatching {
        val obj = JSONObject(json)
        val out = mutableMapOf<String, Double>()
        // Only numeric values are kept; strings, booleans, nested objects and JSON null are
        // dropped.
        obj.keys().forEach { k ->
            val v = obj.opt(k)
            if (v is Number) {
                var value = v.toDouble()
                // (S, S×ω] 为放大记录，按 ω 缩小。
                val (sanity, omega) = PDS[k] ?: (Double.MAX_VALUE to 1.0)
                // The band excludes S and includes S×ω. For BMI, 235.0 becomes 23.5, 70.0 stays
                // 70.0, 700.0 becomes 70.0 and 750.0 is kept as is.
                if (value > sanity && value <= sanity * omega) value /= omega
                out[k] = value
            }
        }
        out.toMap()
    }.getOrElse { emptyMap() }
}

/** 整数值不带小数，否则保留一位小数。 */
fun compositionFmt(v: Double): String =
    if (v % 1.0 == 0.0) v.toInt().toString() else String.format(Locale.CHINA, "%.1f", v)

/** 今天只显示时间，其他日期带月日；无时间戳显示破折号。 */
fun compositionTimeLabel(ms: Long?): String {
    if (ms == null) return "\u2014"
    val zone = ZoneId.systemDefault()
    val time = Instant.ofEpochMilli(ms).atZone(zone)
    // Today and the timestamp's date are both taken in the system zone, so the label changes when
    // the device zone changes.
    val today = LocalDate.now(zone)
    return DateTimeFormatter.ofPattern(if (time.toLocalDate() == today) "HH:mm" else "MM-dd HH:mm", Locale.CHINA)
        .format(time)
}

@Composable
fun BodyCell(item: CompItem, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.paper)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        Text(item.name, color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
        Row(
            modifier = Modifier.padding(top = FsTheme.space.xs),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom,
        ) {
            Text(item.value, color = FsTheme.colors.inkA(.80f),
                 style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold))
            // An empty unit adds no Text, so no 2 dp gap follows the value.
            if (item.unit.isNotEmpty()) {
                Text(item.unit, modifier = Modifier.padding(start = 2.dp),
                     color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
            }
        }
    }
}



@Composable
fun CompositionSparkline(values: List<Float>) {
    // With fewer than two points nothing is composed, not even the 56 dp canvas.
    if (values.size < 2) return
    val brand = FsTheme.colors.brand
    Canvas(modifier = Modifier.fillMaxWidth().height(56.dp)) {
        val min = values.min()
        // A flat series falls back to a range of 1, which avoids dividing by zero and puts every
        // point on the bottom edge.
        val range = (values.max() - min).takeIf { it > 0.0001f } ?: 1f
        // The first point sits at x = 0 and the last at the full width.
        val stepX = size.width / (values.size - 1).toFloat()
        for (i in 1 until values.size) {
            val x0 = (i - 1) * stepX
            // The y axis is flipped, so the minimum lies on the bottom edge and the maximum on the
            // top. For [2, 4, 3] the range is 2, the 4 is drawn at y = 0 and the 3 at half the
            // height.
            val y0 = size.height - ((values[i - 1] - min) / range) * size.height
            val x1 = i * stepX
            val y1 = size.height - ((values[i] - min) / range) * size.height
            drawLine(brand.copy(alpha = 0.65f), Offset(x0, y0), Offset(x1, y1),
                     strokeWidth = 1.8.dp.toPx(), cap = StrokeCap.Round)
        }
        // 末点标记
        drawCircle(brand, radius = 2.5.dp.toPx(),
                   center = Offset(size.width, size.height - ((values.last() - min) / range) * size.height))
    }
}
