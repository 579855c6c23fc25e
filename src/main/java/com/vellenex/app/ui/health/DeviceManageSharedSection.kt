/*
 * Shared building blocks for the device management screens: a pure function that turns a
 * seven-character day mask into a repeat label, plus three stateless composables. These draw a
 * warning banner with an optional action chip, an info banner, and a label/value row. All colors
 * and text styles come from FsTheme, and taps leave only through the callback the caller passes
 * in, so no state is shared and no call order is needed.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme

// Turns a 7-character Monday-first day mask ('1' = active) into a readable repeat label.
fun repeatLabel(s: String): String {
    // Any other length, the empty string included, gives the dash placeholder instead of a partial
    // label.
    if (s.length != 7) return "—"
    if (s == "1111111") return "每天"
    // A mask that is all '0' counts as a one-off, not as a repeat.
    if (s.all { it == '0' }) return "仅一次"
    val weekdayNames = listOf("一", "二", "三", "四", "五", "六", "日")
    // Index i picks the i-th weekday name, and only '1' marks a day active, so "0100010" yields
    // the names at indices 1 and 5 and returns "周二、六".
    val selectedDays = s.mapIndexedNotNull { index, char ->
        weekdayNames.getOrNull(index).takeIf { char == '1' }
    }
    // Selected days can still be empty here when the mask has no '1' but is not all '0', as in
    // "00x0000", which also falls back to the one-off label.
    return if (selectedDays.isEmpty()) "仅一次" else "周${selectedDays.joinToString("、")}"
}

@Composable
internal fun GateLine(
    text: String,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val warnStyle = FsTheme.type.captionXs.copy(lineHeight = 16.sp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.warnSoft.copy(alpha = 0.6f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so with a null contentDescription, accessibility services read
        // only the message text.
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier
                .size(12.dp)
                .padding(top = 2.dp),
            tint = FsTheme.colors.warn,
        )
        // With weight(1f) the message takes the leftover width, so the action chip keeps its
        // natural size at the end of the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.warn,
            style = warnStyle,
        )
        // The chip is drawn only when both the label and the callback are given. Either one alone
        // adds nothing.
        if (actionLabel != null && onAction != null) {
            // The clip and background come before clickable, so the ripple stays inside the
            // rounded chip. The padding comes after it, so the padded area is part of the touch
            // target.
            Text(
                text = actionLabel,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(FsTheme.colors.card.copy(alpha = 0.7f))
                    .clickable { onAction() }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = FsTheme.colors.warn,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

@Composable
internal fun InfoLine(text: String) {
    val infoStyle = FsTheme.type.captionXs.copy(lineHeight = 16.sp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.infoSoft.copy(alpha = 0.7f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier
                .size(12.dp)
                .padding(top = 2.dp),
            tint = FsTheme.colors.info,
        )
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.info,
            style = infoStyle,
        )
    }
}

@Composable
internal fun ManageInfoRow(label: String, value: String) {
    val textStyle = FsTheme.type.captionXs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Label and value both have weight 1f, so they split the width left after the 12dp spacer
        // evenly, and a long value wraps within its half.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.45f),
            style = textStyle,
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.8f),
            style = textStyle,
            textAlign = TextAlign.End,
        )
    }
}
