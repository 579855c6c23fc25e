/*
 * Renders the home-screen hero block from a TheorySnapshot plus the caller's verdict, confidence
 * text, metric list and sample lookup. SteadyHero reads the snapshot once at the top to derive the
 * primary score, the stage index and two counts. It then lays out a three-column summary, the
 * verdict, an optional badge, a tappable summary line that toggles a remembered expanded flag, and
 * up to two mini trends. SteadyStageProgress draws the stage dots from the raw index and clamps it
 * itself. HeroTrendMini turns each metric's points into a sparkline or a placeholder. pointsOf is
 * called again whenever SteadyHero recomposes.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSparkline
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.theory.SteadyStages
import com.vellenex.app.domain.theory.TheoryEngine
import com.vellenex.app.domain.theory.TheoryRegistry

/**
 * 首页推荐位：三列（整体状态、依据、恢复阶段）、结论与副说明、可选徽标、
 * 可点击展开说明的阶段摘要，以及前两条趋势。
 */
@Composable
fun SteadyHero(
    snapshot: TheoryEngine.TheorySnapshot,
    verdict: String,
    confidence: String,
    pathwayMetrics: List<Pair<String, String>>,
    pointsOf: (String, Int) -> List<SampleEntity>,
    subtitle: String = "",
    onMethodClick: (() -> Unit)? = null,
    /** 是否允许显示 SSI 数字；为 false 时显示「还不能判断」。 */
    showPrimary: Boolean = true,
    /** 徽标文案；为空或没有点击回调时不显示。 */
    trustLabel: String? = null,
    /** 徽标点击回调。 */
    onBadgeClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Null when either snapshot.steady or its primarySsi is null; a null score always hides the
    // number below.
    val primarySsi = snapshot.steady?.primarySsi
    // Negative values are treated below as "not in any stage yet"; SteadyStageProgress clamps the
    // raw value again on its own.
    val stageIndex = SteadyStages.indexOf(snapshot.steadyStage)
    val stageLabels = SteadyStages.labels
    // Counts layers holding at least one item; the count is shown over a fixed 3 in the summary
    // line.
    val activeModules = snapshot.layers.count { it.items.isNotEmpty() }
    // Counts methods whose coverage is Established; the count is shown over a fixed 5 in the
    // summary line.
    val onTrackCount = snapshot.methods.count { it.coverage == TheoryRegistry.MethodCoverage.Established }
    // All three conditions must hold. For example, score 72, confidence "中" and showPrimary true
    // shows "72", while the same score with confidence "低" shows "还不能判断".
    val showPrimaryNumber = primarySsi != null && confidence != "低" && showPrimary

    // Starts collapsed, survives recomposition through remember, and only the summary line flips
    // it.
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)
    ) {
        // ── 三列概览 ──────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
            verticalAlignment = Alignment.Top
        ) {
            // The columns are weighted 1 : 1 : 1.5, so the stage column gets 1.5/3.5 of the row
            // width left after spacing.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "整体状态",
                    style = FsTheme.type.captionXs,
                    color = Color.White.copy(alpha = 0.52f)
                )
                // Text, style and colour all switch on the same flag, so the fallback wording
                // never gets the large bold title style.
                Text(
                    text = if (showPrimaryNumber) primarySsi.toString() else "还不能判断",
                    style = if (showPrimaryNumber)
                        FsTheme.type.serifTitle.copy(fontWeight = FontWeight.Bold)
                    else
                        FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = if (showPrimaryNumber) Color.White else Color.White.copy(alpha = 0.72f)
                )
                Text(
                    text = if (showPrimaryNumber) "按当前方案估算" else "资料还不够 · 先不下结论",
                    style = FsTheme.type.captionXs,
                    color = Color.White.copy(alpha = 0.40f)
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "依据",
                    style = FsTheme.type.captionXs,
                    color = Color.White.copy(alpha = 0.52f)
                )
                // Only the exact strings "高" and "中" are matched; "低", empty or any other value
                // falls to "不足" with the dimmest colour.
                Text(
                    text = when (confidence) {
                        "高" -> "充足"
                        "中" -> "一般"
                        else -> "不足"
                    },
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = when (confidence) {
                        "高" -> Color.White
                        "中" -> Color.White.copy(alpha = 0.78f)
                        else -> Color.White.copy(alpha = 0.52f)
                    }
                )
                // The day count comes from the snapshot's stability block and is shown whether or
                // not the score is visible.
                Text(
                    text = "已记录 ${snapshot.stability.dataDays} 天",
                    style = FsTheme.type.captionXs,
                    color = Color.White.copy(alpha = 0.40f)
                )
            }
            Column(
                modifier = Modifier.weight(1.5f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "恢复阶段",
                    style = FsTheme.type.captionXs,
                    color = Color.White.copy(alpha = 0.52f)
                )
                // The unclamped index is passed here; the progress row does its own clamping.
                SteadyStageProgress(
                    stageIndex = stageIndex,
                    labels = stageLabels,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
        }

        // ── 结论 + 副说明 ─────────────────────────────────
        Text(
            text = verdict,
            style = FsTheme.type.serifTitle,
            color = Color.White
        )
        // A blank subtitle, including the default "", adds no child at all, so spacedBy leaves no
        // empty gap.
        if (subtitle.isNotBlank()) {
            Text(
                text = subtitle,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Normal),
                color = Color.White.copy(alpha = 0.76f)
            )
        }

        // ── 可点击的徽标 ──────
        if (!trustLabel.isNullOrBlank() && onBadgeClick != null) {
            // Drawn only when the label is non-blank and a callback exists. The isNullOrBlank
            // check also lets trustLabel be used as non-null String inside.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .clickable(onClick = onBadgeClick)
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = trustLabel,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brandDeep
                )
            }
        }

        // 点击摘要行展开阶段说明
        val stageName = if (stageIndex >= 0) "第 ${stageIndex + 1}/6 步" else "还没进入阶段"
        // For example, stageIndex 2, activeModules 1 and onTrackCount 4 give "第 3/6 步 · 已有依据 1/3 ·
        // 已建立动作 4/5". Tapping anywhere across the full width toggles expanded.
        Text(
            text = "$stageName · 已有依据 $activeModules/3 · 已建立动作 $onTrackCount/5",
            style = FsTheme.type.captionXs,
            color = Color.White.copy(alpha = 0.66f),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(vertical = 4.dp)
        )

        if (expanded) {
            // The "6" here is literal text, while the arrow-joined list uses whatever labels
            // SteadyStages supplies.
            val headerKey = "6 个阶段：${stageLabels.joinToString(" → ")}"
            Text(
                text = headerKey,
                style = FsTheme.type.captionXs,
                color = Color.White.copy(alpha = 0.62f)
            )
            // The current-stage line appears only when the snapshot reported a stage.
            if (stageIndex >= 0) {
                Text(
                    text = "当前：${stageLabels[stageIndex]}",
                    style = FsTheme.type.captionXs,
                    color = Color.White
                )
            }
            Text(
                text = "说明：已有依据＝能解释的层；资料＝至少有一项记录，不等于资料齐全；已建立动作＝已经在做的调养动作。",
                style = FsTheme.type.captionXs,
                color = Color.White.copy(alpha = 0.48f)
            )
            // The link exists only when the caller passed onMethodClick, and only while the
            // section is expanded.
            onMethodClick?.let {
                Text(
                    text = "为什么可信 · 我们的数据纪律",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.gold,
                    modifier = Modifier
                        .clickable(onClick = it)
                        .padding(vertical = 4.dp)
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only the first two (key, title) pairs are used. Each key's samples come from
            // pointsOf with 7 as the second argument and are converted to Float. With a single
            // pair, its weight-1 cell fills the row.
            pathwayMetrics.take(2).forEach { (key, title) ->
                HeroTrendMini(
                    title = title,
                    points = pointsOf(key, 7).map { it.value.toFloat() },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

@Composable
private fun SteadyStageProgress(
    stageIndex: Int,
    labels: List<String>,
    modifier: Modifier = Modifier
) {
    // At least six dots are always drawn; more labels than six add more dots.
    val total = labels.size.coerceAtLeast(6)
    val last = total - 1
    // Clamped to -1..last, where -1 means no dot is active or done. For example, stageIndex 9 with
    // six labels becomes 5, which marks every earlier dot as done.
    val current = stageIndex.coerceIn(-1, last)
    val dotSize: Dp = 10.dp
    val lineThickness: Dp = 2.dp
    // 居左连排：圆点 + 桥接细线
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        for (i in 0 until total) {
            // With current 2, dots 0 and 1 are done, dot 2 is active, and dots 3–5 stay dim.
            val isDone = current >= 0 && i < current
            val isActive = i == current
            val dotColor = when {
                isActive -> Color.White
                isDone -> Color.White.copy(alpha = 0.7f)
                else -> Color.White.copy(alpha = 0.28f)
            }
            // The connector after dot i is bright only when dot i is done, so the connector
            // leading into the active dot is lit and every later one is dim.
            val lineColor = when {
                isDone -> Color.White.copy(alpha = 0.55f)
                else -> Color.White.copy(alpha = 0.15f)
            }
            Box(
                modifier = Modifier
                    .size(dotSize)
                    .clip(RoundedCornerShape(100.dp))
                    .background(dotColor)
            )
            // No connector follows the last dot. Each connector is a square, lineThickness on both
            // sides.
            if (i < last) {
                Box(
                    modifier = Modifier
                        .width(lineThickness)
                        .height(lineThickness)
                        .background(lineColor)
                )
            }
        }
    }
    // A current of -1 falls outside the range and shows the placeholder instead of a label.
    Text(
        text = if (current in 0 until total) labels[current] else "还没进入阶段",
        style = FsTheme.type.captionXs,
        color = Color.White.copy(alpha = 0.78f),
        modifier = Modifier.padding(top = 4.dp)
    )
}

@Composable
private fun HeroTrendMini(
    title: String,
    points: List<Float>,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        Text(
            text = title,
            style = FsTheme.type.captionXs,
            color = Color.White.copy(alpha = 0.58f)
        )
        // The sparkline needs at least two values to draw a line; zero or one point shows "记录不足"
        // instead.
        if (points.size >= 2) {
            FsSparkline(
                values = points,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
                    .padding(top = 4.dp),
                color = Color.White.copy(alpha = 0.78f)
            )
        } else {
            Text(
                text = "记录不足",
                style = FsTheme.type.captionXs,
                color = Color.White.copy(alpha = 0.40f),
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
