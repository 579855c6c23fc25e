/*
 * Renders a pre-payment gate for confirming an order as two stacked blocks: a foundation-condition
 * notice, then a status card. It keeps no state and is driven only by its parameters. isComplete
 * picks every colour, icon and text in the card, while isIndependent, showActions and the
 * foundation values affect only the notice. No callback is invoked here; each is passed down,
 * onOpenOnboarding to the card's button and the coordination and conditions callbacks to the
 * notice.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationGateNotice

@Composable
fun GateSection(
    isComplete: Boolean,
    pathwayName: String,
    tierName: String,
    reviewCadence: String,
    onOpenOnboarding: () -> Unit,
    isIndependent: Boolean,
    foundationPathwayId: String,
    foundationMessage: String,
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
    showActions: Boolean,
    onOpenCoordination: () -> Unit,
    onOpenConditions: () -> Unit,
) {
    // The notice is always drawn, whatever isComplete is. When showActions is false it receives
    // null in place of both callbacks.
    FsFoundationGateNotice(
        title = if (isIndependent) "独立发布套餐 · 不触发基础上调条件" else "基础条件对本次确认的影响",
        pathwayId = foundationPathwayId,
        message = foundationMessage,
        status = foundationStatus,
        onOpenCoordination = if (showActions) onOpenCoordination else null,
        onOpenConditions = if (showActions) onOpenConditions else null,
        isIndependent = isIndependent,
    )
    // The same RoundedCornerShape is used for both the clip and the border, so the 1.dp outline
    // follows the clipped background. A complete gate uses the brand palette and an incomplete one
    // uses the gold palette.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(
                if (isComplete) {
                    FsTheme.colors.brandSoft.copy(alpha = 0.6f)
                } else {
                    FsTheme.colors.goldSoft.copy(alpha = 0.7f)
                },
            )
            .border(
                width = 1.dp,
                color = if (isComplete) {
                    FsTheme.colors.brand.copy(alpha = 0.2f)
                } else {
                    FsTheme.colors.gold.copy(alpha = 0.4f)
                },
                shape = RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null, so only the Text beside the icon conveys the status.
            Icon(
                imageVector = if (isComplete) Icons.Filled.CheckCircle else Icons.Filled.Warning,
                contentDescription = null,
                tint = if (isComplete) FsTheme.colors.brand else FsTheme.colors.goldDeep,
                modifier = Modifier.size(16.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (isComplete) "前置条件已满足：建档与知情同意已完成" else "支付前置：需先完成建档与知情同意",
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = if (isComplete) FsTheme.colors.brandDark else FsTheme.colors.goldDeep,
            )
        }
        Spacer(Modifier.height(8.dp))
        // When complete, the three values are joined with " · ". For example, pathwayName "A",
        // tierName "B" and reviewCadence "C" produce "路径：A · 组合：B · C". When incomplete, a fixed
        // sentence replaces them and the three values go unused.
        Text(
            text = if (isComplete) {
                "路径：$pathwayName · 组合：$tierName · $reviewCadence"
            } else {
                "平台先核对最小必需资料与服务授权，再允许下单；未完成时不会创建订单或扣款。"
            },
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // This button is the only place onOpenOnboarding is wired, so onboarding can be reached
        // from this section only while isComplete is false.
        if (!isComplete) {
            Spacer(Modifier.height(8.dp))
            FsButtonGhost(
                text = "去完成建档与知情同意",
                onClick = onOpenOnboarding,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
