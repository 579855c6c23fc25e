/*
 * Renders one row of a vertical step timeline: a status dot with a connector line in a narrow left
 * column, and on the right the step's label, a chip when blocked, and an optional note. StepRow
 * picks text colours from step.state and hands the marker to StepDot. Callers pass isLast so the
 * final row draws no connector. When rows are stacked, each connector reaches its row's bottom
 * edge and so meets the next row's dot.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

@Composable
fun StepRow(step: RxStep, isLast: Boolean) {
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.width(16.dp).fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            StepDot(step.state)
            // Connector line down to the next step; omitted for the last one.
            if (!isLast) {
                Box(
                    Modifier
                        .width(1.dp)
                        .weight(1f)
                        .background(FsTheme.colors.brand.copy(alpha = 0.12f)),
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = step.label,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                    color = when (step.state) {
                        StepState.Blocked -> FsTheme.colors.risk
                        else -> FsTheme.colors.inkA(0.8f)
                    },
                )
                if (step.state == StepState.Blocked) {
                    // The chip appears only for Blocked, next to the label on the same row.
                    FsStatusChip("需处理", tone = FsTone.Risk)
                }
            }
            // A null or empty note renders nothing, so the row is just the label line.
            step.note?.takeIf { it.isNotEmpty() }?.let { n ->
                Text(
                    text = n,
                    style = FsTheme.type.captionXs,
                    color = when (step.state) {
                        StepState.Blocked -> FsTheme.colors.risk.copy(alpha = 0.9f)
                        else -> FsTheme.colors.inkA(0.45f)
                    },
                )
            }
        }
    }
}

@Composable
fun StepDot(state: StepState) {
    // On a 16dp box, a 100dp corner radius clamps to half the size, so every dot is drawn as a
    // circle.
    val shape = RoundedCornerShape(100.dp)
    val fs = FsTheme.colors
    when (state) {
        // Done is the only state shown with a solid fill and an icon: a brand-coloured disc with a
        // check tinted for contrast. The icon has no content description.
        StepState.Done -> Box(
            Modifier
                .size(16.dp)
                .clip(shape)
                .background(fs.brand),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = fs.onBrandText,
            )
        }

        // Active is a card-coloured circle with a brand border and a 6dp brand centre.
        StepState.Active -> Box(
            Modifier
                .size(16.dp)
                .clip(shape)
                .background(fs.card)
                .border(1.dp, fs.brand, shape),
            contentAlignment = Alignment.Center,
        ) {
            Box(Modifier.size(6.dp).clip(shape).background(fs.brand))
        }

        // Blocked has the same layout as Active, but uses a faded risk border and a risk centre.
        StepState.Blocked -> Box(
            Modifier
                .size(16.dp)
                .clip(shape)
                .background(fs.card)
                .border(1.dp, fs.risk.copy(alpha = 0.3f), shape),
            contentAlignment = Alignment.Center,
        ) {
            Box(Modifier.size(6.dp).clip(shape).background(fs.risk))
        }

        // Waiting is an empty circle with a faint ink border and no inner dot.
        StepState.Waiting -> Box(
            Modifier
                .size(16.dp)
                .clip(shape)
                .background(fs.card)
                .border(1.dp, fs.inkA(0.12f), shape),
        )
    }
}
