package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

// fsToneColors — tone → (前景色, 浅底色)。null / Neutral → ink 系。
// 调用方按 `val (fg, bg) = fsToneColors(tone)` 解构。
@Composable
@ReadOnlyComposable
fun fsToneColors(tone: FsTone?): Pair<Color, Color> {
    val c = FsTheme.colors
    return when (tone) {
        FsTone.Jade -> c.brand to c.brandSoft
        FsTone.Gold -> c.gold to c.goldSoft
        FsTone.Success -> c.success to c.successSoft
        FsTone.Warn -> c.warn to c.warnSoft
        FsTone.Risk -> c.risk to c.riskSoft
        FsTone.Info -> c.info to c.infoSoft
        FsTone.Neutral, null -> c.inkA(0.65f) to c.controlBg
    }
}

// ── FsChip · 标签 / 可点小胶囊 ──
//
// 浅底 + tone 字色的胶囊。[label] 与 [text] 同义(调用方两种写法都有),有 label 时用 label。
// - [onClick] 非 null → 可点;[selected] / [active] → tone 色描边,强调当前项。
// - [compact] / [small] → 更紧凑的内边距 + captionXs 字号。
// - [filled] / [solid] → tone 实底 + onBrandText 字;[colored] → Neutral 也用 tone 字色描边。
// - [strong] → 半粗字;[mono] → 等宽字;[dot] → 文字前一个 tone 色圆点。
// - [onBrand] → 放在品牌深色底(HeroCard)上:玻璃底 + onBrandText 字。
// - [pill] → 更宽的左右内边距;[preview] → 预览态,降低不透明度;[role] → 角色标签,加 hairline 描边。
@Composable
fun FsChip(
    text: String = "",
    tone: FsTone = FsTone.Neutral,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    compact: Boolean = false,
    small: Boolean = false,
    modifier: Modifier = Modifier,
    label: String? = null,
    active: Boolean = false,
    mono: Boolean = false,
    dot: Boolean = false,
    colored: Boolean = false,
    strong: Boolean = false,
    preview: Boolean = false,
    role: Boolean = false,
    filled: Boolean = false,
    solid: Boolean = false,
    onBrand: Boolean = false,
    pill: Boolean = false,
) {
    val c = FsTheme.colors
    val (toneFg, toneBg) = fsToneColors(tone)
    val shape = RoundedCornerShape(FsTheme.shape.chip)
    val solidFill = filled || solid
    val fg = when {
        onBrand -> c.onBrandText
        solidFill -> c.onBrandText
        else -> toneFg
    }
    val bg = when {
        onBrand -> c.glassBg
        solidFill -> if (tone == FsTone.Neutral) c.ink.copy(alpha = 0.72f) else toneFg
        else -> toneBg
    }
    val border: Color? = when {
        selected || active -> toneFg.copy(alpha = 0.55f)
        onBrand -> c.glassBorder
        colored || role -> toneFg.copy(alpha = 0.30f)
        else -> null
    }
    val tight = compact || small
    val style = (if (tight) FsTheme.type.captionXs else FsTheme.type.caption).copy(
        fontWeight = if (strong || selected || active) FontWeight.SemiBold else FontWeight.Medium,
        fontFamily = if (mono) FontFamily.Monospace else null,
    )
    Row(
        modifier = modifier
            .alpha(if (preview) 0.72f else 1f)
            .clip(shape)
            .background(bg)
            .then(if (border != null) Modifier.border(1.dp, border, shape) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(
                horizontal = if (pill) 14.dp else if (tight) 8.dp else 10.dp,
                vertical = if (tight) 2.dp else 4.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (dot) {
            Box(Modifier.size(6.dp).clip(CircleShape).background(fg))
            Spacer(Modifier.width(4.dp))
        }
        Text(
            text = label ?: text,
            color = fg,
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// ── FsStatusChip · 状态小标 ──
// 只读的状态标:小号、tone 浅底 + tone 字,不可点。[label] 与 [text] 同义。
@Composable
fun FsStatusChip(
    text: String = "",
    tone: FsTone = FsTone.Neutral,
    modifier: Modifier = Modifier,
    label: String? = null,
) {
    val (fg, bg) = fsToneColors(tone)
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label ?: text,
            color = fg,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// ── FsSourceChip · 数据来源 chip ──
// Live → Jade「实测」,Mock → Gold「示例」;[label] 替换默认文字,[note] 作为补充说明接在后面。
@Composable
fun FsSourceChip(
    source: FsDataSource,
    label: String? = null,
    note: String? = null,
) {
    val tone = if (source == FsDataSource.Live) FsTone.Jade else FsTone.Gold
    val base = label ?: if (source == FsDataSource.Live) "实测" else "示例"
    FsStatusChip(text = if (note != null) "$base · $note" else base, tone = tone)
}

// ── FsGroupLabel · 分组小标题 ──
// 区块之间的组名:左侧组名,右侧可选副文。[label] 同 [title],[hint] 同 [sub]。
@Composable
fun FsGroupLabel(
    title: String? = null,
    sub: String? = null,
    label: String? = null,
    hint: String? = null,
    modifier: Modifier = Modifier,
) {
    val side = sub ?: hint
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = FsTheme.space.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title ?: label ?: "",
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (side != null) {
            Text(
                text = side,
                color = FsTheme.colors.inkA(0.40f),
                style = FsTheme.type.captionXs,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// ── FsNoticeBar · 提示条 ──
// 整行 tone 浅底 + 左侧 tone 色竖条 + 文字。[message] 与 [text] 同义。
@Composable
fun FsNoticeBar(
    text: String = "",
    tone: FsTone = FsTone.Neutral,
    message: String? = null,
    modifier: Modifier = Modifier,
) {
    val (fg, bg) = fsToneColors(tone)
    val shape = RoundedCornerShape(FsTheme.shape.control)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(bg)
            .padding(horizontal = FsTheme.space.md, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .padding(top = 3.dp)
                .width(3.dp)
                .size(width = 3.dp, height = 14.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(fg),
        )
        Text(
            text = message ?: text,
            color = FsTheme.colors.ink.copy(alpha = 0.82f),
            style = FsTheme.type.bodySm,
            modifier = Modifier.weight(1f),
        )
    }
}
