/*
 * Builds the foundation section from three stacked parts: a status card that gets the number of
 * registry dimensions, a metric list, and a section card that shows the path from foundation
 * baseline to disease baseline to starting dose.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationMetricList
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard

@Composable
fun A31FoundationSection() {
    // Only the dimension count comes from the registry.
    FsFoundationStatusCard(
        visibleDimensions = SleepFoundationRegistry.dimensions.size,
    )

    // Takes no arguments, so nothing computed in this section reaches the metric list.
    FsFoundationMetricList()

    // The braced block between title and the trailing lambda goes to the card's second parameter
    // by position, so moving it changes which slot gets the label.
    FsSectionCard(
        title = "基础基线 → 疾病基线 → 起始剂量",
        {
            Text(
                text = "口语路径",
                style = FsTheme.type.bodySm
            )
        }
    ) {
        Text(
            text = "口语路径：基础基线 → 疾病基线 → 起始剂量",
            style = FsTheme.type.bodySm
        )
    }
}
