/*
 * Renders a read-only card explaining how the sleep foundation status changes recommendations. The
 * single foundationStatus parameter drives everything: it sets the header chip tone, picks the
 * summary banner text from FOUNDATION_REC_EFFECT, and is compared with each entry of
 * FOUNDATION_REC_RULES to decide which row is highlighted. The function holds no state of its own,
 * so a new status only takes effect on recomposition. Two fixed footer notes close the card.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationStatusTone

/**
 * 「基础启动条件对推荐的影响」卡片：列出各基础启动状态下的推荐规则，并高亮当前状态对应的一条。
 */
@Composable
fun A47FoundationGateSection(
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
) {
    // The header chip's label comes from the registry, not from the parameter; only its tone
    // follows foundationStatus.
    FsSectionCard(
        title = "基础启动条件对推荐的影响",
        trailing = {
            FsStatusChip(
                label = SleepFoundationRegistry.statusLabel,
                tone = foundationStatusTone(foundationStatus),
            )
        },
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.chip))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // If the lookup yields null, the banner box is still drawn with its padding but shows
            // empty text.
            Text(
                text = FOUNDATION_REC_EFFECT[foundationStatus].orEmpty(),
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Rows appear in the iteration order of FOUNDATION_REC_RULES, and each entry is
            // destructured into a status and its rule text.
            for ((status, text) in FOUNDATION_REC_RULES) {
                // No row is highlighted if no entry matches the current status, and every matching
                // entry is highlighted if a status appears more than once.
                val isActive = status == foundationStatus
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(
                            if (isActive) FsTheme.colors.brandSoft.copy(alpha = 0.5f)
                            else FsTheme.colors.cardAlt,
                        )
                        .border(
                            1.dp,
                            if (isActive) FsTheme.colors.brand.copy(alpha = 0.25f)
                            else FsTheme.colors.hairline,
                            RoundedCornerShape(FsTheme.shape.chip),
                        )
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Keeps only the text before the first " ·", so "A · B" shows as "A". A label
                    // without that separator is shown whole.
                    FsStatusChip(
                        label = status.label.substringBefore(" ·"),
                        tone = foundationStatusTone(status),
                    )
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives the text the width left over after the chips, so the text
                    // wraps while the chips keep their natural size.
                    Text(
                        text = text,
                        modifier = Modifier.weight(1f),
                        color = FsTheme.colors.inkA(if (isActive) 0.75f else 0.55f),
                        style = FsTheme.type.captionXs.copy(
                            fontWeight = if (isActive) FontWeight.Medium else FontWeight.Normal,
                        ),
                    )
                    // The spacer sits inside the check, so inactive rows get no trailing gap.
                    if (isActive) {
                        Spacer(Modifier.width(8.dp))
                        FsChip("当前", FsTone.Jade, selected = true)
                    }
                }
            }
        }
        // The footer uses alpha 0.45, dimmer than the rule rows at 0.55 or 0.75, so it reads as
        // secondary.
        Text(
            text = "基础启动条件只影响推荐顺序与提示，不改变六步匹配结论、不新增商品、不生成个体处方；疾病特异推荐须待基础复盘后再讨论加量。",
            modifier = Modifier.padding(top = 8.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        // The 2dp top padding keeps this note close under the disclaimer above it.
        Text(text = "只读本机样本 · 不替代诊断", modifier = Modifier.padding(top = 2.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}
