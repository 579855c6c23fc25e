/*
 * Builds the composable sections of a sleep detail screen: a titled card with an explanatory note,
 * a foundation status card whose footer offers three navigation chips, and a footer with an info
 * card, a caption and a grid of ghost buttons. The sections hold no state of their own. All
 * navigation leaves through caller-supplied callbacks, either dedicated lambdas or onNavigate with
 * a route string. A private helper draws the tinted info card that the footer uses.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard

@Composable
fun SleepDetailLongSleepSection() {
    FsSectionCard("长睡眠（夜间主睡眠）", {
        Text(
            "本日睡眠较长。下方趋势以连续窗口与分期结构对照基线上下文呈现；单夜数值不单独作为处方升级依据。",
        )
    }) {
    }
}

@Composable
fun SleepDetailFoundationSection(onNavigate: (String) -> Unit) {
    // The dimension count is read from SleepFoundationRegistry on each composition, so the card
    // follows however many dimensions the registry lists.
    FsFoundationStatusCard(
        visibleDimensions = SleepFoundationRegistry.dimensions.size,
        footer = {
            Text(
                "睡眠详情是睡眠基础的原始数据，本页不判断处方是否有效。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each chip only forwards a route to onNavigate; the coordination route is built
                // through R.planRoute instead of being a literal like the other two.
                FsChip(
                    "基线",
                    tone = FsTone.Jade,
                    onClick = { onNavigate("app/baseline") },
                    true,
                )
                FsChip(
                    "协调",
                    tone = FsTone.Jade,
                    onClick = { onNavigate(R.planRoute("coordination")) },
                    true,
                )
                FsChip(
                    "趋势",
                    tone = FsTone.Jade,
                    onClick = { onNavigate("app/trends") },
                    true,
                )
            }
        },
    )
}

@Composable
fun SleepDetailFooterSection(
    onOpenTrends: () -> Unit,
    onOpenArchive: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    JadeInfoCard(
        "睡眠数据纳入全过程：整夜记录 → 特征窗口（睡眠时长/连续性/分期结构）→ 批准规则 → 低影响任务或专业审核。换设备或算法升级形成方法断点，不跨型号比较设备估算值。",
    )

    // Drawn at 0.45 alpha, fainter than the 0.65 caption in the foundation section's footer.
    Text(
        "睡眠质量为设备厂商等级值（设备未给出分值范围）；手链未同步时显示「—」，不以自算分替代。",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )

    // Two buttons per row; an odd last row is padded with a spacer.
    listOf(
        "返回趋势" to onOpenTrends,
        "睡眠档案" to onOpenArchive,
        "了解睡眠" to { onNavigate("app/knowledge") },
        "去实时测量" to { onNavigate("app/measure") },
        "设备设置与校准" to { onNavigate("app/device-settings") },
    ).chunked(2).forEach { row ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Every button and the padding spacer take weight 1f, so each gets an equal share of
            // the row; the five actions chunk into rows of 2, 2 and 1.
            row.forEach { (label, action) ->
                FsButtonGhost(
                    label = label,
                    onClick = action,
                    modifier = Modifier.weight(1f),
                )
            }
            // Without this spacer the single button in the last row would stretch across the full
            // width; with it, that button keeps half the row like the buttons above.
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
private fun JadeInfoCard(text: String) {
    // Clip comes before background so the tint follows the rounded corners, the border reuses the
    // same shape, and padding comes last so the content sits inside the border.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null content description makes the icon decorative, leaving the text beside it to
        // carry the meaning.
        Icon(
            Icons.Default.CheckCircle,
            null,
            Modifier.size(16.dp),
            FsTheme.colors.brand,
        )
        Text(
            text,
            color = FsTheme.colors.brandDark,
            style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
        )
    }
}
