/*
 * Renders brand and business panels for a service screen from theme tokens in FsTheme and
 * FsGradient. Three sections pass a fixed title and a prebuilt composable body to FsSectionCard.
 * The info section draws its own gradient card with four label/value rows, a divider and a
 * tagline, while a footer caption and a warning bar complete the set. Bodies and row slots are
 * top-level private values taken from `ComposableSingletons$BrandBusinessSectionsKt`, so every
 * call site renders the same content, and of the public composables only GoldWarnBar takes
 * parameters.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsGradient
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard

/**
 * All three card sections work the same way and differ only in the title string and the content
 * slot, so layout changes for them belong in FsSectionCard.
 */
@Composable
fun BrandPlatformSection() {
    FsSectionCard(
        title = "\u5e73\u53f0\u67b6\u6784",
        content = platformContent
    )
}

@Composable
fun BrandOperationSection() {
    FsSectionCard(
        title = "\u8fd0\u8425\u5faa\u73af",
        content = operationContent
    )
}

@Composable
fun BrandFundingSection() {
    FsSectionCard(
        title = "\u878d\u8d44\u8def\u5f84",
        content = fundingContent
    )
}

@Composable
fun BrandInfoSection() {
    // clip comes before background so the gradient is cut to the card's rounded corners, and
    // padding comes after so the space.lg inset sits inside the colored area instead of around it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(brush = FsGradient.hero())
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "\u54c1\u724c\u4fe1\u606f",
            modifier = Modifier.padding(bottom = 10.dp),
            color = FsTheme.colors.onBrandText,
            style = FsTheme.type.headingSm
        )
        // Rows render top to bottom in this fixed order; each value starts 8dp after its own
        // label, so values line up across rows only when the labels have equal width.
        BrandInfoRow(infoRow1Label, infoRow1Value)
        BrandInfoRow(infoRow2Label, infoRow2Value)
        BrandInfoRow(infoRow3Label, infoRow3Value)
        BrandInfoRow(infoRow4Label, infoRow4Value)
        // Thin gold divider line
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = FsTheme.space.md)
                .height(1.dp)
                .background(color = FsTheme.colors.gold.copy(alpha = 0.3f))
        )
        // The divider above reserves space.md above and below its line because padding precedes
        // height, and its background fills only the 1dp height, so the visible line stays 1dp
        // thick.
        Text(
            text = "\u4e2d\u533b\u73b0\u4ee3\u5316 | \u79d1\u6280\u5b88\u62a4\u5065\u5eb7 | \u8ba9\u66f4\u591a\u4eba\u62e5\u62b1\u9ad8\u54c1\u8d28\u751f\u547d",
            color = FsTheme.colors.gold.copy(alpha = 0.9f),
            style = FsTheme.type.captionXs
        )
    }
}

@Composable
fun BrandFooter() {
    // fillMaxWidth lets TextAlign.Center center the caption across the full width; without it the
    // text box shrinks to its content and centering only applies inside that box.
    Text(
        text = "\u672c\u9875\u56fe\u7247\u4e3a\u4ea7\u54c1\u89c4\u5212\u4e0e\u793a\u610f\u8d44\u6599\uff0c\u4ec5\u4f5c\u793a\u610f\u8bf4\u660e",
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
        color = FsTheme.colors.inkA(0.45f),
        textAlign = TextAlign.Center,
        style = FsTheme.type.captionXs
    )
}

@Composable
fun GoldWarnBar(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so any padding or offset it carries wraps the whole
    // bar; clip, background and border share the same 12dp shape so fill and outline follow the
    // same corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(color = FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(horizontal = FsTheme.space.md, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // contentDescription is null, so accessibility services skip the icon and the text carries
        // the warning; the Row's Top alignment keeps the icon beside the first line when the text
        // wraps.
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.goldDeep
        )
        Spacer(modifier = Modifier.width(FsTheme.space.sm))
        Text(
            // Bold fixed prefix followed by the caller's text
            text = buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("\u975e\u7ecf\u5ba1\u67e5\u7d20\u6750\u4e0d\u5f97\u5916\u53d1")
                }
                // The caller's text follows the bold prefix directly with no separator, so any
                // spacing or punctuation between them must come from the caller's string; an empty
                // string shows the prefix alone.
                append(text)
            },
            color = FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs
        )
    }
}

/**
 * Lays a label slot, a fixed 8dp gap and a value slot side by side, centered vertically so slots
 * of different heights line up on their middles.
 */
@Composable
private fun BrandInfoRow(label: @Composable () -> Unit, value: @Composable () -> Unit) {
    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        label()
        Spacer(modifier = Modifier.width(8.dp))
        value()
    }
}

// The card bodies and info-row slots stand as compiled singletons in
// ComposableSingletonsBrandBusinessSectionsKt; the sections above read them under these names.
private val platformContent = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$285379720`
/**
 * These values are read once when the file's top-level properties initialize, and every
 * recomposition passes the same lambda instances to the cards and rows.
 */
private val operationContent = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$1797027642`
private val fundingContent = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$-897556700`
private val infoRow1Label = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$660302095`
private val infoRow1Value = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$1710171310`
private val infoRow2Label = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$675853752`
private val infoRow2Value = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$282854807`
private val infoRow3Label = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$-1266324713`
private val infoRow3Value = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$-1659323658`
private val infoRow4Label = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$1086464118`
private val infoRow4Value = `ComposableSingletons$BrandBusinessSectionsKt`.`lambda$693465173`
