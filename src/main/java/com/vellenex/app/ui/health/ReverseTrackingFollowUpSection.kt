/*
 * Shows the follow-up guidance for one TcmDisease as three section cards and a ghost button, all
 * filled from the disease's fields. The first card pairs a fixed notice with the disease's
 * claimBoundary text. The second lists surveillance items, and the third lists redFlags followed
 * by fixed referral advice. The button passes the string from R.conditionRoute for the disease id
 * to onNavigateModule.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.data.tcm.TcmDisease

/**
 * Emits several sibling elements with no container of its own, so the caller's parent layout
 * decides how they are stacked.
 */
@Composable
fun ReverseTrackingFollowUpSection(
    focusDisease: TcmDisease,
    onNavigateModule: (String) -> Unit,
) {
    FsSectionCard("随访协同 · ${focusDisease.name}") {
        Text(
            "该病种以随访协同为主：以专科复查与症状记录为主，不展示改善目标、改善认定或病灶变化承诺。",
            style = FsTheme.type.caption.copy(lineHeight = 20.sp),
            color = FsTheme.colors.inkA(0.65f),
        )
        Text(
            focusDisease.claimBoundary,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.goldDeep,
        )
    }
    FsSectionCard("随访计划") {
        // Adds one checked row per surveillance entry; an empty list leaves this card's body
        // empty.
        focusDisease.surveillance.forEach { s ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The null content description marks the check icon as decorative, so
                // accessibility services skip it.
                Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(8.dp))
                Text(s, style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.65f))
            }
        }
    }
    FsSectionCard("就医提醒与转诊") {
        // The fixed advice below is shown even when redFlags is empty.
        focusDisease.redFlags.forEach { flag ->
            Text(
                "· $flag",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.risk,
            )
        }
        Text(
            "出现任一就医提醒，先就医或急诊，暂停平台方案与任务；不以打卡替代复查。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
    }
    // The remember key covers both the callback and the disease, so the click lambda is rebuilt
    // only when either changes and never navigates with a stale id.
    FsButtonGhost(
        "查看病种详情与来源",
        onClick = remember(onNavigateModule, focusDisease) {
            { onNavigateModule(R.conditionRoute(focusDisease.id)) }
        },
        modifier = Modifier.fillMaxWidth(),
    )
}
