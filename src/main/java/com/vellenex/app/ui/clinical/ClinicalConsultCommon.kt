/*
 * Shared helpers for the clinical consultation screens: a fixed step list, three review outcomes
 * each tied to a tone, and formatting for money and byte sizes. It also provides an HSV avatar
 * color, a weighted table cell, a fixed color set and a card container. None of the helpers keeps
 * state, so they can be called in any order.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsLightPalette
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsTone

/**
 * Seven labels, kept in display order, so any index into this list must stay within 0 to 6.
 */
internal val STEPS = listOf(
    "选医师", "实名与授权", "提交病历资料", "复诊适宜性判断", "接诊记录", "医师开方", "转药品服务",
)

/** 审方三种结论,每种带语义色。 */
internal val REVIEW_OUTCOMES = listOf(
    ReviewOutcome("approved", "审方通过", "进入「锁定允许服务数量 → 调配 → 复核」，患者确认服务主体及费用后生成专属服务项。", FsTone.Jade),
    ReviewOutcome("returned", "审方退回", "剂量疑问等转医师重新确认或重新开具；用户无需重复提交病历；药师不能覆盖医师签名内容。", FsTone.Gold),
    ReviewOutcome("rejected", "审方拒绝", "如重复用药风险等，原处方原文保留不可改写，须医师调整方案后重新开方形成新关联版本。", FsTone.Risk),
)

/** 分转元显示:200→"¥2";201→"¥2.01"。 */
internal fun consultFen2yuan(fen: Int): String =
    if (fen % 100 == 0) "¥${fen / 100}" else "¥${"%.2f".format(java.util.Locale.US, fen / 100.0)}"

/** 头像色:按 HSV 生成,hue 决定色相,saturation/value 调饱和/明度。 */
internal fun consultAvatarColor(hue: Float, saturation: Float, value: Float): Color =
    Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, saturation, value)))

/** 字节数人性化(1.4 MB / 86 KB / 820 B)。 */
internal fun formatSize(bytes: Int): String = when {
    // Example: 1,468,006 bytes divided by 1024 twice gives about 1.40, shown as "1.4 MB". No
    // locale is passed to format, so the decimal separator follows the device default, unlike the
    // fixed Locale.US in consultFen2yuan.
    bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / 1024f / 1024f)
    // %.0f rounds half up: 88,064 bytes gives "86 KB", 1,535 gives "1 KB" and 1,536 gives "2 KB".
    // Negative values skip both branches and print as bytes.
    bytes >= 1024 -> "%.0f KB".format(bytes / 1024f)
    else -> "$bytes B"
}

/** 表格单元格:按权重占宽的说明文字。 */
@Composable
fun androidx.compose.foundation.layout.RowScope.TableCell(
    text: String,
    weight: Float,
    fontWeight: FontWeight,
    color: Color,
) {
    // Modifier.weight comes from RowScope, so this cell only works inside a Row. Its width is
    // weight divided by the sum of sibling weights, so weights 2 and 1 split the row into two
    // thirds and one third.
    Text(
        text,
        modifier = Modifier.weight(weight),
        style = FsTheme.type.captionXs.copy(fontWeight = fontWeight),
        color = color,
    )
}

// ── 问诊提交区的固定配色（取自设计令牌的浅色主题值）───────────
/** 正文墨色。 */
internal val Ink = Color(0xFF191B17)
/** 次要正文。 */
internal val Slate = Color(0xFF5E6259)
/** 更弱一级的说明文字。 */
internal val Slate2 = Color(0xFF7D8A72)
/** 奶油底色，也用作主按钮上的文字色。 */
internal val Cream = Color(0xFFF8F3E9)
/** 主色（可提交）。 */
internal val Pri = Color(0xFF123A31)
/** 主色浅态（不可提交）。 */
internal val PriSoft = Color(0xFF7D8A72)
/** 警示色（移除等）。 */
internal val Alert = Color(0xFFB2674B)
/** 细描边（设计令牌 hairline）。 */
internal val Hairline = FsLightPalette.hairline
/** 次按钮描边（设计令牌 divider）。 */
internal val Border = FsLightPalette.divider

/** 单色描边画刷。 */
internal fun bdSolidBrush(color: Color): Brush = SolidColor(color)

/** 卡片：按 shape 裁切，background 画刷铺底，borderDp 宽的 borderBrush 描边；shadowCivic 为 true 时带投影。 */
@Composable
internal fun vellenexShadowCard(
    shape: Shape,
    shadowCivic: Boolean,
    background: Brush,
    borderDp: Dp,
    borderBrush: Brush,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Modifier order matters here. The shadow comes before clip, so it is drawn outside the
    // clipped area. The clip comes before background, so the fill follows the shape's corners. The
    // border is drawn on the same shape outline.
    Box(
        modifier
            .then(if (shadowCivic) Modifier.shadow(6.dp, shape) else Modifier)
            .clip(shape)
            .background(background)
            .border(borderDp, borderBrush, shape),
    ) { content() }
}
