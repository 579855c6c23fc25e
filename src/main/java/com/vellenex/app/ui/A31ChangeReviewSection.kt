/*
 * Shows a card of pending data-change reviews, and only when at least one review is waiting. The
 * card has a count chip, a fixed caption, a line for each of the first few changes, and a button.
 * The button passes a fixed route to the caller's onNavigate callback.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ChangeReviewStore
import com.vellenex.app.domain.clinical.DataChangeReview

/** 资料更新复核提示——pendingChangeReviews 非空时展示，把“资料变更会影响什么”变成可见的下一步 */
@Composable
internal fun A31ChangeReviewSection(pendingChangeReviews: List<ChangeReviewStore.Change>, onNavigate: (String) -> Unit) {
    // With an empty list nothing is emitted, so the card disappears once every review has been
    // resolved.
    if (pendingChangeReviews.isNotEmpty()) {
        FsSectionCard(title = "资料更新待复核", trailing = {
            FsStatusChip("${pendingChangeReviews.size} 项", tone = FsTone.Gold)
        }) {
            Text("新增的过敏史 / 用药 / 诊断已联动标记；未解决复核前阻断相关商品、套餐或处方，未受影响内容继续按原条件运行。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            // Only the first three changes get a line, but the chip still counts all of them: with
            // 5 pending it reads "5 项" above three lines.
            for (c in pendingChangeReviews.take(3)) {
                // c.kind is a plain string, so valueOf throws for any name not in
                // DataChangeReview.Kind; runCatching turns that into the fallback label "资料"
                // instead of a crash.
                val kind = runCatching { DataChangeReview.Kind.valueOf(c.kind).label }.getOrDefault("资料")
                Text("· $kind：${c.detail}（${c.at}）", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))
            }
            FsButtonGhost("查看影响清单", { onNavigate("app/onboarding") }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
        }
    }
}
