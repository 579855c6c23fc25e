/*
 * Shows a group label and then a section card that lists the support flow from A20_SUPPORT_FLOW as
 * numbered step rows under a small muted caption.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStepRow

@Composable
internal fun A20SupportProcessSection() {
    FsGroupLabel("受理与时限", "规则与承诺")
    FsSectionCard("售后受理流程（8 步）", {}) {
        Text(
            "起案复盘整理，权威处理为下列 5 步",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.55f),
        )
        Spacer(Modifier.height(6.dp))
        // Numbers start at 1 because one is added to the zero-based index. Every row passes active
        // = false, so no step is highlighted.
        A20_SUPPORT_FLOW.forEachIndexed { i, f ->
            FsStepRow(number = i + 1, title = f.title, detail = f.note, active = false)
        }
    }
}
