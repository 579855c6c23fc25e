/*
 * Provides shared card-style Compose building blocks: a hero header card with its top row, stat
 * and metric tiles, an animated progress ring, a general section card with many optional header
 * slots, and a sync/completeness chip. Each one draws a rounded card or chip from FsTheme tokens
 * and puts caller content or values inside. Only FsHeroCard changes LocalFsPalette, and only for
 * its own content. The others read colours at composition time, so inside a bordered hero they
 * pick up the ink-based override. All of them are stateless except FsProgressRing, which holds its
 * own animation state.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsGradient
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.LocalFsPalette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// FsHeroCard — 首屏大卡,内容由调用方在 content 里放。
//
// [bordered] = true → 浅卡变体:
//   浅卡底(card) + 细描边(hairline)。
//   同时把 LocalFsPalette override 成 ink 系(onBrandText / controlBg / hairline 改用 ink),
//   让 content 里按"深底"写的元素在浅卡上仍保证对比。不传 = 原深色渐变卡。
@Composable
fun FsHeroCard(
    // Default false = 深色渐变卡;true = 浅卡 + 细描边 + ink 字变体。
    bordered: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The shape is reused for clip and border so the stroke follows the same rounded corners as
    // the clipped background.
    val base = FsTheme.colors
    val shape = RoundedCornerShape(FsTheme.shape.card)
    // 浅卡的 override:品牌上文字改 ink,控件底 / 细痕改用 ink 的低透明度。
    val heroOverride = base.copy(
        onBrandText = base.ink,
        controlBg = base.ink.copy(alpha = 0.05f),
        hairline = base.ink.copy(alpha = 0.10f),
    )
    // Padding comes before clip, so the horizontal and top padding form an outer margin and only
    // the inner area gets rounded. The background and border are set here, outside the provider
    // below, so they use the base palette's card and hairline colours even in bordered mode.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FsTheme.space.pageH)
            .padding(top = FsTheme.space.md)
            .clip(shape)
            .then(
                if (bordered) Modifier
                    .background(base.card)
                    .border(1.dp, base.hairline, shape)
                else Modifier.background(FsGradient.hero()),
            ),
    ) {
        // heroOverride is built on every call but only provided when bordered is true. Content
        // lambdas that read LocalFsPalette then see ink-based onBrandText, controlBg and hairline
        // instead of the base values.
        androidx.compose.runtime.CompositionLocalProvider(
            LocalFsPalette provides (if (bordered) heroOverride else base),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = FsTheme.space.lg, vertical = FsTheme.space.lg),
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                content = content,
            )
        }
    }
}

// FsHeroTopRow —— HeroCard 顶部行:可选圆形返回按钮(48dp 触控域
// + 32dp 圆底 + 18dp ArrowBack) + 占满剩余宽度的小字 eyebrow。
// 字色 / 圆底都走 `onBrandText` / `glassBg` token,随 LocalFsPalette 切换。
//
// `onClick` = 返回回调;传 null = 不显示箭头,纯 eyebrow。`trailing` 是 eyebrow 右侧的
// 可选槽位。
@Composable
fun FsHeroTopRow(
    eyebrow: String,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // In a Row, the weighted eyebrow text takes all width not used by the arrow and the trailing
    // slot, which pushes trailing to the right edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (onClick != null) {
            // The outer 48dp box is the clickable hit area. The inner 32dp circle below is only
            // visual, so taps just outside the circle still trigger onClick.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(androidx.compose.foundation.shape.CircleShape)
                        .background(FsTheme.colors.glassBg),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "返回",
                        modifier = Modifier.size(18.dp),
                        tint = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
                    )
                }
            }
            // The gap exists only when the arrow is shown, so a plain eyebrow starts flush with
            // the card's content padding.
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = eyebrow,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
            style = FsTheme.type.captionXs,
        )
        trailing?.invoke()
    }
}

// FsStatCard — 统计格(标签 + 大数字 + 副文)。
// tone 决定数字色:Neutral → ink,其它 → fsToneColors 给出的语义色。
@Composable
fun FsStatCard(
    label: String,
    value: String,
    sub: String? = null,
    tone: FsTone? = FsTone.Neutral,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val c = FsTheme.colors
    // Only the first colour of the pair is used. A null tone is not equal to Neutral, so it goes
    // through fsToneColors' colour instead of ink.
    val (toneColor, _) = fsToneColors(tone)
    val shape = RoundedCornerShape(FsTheme.shape.card)
    // The click modifier comes after clip, background and border but before padding, so the ripple
    // is clipped to the rounded shape and covers the padded area too.
    Column(
        modifier = modifier
            .clip(shape)
            .background(c.card)
            .border(1.dp, c.hairline, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(text = label, color = c.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(
            text = value,
            color = if (tone == FsTone.Neutral) c.ink else toneColor,
            style = FsTheme.type.headingSm,
        )
        if (sub != null) {
            Text(text = sub, color = c.inkA(0.4f), style = FsTheme.type.captionXs)
        }
    }
}

// ── FsProgressRing · 进度环 ───────────────────────────
// 带动画的圆环形进度。track 默认 controlBg,brand 扫过弧。
// progress 内部 clamp 到 0..1。
@Composable
fun FsProgressRing(
    progress: Float,
    size: androidx.compose.ui.unit.Dp = 88.dp,
    stroke: androidx.compose.ui.unit.Dp = 8.dp,
    trackColor: androidx.compose.ui.graphics.Color? = null,
    brandColor: androidx.compose.ui.graphics.Color? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // Out-of-range input is clamped before animating, e.g. 1.3 animates to 1 for a full circle and
    // -0.2 to 0. When progress changes, the arc animates from the current value instead of
    // jumping.
    val animated by androidx.compose.animation.core.animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        label = "ring",
    )
    val track = trackColor ?: FsTheme.colors.controlBg
    val brand = brandColor ?: FsTheme.colors.brand
    Box(modifier = Modifier.size(size), contentAlignment = Alignment.Center) {
        androidx.compose.foundation.Canvas(modifier = Modifier.size(size)) {
            val strokePx = stroke.toPx()
            // Arcs are drawn inside a box inset by half the stroke, so the stroke is not cut off
            // at the canvas edge. With the defaults (88dp, 8dp stroke) the arc box is 80dp square,
            // starting 4dp in, and the stroke spans the full 88dp.
            val inset = strokePx / 2f
            // The full 360° track is drawn first, so the brand arc paints over it.
            drawArc(
                color = track,
                startAngle = -90f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = androidx.compose.ui.geometry.Offset(inset, inset),
                size = androidx.compose.ui.geometry.Size(this.size.width - strokePx, this.size.height - strokePx),
                style = androidx.compose.ui.graphics.drawscope.Stroke(width = strokePx, cap = StrokeCap.Round),
            )
            // A start angle of -90° puts the start at 12 o'clock, and a positive sweep goes
            // clockwise. For example, animated 0.25 sweeps 90° to 3 o'clock.
            drawArc(
                color = brand,
                startAngle = -90f,
                sweepAngle = 360f * animated,
                useCenter = false,
                topLeft = androidx.compose.ui.geometry.Offset(inset, inset),
                size = androidx.compose.ui.geometry.Size(this.size.width - strokePx, this.size.height - strokePx),
                style = androidx.compose.ui.graphics.drawscope.Stroke(width = strokePx, cap = StrokeCap.Round),
            )
        }
        // Box centres the optional content over the ring, e.g. a percentage label.
        content?.invoke()
    }
}

// FsMetricTile — 统一的指标格:标签(+ 可选来源 chip) + 数值 + 可选 delta + 副文 + 可选迷你曲线。
//
// 数据策略:
// - [source] 非 null 时在标签行右侧显示 FsSourceChip(附 [sourceLabel])。
// - [delta] null 不渲染;有 delta 才展示。
// - [series] 至少 2 个点才走 Canvas 折线;否则不画(避免空 Canvas 占位)。
//
// Compose:本 atom 是 stateless,调用方把 series 拿好再传。
@Composable
fun FsMetricTile(
    label: String,
    value: String,
    delta: String? = null,
    tone: FsTone? = FsTone.Neutral,
    source: FsDataSource? = null,
    /** 来源 chip 的文字,默认 null。 */
    sourceLabel: String? = null,
    footer: String? = null,
    series: List<Float>? = null,
    modifier: Modifier = Modifier,
) {
    val c = FsTheme.colors
    val (toneColor, _) = fsToneColors(tone)
    val valueColor = if (tone == FsTone.Neutral) c.ink else toneColor
    val shape = RoundedCornerShape(FsTheme.shape.card)
    Column(
        modifier = modifier
            .clip(shape)
            .background(c.card)
            .border(1.dp, c.hairline, shape)
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = label,
                color = c.inkA(0.55f),
                style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
                modifier = Modifier.weight(1f),
            )
            // The label has weight(1f), so the chip is pushed to the right end of the label row.
            // sourceLabel may be null and is passed through as is.
            if (source != null) FsSourceChip(source = source, label = sourceLabel)
        }
        Row(verticalAlignment = Alignment.Bottom) {
            Text(text = value, color = valueColor, style = FsTheme.type.metric)
            // The 4dp bottom padding lifts the small delta text off the row's bottom edge, which
            // sits beside the large metric digits.
            if (delta != null) {
                Spacer(Modifier.width(2.dp))
                Text(
                    text = delta,
                    color = c.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }
        }
        if (footer != null) {
            Text(text = footer, color = c.inkA(0.4f), style = FsTheme.type.captionXs)
        }
        // Two or more points are required. This keeps the empty-list min()/max() calls from
        // throwing and keeps stepX from dividing by zero.
        if (series != null && series.size >= 2) {
            val minV = series.min()
            val maxV = series.max()
            // A flat series, where max minus min is at most 1e-4, uses a range of 1 instead. Every
            // point then normalises to 0 and the line lies along the bottom edge.
            val range = (maxV - minV).takeIf { it > 1e-4f } ?: 1f
            val brand = c.brand
            androidx.compose.foundation.Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(22.dp)
                    .padding(top = 2.dp),
            ) {
                // Canvas height here is 20dp, because the 2dp top padding is taken out of the 22dp
                // height.
                val w = size.width
                val h = size.height
                // Points are spread evenly across the full width.
                val stepX = w / (series.size - 1)
                for (i in 1 until series.size) {
                    val x0 = (i - 1) * stepX
                    // Y is flipped because canvas y grows downward: the minimum maps to h (bottom)
                    // and the maximum to 0 (top). Example: series [2, 4, 3] gives min 2, range 2,
                    // stepX w/2, and points (0, h), (w/2, 0), (w, h/2). Each segment is drawn
                    // separately.
                    val y0 = h - ((series[i - 1] - minV) / range) * h
                    val x1 = i * stepX
                    val y1 = h - ((series[i] - minV) / range) * h
                    drawLine(
                        color = brand.copy(alpha = 0.55f),
                        start = androidx.compose.ui.geometry.Offset(x0, y0),
                        end = androidx.compose.ui.geometry.Offset(x1, y1),
                        strokeWidth = 1.5.dp.toPx(),
                        cap = androidx.compose.ui.graphics.StrokeCap.Round,
                    )
                }
            }
        }
    }
}

