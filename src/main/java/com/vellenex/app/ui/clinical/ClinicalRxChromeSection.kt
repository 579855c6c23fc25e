/*
 * Builds two pieces of clinical-screen chrome: a header with a circular back button, a small
 * eyebrow label, a bold title and a subtitle, and a dark panel that lists strings as gold-dotted
 * bullets under a checked heading. Both take all colors, type styles, spacing and shapes from
 * FsTheme. The header has no container of its own, so the caller's layout decides how its parts
 * are arranged.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

@Composable
fun ClinicalBackBar(
    onBack: () -> Unit,
    title: String,
    subtitle: String,
    eyebrow: String = "医药",
) {
    // The row, title and subtitle are emitted as three siblings with no enclosing Column, so they
    // stack only when the caller places them in a Column.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // clip comes before background and clickable, so both the tint and the touch ripple follow
        // the 38dp circle rather than a square.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(FsTheme.colors.onBrandText.copy(alpha = 0.045f))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.ArrowBack,
                contentDescription = "返回医药",
                modifier = Modifier.size(19.dp),
                tint = FsTheme.colors.onBrandText.copy(alpha = 0.7f),
            )
        }
        Spacer(Modifier.width(FsTheme.space.sm))
        Text(eyebrow, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
    }
    Text(title, color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
    Text(subtitle, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
}

@Composable
fun DeepPanel(title: String, items: List<String>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.xl2))
            .background(FsTheme.colors.brandDeep)
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.gold)
            Spacer(Modifier.width(8.dp))
            Text(title, color = FsTheme.colors.onBrandText, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
        }
        // An empty list leaves only the heading row. Each item adds one Row, spaced 4dp from its
        // neighbours plus 2dp of top padding.
        items.forEach { item ->
            Row(modifier = Modifier.padding(top = 2.dp), verticalAlignment = Alignment.Top) {
                Text("·", modifier = Modifier.width(12.dp), color = FsTheme.colors.gold, style = FsTheme.type.captionXs)
                // weight(1f) gives the text all the width left after the fixed 12dp bullet, so
                // wrapped lines stay indented under the first line instead of running under the
                // dot.
                Text(item, modifier = Modifier.weight(1f), color = FsTheme.colors.onBrandText.copy(alpha = 0.85f), style = FsTheme.type.captionXs)
            }
        }
    }
}
