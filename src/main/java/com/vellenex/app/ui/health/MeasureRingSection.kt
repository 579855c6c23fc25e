/*
 * Draws the circular measurement indicator and supplies two lookups used alongside it. MeasureRing
 * paints a faint full-circle track in a 160 dp box, with the caller's content centred over it.
 * While measuring it adds a brand-coloured arc: a sweep proportional to a 0–100 progress value
 * when one is given, or a spinning 270° arc when it is null. verdictTone converts verdict colours
 * to design tones. measureHint returns per-metric Chinese wearing instructions with an approximate
 * duration, or a generic hint for any other key.
 */
package com.vellenex.app.ui.health

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.VerdictTone

/**
 * When measuring is false only the track is drawn and progress is ignored.
 */
@Composable
internal fun MeasureRing(measuring: Boolean, progress: Int?, content: @Composable BoxScope.() -> Unit) {
    // One full turn every 1400 ms at constant speed, repeated forever; only the indeterminate arc
    // uses it, so the transition runs only while that arc is drawn.
    val rot = if (measuring && progress == null) {
        val infinite = rememberInfiniteTransition(label = "measure-ring")
        infinite.animateFloat(
            0f, 360f,
            infiniteRepeatable(tween(durationMillis = 1400, easing = LinearEasing)),
            label = "rotation",
        ).value
    } else 0f
    val trackColor = FsTheme.colors.brand.copy(alpha = 0.15f)
    val progressColor = FsTheme.colors.brand
    Box(Modifier.size(160.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(160.dp)) {
            // Insetting by half the stroke keeps the whole stroke inside the canvas: with a 160 dp
            // canvas and 4 dp stroke the oval is 156 dp wide at offset 2 dp, so the stroke's outer
            // edge touches 0 and 160.
            val strokePx = 4.dp.toPx()
            val inset = strokePx / 2f
            val arcSize = Size(size.width - strokePx, size.height - strokePx)
            // The track is a full circle starting at 12 o'clock (-90°), so it needs no round cap.
            drawArc(trackColor, -90f, 360f, false, topLeft = Offset(inset, inset), size = arcSize,
                style = Stroke(width = strokePx))
            if (measuring) {
                // For example, progress 25 sweeps 90° clockwise from the top, and 150 is clamped
                // to a full 360°.
                if (progress != null) {
                    // Known progress: sweep proportional to 0..100
                    drawArc(progressColor, -90f, progress.coerceIn(0, 100) / 100f * 360f, false,
                        topLeft = Offset(inset, inset), size = arcSize,
                        style = Stroke(width = strokePx, cap = StrokeCap.Round))
                } else {
                    // Unknown progress: spinning 270° arc
                    drawArc(progressColor, rot - 90f, 270f, false,
                        topLeft = Offset(inset, inset), size = arcSize,
                        style = Stroke(width = strokePx, cap = StrokeCap.Round))
                }
            }
        }
        // Content is emitted after the Canvas, so it draws on top of the ring, centred by the Box.
        content()
    }
}

/**
 * Red maps to the Risk tone and Gray to Neutral; Jade and Gold keep their names.
 */
internal fun verdictTone(tone: VerdictTone): FsTone = when (tone) {
    VerdictTone.Jade -> FsTone.Jade
    VerdictTone.Gold -> FsTone.Gold
    VerdictTone.Red -> FsTone.Risk
    VerdictTone.Gray -> FsTone.Neutral
}

/**
 * Keys not listed, such as Sleep and Steps, fall to the generic hint.
 */
internal fun measureHint(key: MetricKey): String = when (key) {
    MetricKey.Hr -> "保持戒指佩戴贴合、静坐不动，约 10–20 秒"
    MetricKey.Spo2 -> "保持佩戴贴合、手指不要晃动，约 20–30 秒"
    MetricKey.Bp -> "保持佩戴贴合、手臂与心脏同高、不要说话，约 30 秒"
    MetricKey.Bg -> "保持佩戴贴合、静坐不动，约 30 秒"
    MetricKey.Temp -> "保持佩戴贴合，约 30 秒"
    MetricKey.Stress, MetricKey.Fatigue -> "静坐放松、保持佩戴贴合，约 30 秒"
    MetricKey.Hrv -> "静坐放松、保持佩戴贴合；V80 走设备端微体检，约 1 分钟"
    MetricKey.Breath -> "保持佩戴贴合、呼吸自然，约 30 秒"
    MetricKey.Met -> "保持佩戴贴合、正常活动或静坐，按设备提示完成"
    MetricKey.Blood -> "两指捏住戒指两侧电极、保持稳定，约 40 秒"
    MetricKey.Body -> "两指捏住戒指两侧电极、手臂放稳，保持约 40 秒；松开会自动停止"
    MetricKey.Gsr -> "两指捏住戒指两侧电极、保持稳定，约 30 秒"
    MetricKey.Ecg -> "两指捏住戒指两侧电极并保持不动，约 40 秒"
    else -> "保持佩戴贴合、身体放松，按设备进度完成"
}
