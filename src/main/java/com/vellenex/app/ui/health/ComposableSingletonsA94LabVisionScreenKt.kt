/*
 * Keeps the static parts of the lab-sheet recognition screen as shared composable values: hero
 * text, a preview hero card built from that text, the navigation chrome and a section caption.
 * None of them read state.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsHeroCard

// Hoisted composable lambdas for A94LabVisionScreen. No `remember { }` blocks.
internal object ComposableSingletonsA94LabVisionScreenKt {
    /**
     * Runs in a ColumnScope, so the bold title and the subtitle, drawn in onBrandText at 80%
     * alpha, stack vertically inside whichever column hosts them.
     */
    internal val heroContent: @Composable ColumnScope.() -> Unit = {
        Text("检查单据识别", style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.onBrandText)
        Text(
            "拍照或选图 → Kimi 分项候选 → 你确认后保存。不使用传统 OCR；未印刷数值不会编造。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.8f),
        )
    }

    /**
     * Passes heroContent itself, so any change to the hero text also shows in this preview.
     */
    internal val previewHeroCard: @Composable () -> Unit = { FsHeroCard(true, content = heroContent) }

    internal val navChrome: @Composable () -> Unit = {
        FsNavChrome(route = "app/health/lab-vision", title = "检查单据识别")
    }

    /**
     * fillMaxWidth lets the caption wrap across the whole column width instead of shrinking to fit
     * its text.
     */
    internal val sectionCaption: @Composable ColumnScope.() -> Unit = {
        Text(
            "识别≠确诊；与戒指趋势分列展示。医院系统 同步报告仍以医院原件为准（见医院报告页）。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
