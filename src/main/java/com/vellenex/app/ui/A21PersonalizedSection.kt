/*
 * Renders the personalized-recommendation setting as a labelled card with a switch. The caller
 * owns the on/off state: it passes checked in and gets taps through onClick, so the switch shows a
 * new position only after the caller recomposes with a changed value. The card text explains how
 * recommendations are justified, and a shaded note states limits on using health data.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.R
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard

@Composable
internal fun A21PersonalizedSection(checked: Boolean, onClick: () -> Unit) {
    // The group label and the card are emitted as two sibling elements, so the caller's parent
    // layout decides how they stack.
    FsGroupLabel("个性化与访问", "可关闭 · 可解释")
    FsSectionCard(
        title = "个性化推荐",
        icon = {                    // sparkles icon
            androidx.compose.material3.Icon(
                painter = painterResource(R.drawable.ic_a21_sparkles),
                contentDescription = null,
                tint = FsTheme.colors.brand,
                modifier = Modifier.size(20.dp),
            )
        },
    ) {
        // Top alignment keeps the toggle level with the first text line instead of centring it
        // against the long description.
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) gives the text column all the width the spacer and toggle leave, so long
            // text wraps rather than pushing the toggle out.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
                Text("允许基于健康资料做个性化推荐", color = FsTheme.colors.ink, fontWeight = FontWeight.Medium, style = FsTheme.type.bodySm)
                Text(
                    "推荐理由可解释（例如：「因为你阅读过咖啡因与睡眠科普」）；关闭后提供非个性化选项（按热度与通用顺序展示），拒绝后停止相关营销触达。",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )

                // prohibition-note callout (transparent, low-salience)
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.inkA(0.03f))
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .padding(top = FsTheme.space.xs),
                ) {
                    // The two padding modifiers add up, so this note sits 12dp from the sides, 8dp
                    // from the bottom and 8dp plus space.xs from the top.
                    Text(
                        "不利用健康脆弱性做推荐：不因不适、焦虑等状态推送交易、提高价格或制造病情恐惧；医疗决定交给医生或药师，推荐不构成诊断或用药建议。",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            Spacer(Modifier.width(FsTheme.space.md))
            // checked and onClick are passed straight through, with no local state in between.
            FsToggle(checked, onClick = onClick)
        }
    }
}
