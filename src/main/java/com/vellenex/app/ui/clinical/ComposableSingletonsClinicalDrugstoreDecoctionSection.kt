/*
 * Draws the decoction section's column body from the mock job list. An empty list shows a notice,
 * and otherwise each job gets a tracking card with spacing between the cards. A shaded footer note
 * always follows.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.mock.MockMedical

internal object `ComposableSingletons$ClinicalDrugstoreDecoctionSectionKt` {
  internal val `lambda$391309502`: @Composable ColumnScope.() -> Unit = {
    if (MockMedical.decoctionJobs.isEmpty()) {
      // The notice says a trackable job exists only after a prescription is issued, passes review
      // and the user confirms decoction.
      Text(text = "暂无代煎工单。处方经医师开具、审方通过并由你确认代煎后，才会生成可追踪工单。",
          color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
    }
    for (job in MockMedical.decoctionJobs) {
      DecoctionTrackCard(job)
      // The spacer goes only between cards. last() runs only inside the loop, so an empty list
      // never calls it.
      if (job != MockMedical.decoctionJobs.last()) {
        Spacer(modifier = Modifier.height(FsTheme.space.sm))
      }
    }
    Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
        .background(FsTheme.colors.cardAlt).padding(FsTheme.space.md)) {
      // States that status changes need permission and evidence, and that speed or low cost never
      // skips professional review.
      Text(text = "平台汇总可追溯记录并提供工单；工单状态变更需权限与事实证据，不以速度/低成本绕过专业复核。",
          color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
  }
}
