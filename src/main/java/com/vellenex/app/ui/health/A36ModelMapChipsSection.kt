/*
 * Renders small rounded chips for model-map labels. DimensionChip styles a plain label by a kind
 * string, and PointChip does the same for a ModelPoint, adding selection and optional click
 * handling. Both pick a foreground, background and optional border color from FsTheme by kind,
 * then draw a clipped, padded Box around the text. Neither holds state: the caller owns the
 * selection flag and passes it in on every recomposition.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor

@Composable
fun DimensionChip(label: String, kind: String, modifier: Modifier = Modifier) {
    val colors = FsTheme.colors
    // Unknown kinds fall to the else branch, a muted ink-on-card style. Only "evidence" and that
    // else case get a border; the other kinds return null for it.
    val (fg, bg, borderColor) = when (kind) {
        "evidence" -> Triple(colors.brandDeep, colors.card, colors.hairline)
        "domain" -> Triple(colors.brandDark, colors.brandTint, null)
        "layer" -> Triple(colors.onBrandText, colors.brand, null)
        "gap" -> Triple(colors.info, colors.infoSoft, null)
        else -> Triple(colors.inkA(0.65f), colors.card, colors.inkA(0.10f))
    }
    // The border is added through then only when a border color exists. It uses the same chip
    // shape as the clip, so the outline follows the rounded corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(bg)
            .then(
                if (borderColor != null) Modifier.border(1.dp, borderColor, RoundedCornerShape(FsTheme.shape.chip)) else Modifier
            )
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(label, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = fg)
    }
}

@Composable
fun PointChip(
    point: ModelPoint,
    selected: Boolean,
    onClick: (() -> Unit)? = null,
) {
    val colors = FsTheme.colors
    // Uses the same kinds as DimensionChip, plus "method", whose colors depend on point.id. A
    // method id not listed gets the gold style.
    val (fg, bg, borderColor) = when (point.kind) {
        "evidence" -> Triple(colors.brandDeep, colors.card, colors.hairline)
        "domain" -> Triple(colors.brandDark, colors.brandTint, null)
        // Method points are colored per method id
        "method" -> when (point.id) {
            "an" -> Triple(fsChartColor(FsChartColors.jade), colors.brandSoft, null)
            "jie" -> Triple(fsChartColor(FsChartColors.seriesWarn), colors.warnSoft, null)
            "kai" -> Triple(fsChartColor(FsChartColors.info), colors.infoSoft, null)
            "ding" -> Triple(fsChartColor(FsChartColors.seriesPurple), fsChartColor(FsChartColors.seriesPurple).copy(alpha = 0.12f), null)
            else -> Triple(fsChartColor(FsChartColors.goldDeep), colors.goldSoft, null)
        }
        "layer" -> Triple(colors.onBrandText, colors.brand, null)
        "gap" -> Triple(colors.info, colors.infoSoft, null)
        else -> Triple(colors.inkA(0.65f), colors.card, colors.inkA(0.10f))
    }
    // For example, a clickable chip that is not selected is drawn at 0.88 alpha, while a selected
    // or non-clickable chip stays at 1. Selection replaces any kind border with a 2dp brand
    // outline. Clickable comes after clip, so the ripple stays inside the rounded shape, and
    // before padding, so the padded area is tappable too.
    Box(
        modifier = Modifier
            .alpha(if (onClick != null && !selected) 0.88f else 1f)
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(bg)
            .then(
                if (selected) Modifier.border(2.dp, colors.brand, RoundedCornerShape(FsTheme.shape.chip))
                else if (borderColor != null) Modifier.border(1.dp, borderColor, RoundedCornerShape(FsTheme.shape.chip))
                else Modifier
            )
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The check icon is drawn only when selected, tinted with the chip's foreground color.
            // It has no content description, so it is decorative.
            if (selected) {
                Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.padding(end = 4.dp).size(12.dp), tint = fg)
            }
            // Selected labels use SemiBold instead of Medium.
            Text(point.label, style = FsTheme.type.captionXs.copy(fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium), color = fg)
        }
    }
}
