/*
 * Builds the header of a condition detail screen from one TcmDisease. A hero card shows an eyebrow
 * line with tier and status, then the name and summary. A row of chips follows, each handing a
 * route string to the caller's onNavigateModule. Navigation chrome for the detail route comes
 * last, titled with the disease name.
 */
package com.vellenex.app.ui.conditions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsHeroTopRow
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmDisease

/**
 * The section never navigates itself; it only reports the chosen route to the caller.
 */
@Composable
fun A69DetailHeaderSection(
    disease: TcmDisease,
    onNavigateModule: (String) -> Unit,
) {
    Column {
        FsHeroCard(true) {
            // For example, tier 2 with status "in_review" reads "慢病 · 2 级 · 审核中 · 筹备中".
            FsHeroTopRow(
                eyebrow = "慢病 · ${disease.tier} 级 · ${statusLabel(disease.status)}",
            )
            Text(disease.name, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.onBrandText)
            // Drawing the summary at 72% alpha of onBrandText keeps it secondary to the name
            // above.
            Text(disease.summary, style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.72f))
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FsChip("科普", FsTone.Neutral, onClick = { onNavigateModule("app/knowledge") }, true)
            FsChip("指标", FsTone.Neutral, onClick = { onNavigateModule("app/data") }, true)
            // This is the only chip without a literal route; R.planRoute() is called each time the
            // chip is clicked.
            FsChip("方案", FsTone.Neutral, onClick = { onNavigateModule(R.planRoute()) }, true)
            FsChip("相关服务", FsTone.Neutral, onClick = { onNavigateModule("app/clinics") }, true)
        }
        // The route passed here is the pattern with its literal {id} placeholder, not this
        // disease's id.
        FsNavChrome(route = "app/conditions/{id}", title = disease.name)
    }
}

// Maps a disease publication status to its display label; unknown statuses count as in preparation.
fun statusLabel(status: String): String = when (status) {
    "published" -> "已发布"
    "in_review" -> "审核中 · 筹备中"
    "suspended" -> "已暂停"
    "draft" -> "筹备中"
    else -> "筹备中"
}
