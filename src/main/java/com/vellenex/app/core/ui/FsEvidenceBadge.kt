/*
 * Turns data-quality codes into evidence grades and draws them as small colored badges, along with
 * a labeled strip of badges and a faint data-source tag. A quality code becomes a letter string in
 * evidenceLevelOf, which EvidenceLevel(code) turns into the enum that FsEvidenceBadge uses to pick
 * its colors. Unrecognized input at either step ends as UNKNOWN rather than failing.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme

/**
 * Matching ignores case, so "b" gives B; null, the empty string from evidenceLevelOf, or any other
 * text gives UNKNOWN.
 */
fun EvidenceLevel(code: String?): EvidenceLevel = when (code?.uppercase()) {
    "A" -> EvidenceLevel.A
    "B" -> EvidenceLevel.B
    "C" -> EvidenceLevel.C
    "D" -> EvidenceLevel.D
    else -> EvidenceLevel.UNKNOWN
}

/** Maps a data quality code to an evidence grade; vendor-derived data is always graded "C". */
fun evidenceLevelOf(qualityCode: String?, vendorDerived: Boolean): String = when {
    // The vendor check comes first, so it overrides the quality code: vendorDerived = true with
    // "good" still yields "C".
    vendorDerived -> "C"
    qualityCode == "device_unreliable" -> "D"
    qualityCode == "low_confidence" -> "B"
    qualityCode == "good" -> "A"
    else -> ""
}

/** Evidence grade badge. Colors come from the FsTheme palette. */
@Composable
fun FsEvidenceBadge(
    level: EvidenceLevel,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val c = FsTheme.colors
    // D and UNKNOWN share the same neutral colors, so only their labels tell them apart.
    val (bg, fg) = when (level) {
        EvidenceLevel.A -> c.brand to c.onBrandText
        EvidenceLevel.B -> c.brandSoft to c.brandDark
        EvidenceLevel.C -> c.goldSoft to c.goldDeep
        EvidenceLevel.D, EvidenceLevel.UNKNOWN -> c.controlBg to c.inkFaint
    }
    // The compact flag shrinks the corner radius, padding and font together, which keeps strip
    // badges smaller than standalone ones.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(if (compact) 10.dp else 14.dp))
            .background(bg)
            .padding(horizontal = if (compact) 5.dp else 7.dp, vertical = if (compact) 1.dp else 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            level.label,
            color = fg,
            fontSize = if (compact) 9.sp else 10.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** Compact evidence strip showing up to three items. The pair supplies the label and grade. */
@Composable
fun FsEvidenceStrip(
    items: List<Pair<String, String?>>,
    modifier: Modifier = Modifier,
) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // Items past the third are dropped without notice. A null grade still draws a badge,
        // graded UNKNOWN.
        items.take(3).forEach { (name, grade) ->
            Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    name,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.55f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                FsEvidenceBadge(EvidenceLevel(grade), compact = true)
            }
        }
    }
}

// =============================================================================
// Data source
// =============================================================================

/** Tiny label naming the data source. */
@Composable
fun FsSourceTag(
    source: DataSource,
    modifier: Modifier = Modifier,
) {
    // The fixed 9 sp size and 45% ink keep the tag fainter than the strip labels, which use 55%.
    Text(
        source.label,
        modifier = modifier,
        fontSize = 9.sp,
        fontWeight = FontWeight.Normal,
        color = FsTheme.colors.inkA(0.45f),
    )
}