// ── FsSectionCard · 区块卡片 ──
//
// 白卡 + 1dp hairline + 小标题 + 右侧可选 action。内容自由(任意 composable)。
//
// 用法:
// ```
// FsSectionCard(title = "GPS 定位", action = { FsChip("已授权", FsTone.Jade) }) {
//     Text("…")
// }
// ```
@Composable
fun FsSectionCard(
    title: String? = null,
    action: (@Composable () -> Unit)? = null,
    /** 整张 card 可点。null 不挂点击,纯展示。 */
    onClick: (() -> Unit)? = null,
    /** 标题左侧的小图标槽位。 */
    icon: (@Composable () -> Unit)? = null,
    /** 标题行右侧槽位,与 [action] 同位(两者都给时并排)。 */
    trailing: (@Composable () -> Unit)? = null,
    /** 标题行右侧的次要说明(小字),排在 action / trailing 之前。 */
    meta: (@Composable () -> Unit)? = null,
    /** 标题上方的小字眉题。 */
    eyebrow: String? = null,
    /** 标题行可点(如「查看全部 ›」)。 */
    onAction: (() -> Unit)? = null,
    /** 标题下方的副标题槽位。 */
    subtitle: (@Composable () -> Unit)? = null,
    /** right / headerRight / headerAction 与 [trailing] 同位。 */
    right: (@Composable () -> Unit)? = null,
    headerRight: (@Composable () -> Unit)? = null,
    headerAction: (@Composable () -> Unit)? = null,
    /** 紧跟标题的小徽标(chip)。 */
    badge: (@Composable () -> Unit)? = null,
    /** 与 [content] 同义。 */
    body: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // The four same-position slots collapse to the first non-null one in the order trailing,
    // right, headerRight, headerAction. Any later ones are ignored.
    val trailing = trailing ?: right ?: headerRight ?: headerAction
    val c = FsTheme.colors
    val shape = RoundedCornerShape(FsTheme.shape.card)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.card)
            .border(1.dp, c.hairline, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The eyebrow renders even when the header row is omitted, because it does not count
        // toward the header condition below.
        if (eyebrow != null) {
            Text(text = eyebrow, color = c.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        // When there is neither a title nor any header slot, the header row is omitted entirely
        // and content starts at the top padding.
        val right = action != null || trailing != null || meta != null
        // From here on, `right` is the local Boolean, not the right parameter. onAction only takes
        // effect when this header row is shown, because the row itself carries the click.
        if (title != null || right || icon != null || badge != null) {
            Row(
                modifier = if (onAction != null) Modifier.clickable(onClick = onAction) else Modifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (icon != null) {
                    icon()
                    Spacer(Modifier.width(6.dp))
                }
                // The title takes all width left over by the icon, badge and right group. It stays
                // on one line and ends in an ellipsis instead of wrapping.
                if (title != null) {
                    Text(
                        text = title,
                        color = c.ink,
                        style = FsTheme.type.headingSm,
                        modifier = Modifier.weight(1f),
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                } else {
                    // Without a title, this weighted spacer keeps the badge and right-hand group
                    // pushed to the end of the row.
                    Spacer(Modifier.weight(1f))
                }
                // Because the title before it is weighted, the badge sits just left of the
                // right-hand group.
                if (badge != null) {
                    Spacer(Modifier.width(6.dp))
                    badge()
                }
                if (right) {
                    // 限宽 + 右对齐:action 端最多 148dp,weight(1f) 的 title 占余下行宽。
                    Row(
                        modifier = Modifier.widthIn(max = 148.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The order inside the group is meta first, then action, then the resolved
                        // trailing slot.
                        meta?.invoke()
                        action?.invoke()
                        trailing?.invoke()
                    }
                }
            }
        }
        subtitle?.invoke()
        // When body is given, it replaces content. content defaults to an empty block, so a
        // header-only card is valid.
        if (body != null) body() else content()
    }
}

// ── FsSyncStamp · 数据时间戳 / 完整度 chip ───────────────────────────────
//
// 通用"最近同步时间 + 数据完整度"chip。
// tone 跟着数据完整度变(高=jade / 中=gold / 其它=neutral)。
//
// 本 composable 只是 FsChip 的薄包装,把模板字面量收敛到一处。
@Composable
fun FsSyncStamp(lastSync: String, quality: String, synced: Boolean = false) {
    // Any other quality string, including an empty one, gets the Neutral tone.
    val tone = when (quality) {
        "高" -> FsTone.Jade
        "中" -> FsTone.Gold
        else -> FsTone.Neutral
    }
    // Branches are checked in order: the synced flag is tested before the local-device value "本机",
    // so each gets its own short or long wording. Example: synced = false, lastSync "10:30",
    // quality "中" falls to else and gives "最近同步 10:30 · 数据完整度中" with the Gold tone.
    val text = when {
        synced && lastSync == "本机" -> "本机 · 完整度$quality"
        synced -> "同步 $lastSync · 完整度$quality"
        lastSync == "本机" -> "本机数据 · 完整度$quality"
        else -> "最近同步 $lastSync · 数据完整度$quality"
    }
    FsChip(text = text, tone = tone)
}
