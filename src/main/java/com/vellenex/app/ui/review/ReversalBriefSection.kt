/*
 * Renders a section card that builds one ReversalBriefBuilder.Input from the screen's review data
 * and derives a management summary and a family-doctor brief from it. The card shows a shortened
 * preview of the summary and two buttons that each copy one full text to the system clipboard and
 * then show a toast. The input is remembered against all eleven parameters, and both texts are
 * remembered against that input, so the builder runs again only when an argument changes.
 */
package com.vellenex.app.ui.review

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.ReviewStats
import com.vellenex.app.domain.exam.ReversalBriefBuilder

/**
 * 逆转管理汇总小节：展示管理汇总摘要，可复制管理汇总 / 家医简报。
 */
@Composable
fun ReversalBriefSection(
    subjectLabel: String,
    pathwayName: String,
    tier: String?,
    examSummary: String?,
    stats: ReviewStats,
    evidenceDaysLabel: String,
    indicatorLines: List<String>,
    redFlags: List<String>,
    nextReviewLabel: String,
    windowDays: Int?,
    daysElapsed: Int?,
) {
    val ctx = LocalContext.current
    val toast = LocalFsToast.current
    // The keys list every parameter passed into Input. A parameter left out of the keys would
    // leave a stale input cached after that value changes.
    val input = remember(
        subjectLabel, pathwayName, tier, examSummary, stats, evidenceDaysLabel,
        indicatorLines, redFlags, nextReviewLabel, windowDays, daysElapsed,
    ) {
        ReversalBriefBuilder.Input(
            subjectLabel = subjectLabel,
            pathwayName = pathwayName,
            tier = tier,
            examSummary = examSummary,
            stats = stats,
            evidenceDaysLabel = evidenceDaysLabel,
            indicatorLines = indicatorLines,
            redFlags = redFlags,
            nextReviewLabel = nextReviewLabel,
            windowDays = windowDays,
            daysElapsed = daysElapsed,
        )
    }
    // Both texts come from the same remembered input, so the preview, the summary copy and the
    // brief always describe the same data.
    val summary = remember(input) { ReversalBriefBuilder.managementSummary(input) }
    val brief = remember(input) { ReversalBriefBuilder.familyDoctorBrief(input) }

    FsSectionCard("逆转管理汇总（可导出）") {
        Text(
            "执行 · 资料 · 指标分开写；未满窗不输出「有效 / 逆转达成」。可复制给家医或机构协同。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.55f),
        )
        Spacer(Modifier.height(8.dp))
        // The preview shows at most 280 characters and adds an ellipsis only when text was cut.
        // For example, a 300-character summary shows its first 280 plus "…", while the copy button
        // still copies all 300.
        Text(
            summary.take(280) + if (summary.length > 280) "…" else "",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonPrimary(
            "复制管理汇总",
            {
                copyText(ctx, summary)
                toast("已复制管理汇总")
            },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(FsTheme.space.xs))
        FsButtonGhost(
            "复制家医简报",
            {
                copyText(ctx, brief)
                toast("已复制家医简报")
            },
            Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Sets the text as a plain-text primary clip labelled "app-reversal-brief", which replaces the
 * clipboard's current content.
 */
private fun copyText(ctx: Context, text: String) {
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("app-reversal-brief", text))
}
