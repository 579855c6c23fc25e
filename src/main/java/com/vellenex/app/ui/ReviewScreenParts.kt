/*
 * Shared building blocks for the review screen: fixed status step labels with a lookup from each
 * professional status to its step position, the catalogue of next-step options, and text
 * formatters for date windows and health metric values and changes. Two small composables draw a
 * trend arrow and a summary tile using FsTheme colours and type.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.model.ReviewProfessionalStatus
import com.vellenex.app.data.model.ReviewTrend
import java.util.Locale
import kotlin.text.MatchResult
import kotlin.text.Regex

/**
 * Order matters: the values in statusIndex are positions in this list, so reordering one without
 * the other pairs a status with the wrong label.
 */
val STATUS_STEPS = listOf("待出报告", "待数据", "待复核", "已确认")
/**
 * Maps each status to a step position from 0 to 3; looking up a status missing from the map gives
 * null.
 */
val statusIndex: Map<ReviewProfessionalStatus, Int> =
    mapOf(
        ReviewProfessionalStatus.Pending to 0,
        ReviewProfessionalStatus.NeedsData to 1,
        ReviewProfessionalStatus.NeedsReview to 2,
        ReviewProfessionalStatus.Confirmed to 3,
    )

// Each option: key, label, hint.
val nextOptions: List<Triple<String, String, String>> = listOf(
    Triple("maintain", "维持", "当前方案继续执行，进入下一观察期；到期不直接宣告目标达成。"),
    Triple("simplify", "简化", "降低任务负担：只保留最关键动作，其余暂停但不删除记录。"),
    Triple("supplement", "补资料", "缺少的基线或资料先补齐：缺失只限制依赖它的效果判断，教育/记录任务可先行。"),
    Triple("adjust", "调整非医疗任务", "生成调整方案草稿，经你与专业人员确认后生效。"),
    Triple("pause", "暂停", "因个人原因暂停：阶段按批准方案顺延，恢复后继续原方案。"),
    Triple("referral", "复诊·转实体", "转医生或药师判断：医师判断不适宜互联网复诊时转实体就诊路线。"),
    Triple("end", "结束", "本阶段目标完成或双方确认终止：输出总结报告，不做超出证据的结论。"),
)

fun shortWindow(label: String): String {
    // Finds every yyyy-MM-dd match in label; if there are fewer than two, the label is returned
    // unchanged, and any match after the second is ignored.
    val dates = Regex("(\\d{4})-(\\d{2})-(\\d{2})").findAll(label).toList()
    if (dates.size < 2) return label
    // groupValues[0] is the whole match and [1] is the year, so [2] and [3] keep only the month
    // and day.
    fun fmt(m: MatchResult) = "${m.groupValues[2]}-${m.groupValues[3]}"
    return "${fmt(dates[0])} ~ ${fmt(dates[1])}"
}

/**
 * Codes with integer units use toInt, which truncates (128.9 shows as "128 mmHg"); bg keeps one
 * decimal, blood_component rounds to none, and unknown codes get one decimal with no unit.
 * Locale.CHINA keeps the decimal separator a period.
 */
fun fmtMetric(code: String, value: Double): String = when (code) {
    "bp_sys", "bp_dia" -> "${value.toInt()} mmHg"
    "bg" -> "%.1f mmol/L".format(Locale.CHINA, value)
    "blood_component" -> "%.0f μmol/L".format(Locale.CHINA, value)
    "hr" -> "${value.toInt()} bpm"
    "spo2" -> "${value.toInt()}%"
    "hrv" -> "${value.toInt()} ms"
    else -> "%.1f".format(Locale.CHINA, value)
}

/**
 * Uses the same unit rules as fmtMetric, but for a change: no plus sign is added, and toInt
 * truncates, so -0.7 for bp_sys shows as "0 mmHg".
 */
fun fmtDelta(code: String, delta: Double): String = when (code) {
    "bp_sys", "bp_dia" -> "${delta.toInt()} mmHg"
    "bg" -> "%.1f mmol/L".format(Locale.CHINA, delta)
    "blood_component" -> "%.0f μmol/L".format(Locale.CHINA, delta)
    "hr" -> "${delta.toInt()} bpm"
    "spo2" -> "${delta.toInt()}%"
    "hrv" -> "${delta.toInt()} ms"
    else -> "%.1f".format(Locale.CHINA, delta)
}

@Composable
fun TrendIcon(trend: ReviewTrend) {
    // Flat draws a short muted bar inside a 16dp box, so all three trends take the same space as
    // the 16dp arrows.
    when (trend) {
        ReviewTrend.Up -> Icon(Icons.Default.KeyboardArrowUp, null, tint = FsTheme.colors.brand, modifier = Modifier.size(16.dp))
        ReviewTrend.Down -> Icon(Icons.Default.KeyboardArrowDown, null, tint = FsTheme.colors.risk, modifier = Modifier.size(16.dp))
        ReviewTrend.Flat -> Box(Modifier.size(16.dp), contentAlignment = Alignment.Center) {
            Box(Modifier.width(10.dp).height(2.dp).clip(CircleShape).background(FsTheme.colors.inkA(0.45f)))
        }
    }
}

@Composable
fun ConclusionTile(value: String, label: String, note: String, modifier: Modifier = Modifier) {
    // The caller's modifier sets size and placement; clip comes before background so the fill
    // follows the rounded card corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.cardAlt)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brandDark)
        Text(label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Text(note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}
