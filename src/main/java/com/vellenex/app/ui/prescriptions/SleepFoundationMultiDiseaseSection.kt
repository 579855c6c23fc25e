/*
 * Renders a section card listing the registry's multi-disease layers, one label-and-value row per
 * layer. FsMultiDiseaseStack reads SleepFoundationRegistry.multiDiseaseLayers directly during
 * composition, so the list order there is the display order. It hands each entry's pathway id and
 * name to MultiLayerField for layout.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry

@Composable
fun FsMultiDiseaseStack(modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()) {
        FsSectionCard(
            "多病种分层",
            { Text("§5.3", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }
        ) {
            SleepFoundationRegistry.multiDiseaseLayers.forEachIndexed { idx, layer ->
                if (idx > 0) Spacer(Modifier.height(10.dp))
                MultiLayerField(label = "Layer ${layer.pathwayId}", value = layer.name)
            }
        }
    }
}

// Foundation layers are shown in gold, all other layers in the info tone.
private fun roleTone(role: SleepFoundationRegistry.LayerRole): FsTone =
    if (role == SleepFoundationRegistry.LayerRole.Foundation) FsTone.Gold else FsTone.Info

@Composable
private fun MultiLayerField(label: String, value: String) {
    // Top alignment keeps the label beside the first line of a value that wraps onto several
    // lines.
    Row(verticalAlignment = Alignment.Top) {
        // The fixed 56dp width makes every value start at the same offset across rows; a longer
        // label wraps inside that width instead of pushing the value right.
        Text(
            text = label,
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.width(56.dp)
        )
        Text(
            value,
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp)
        )
    }
}
