/*
 * Renders the opening part of a clinical consult flow: an optional notice when a request is
 * already pending, an optional card asking the user to bind the health subject before submitting,
 * and a wrapping row of chips for STEPS. The caller supplies all state as flags and step indices.
 * User actions leave only through the three callbacks, so the caller owns binding, navigation and
 * step changes. StepChip draws each chip, picking its colors from the current and done flags.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsTone

@Composable
fun ClinicalConsultIntroSection(
    isPending: Boolean,
    needsBind: Boolean,
    isBinding: Boolean = false,
    currentStep: Int,
    maxReachedStep: Int,
    onBindSubject: () -> Unit,
    onOpenFamily: () -> Unit,
    onStepChange: (Int) -> Unit,
) {
    // The pending notice and the bind card are independent checks, so both can appear at once
    // above the progress card.
    if (isPending) {
        FsNoticeBar(
            "已定位到你提交的复诊申请：医师判断中，无需重复提交；判断结果会出现在「复诊适宜性判断」步骤。",
            tone = FsTone.Info,
        )
    }
    if (needsBind) {
        FsSectionCard("开始前需先绑定健康主体") {
            Text(
                "当前账号还没有绑定这个健康主体，提交会被拒绝。可一键绑定当前主体；若要换人就诊，请先去家庭与授权切换主体。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            // While isBinding is true the button is disabled and its label changes. Further taps
            // can't reach onBindSubject until the caller clears the flag.
            FsButtonPrimary(
                if (isBinding) "绑定中…" else "绑定当前健康主体",
                onClick = onBindSubject,
                enabled = !isBinding,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
            Text(
                "去家庭与授权切换主体",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.brand,
                modifier = Modifier.padding(top = 10.dp).clickable(onClick = onOpenFamily),
            )
        }
    }
    FsSectionCard("步骤进度") {
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Example with currentStep 1 and maxReachedStep 2: chips 0 and 1 are done, chip 1 is
            // also current, chip 2 is clickable but not done, and chips from 3 on are locked. The
            // remembered lambda is rebuilt when index, maxReachedStep or onStepChange changes, and
            // its guard repeats the isClickable check.
            STEPS.forEachIndexed { index, step ->
                StepChip(
                    label = "${index + 1}. $step",
                    isCurrent = index == currentStep,
                    isDone = index < maxReachedStep,
                    isClickable = index <= maxReachedStep,
                    // Steps beyond the furthest reached one cannot be jumped to
                    onClick = remember(index, maxReachedStep, onStepChange) {
                        { if (index <= maxReachedStep) onStepChange(index) }
                    },
                )
            }
        }
        Text(
            "已完成步骤可回看；未完成步骤不可跳过，确保医师判断在前。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
    }
}

@Composable
private fun StepChip(
    label: String,
    isCurrent: Boolean,
    isDone: Boolean,
    isClickable: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(FsTheme.shape.chip)
    // Current is checked before done, so a finished step being revisited is drawn as current.
    val bg = when {
        isCurrent -> FsTheme.colors.brand
        isDone -> FsTheme.colors.brandSoft
        else -> FsTheme.colors.card
    }
    val border = when {
        isCurrent -> FsTheme.colors.brand
        isDone -> FsTheme.colors.brand.copy(alpha = 0.3f)
        else -> FsTheme.colors.inkA(0.16f)
    }
    // The clickable modifier is added only for reachable chips, so locked chips get no click
    // handling or ripple at all.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(bg)
            .border(1.dp, border, shape)
            .then(if (isClickable) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            label,
            style = FsTheme.type.captionXs.copy(
                fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
            ),
            color = when {
                isCurrent -> FsTheme.colors.onBrandText
                isDone -> FsTheme.colors.brand
                else -> FsTheme.colors.inkA(0.65f)
            },
        )
    }
}
