/*
 * Renders a plan's conclusion card from a PlanEngine.PlanModel: a decision chip and headline, a
 * one-line summary, one entry per gate, a primary action beside a trace toggle, and optionally the
 * step-by-step trace. The composable keeps no state of its own. The caller passes in
 * traceExpanded, and the ghost button only calls onToggleTrace, so the caller must flip the flag
 * and pass it back. The primary button routes on the decision code to one of the navigation
 * callbacks. Two private helpers map each gate state to a chip tone and a status word.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.plan.PlanEngine
import com.vellenex.app.domain.plan.PlanEngine.GateState

@Composable
fun PlanConclusionSection(
    planModel: PlanEngine.PlanModel,
    traceExpanded: Boolean,
    onToggleTrace: () -> Unit,
    onNavigateModule: (String) -> Unit,
    onOpenCoordination: () -> Unit,
    onOpenOnboarding: () -> Unit,
    onOpenReview: () -> Unit,
    onOpenTasks: () -> Unit,
) {
    FsSectionCard(
        title = "方案结论",
        badge = {
            FsChip(
                text = planModel.decision.code.label,
                tone = when (planModel.decision.code) {
                    // Pause and Referral get the risk tone, and Advance and Complete get jade. Any
                    // other code, such as Supplement, falls through to gold.
                    PlanEngine.DecisionCode.Pause, PlanEngine.DecisionCode.Referral -> FsTone.Risk
                    PlanEngine.DecisionCode.Advance, PlanEngine.DecisionCode.Complete -> FsTone.Jade
                    else -> FsTone.Gold
                },
                compact = true,
            )
        },
    ) {
        Text(
            text = planModel.decision.headline,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
        )
        Text(
            text = planModel.decision.reason,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // The summary joins the verdict, the covered domains out of a literal 4, the stage name,
        // and the burden minutes against the limit. For example, coverage 3 with burden 20 of 30
        // reads "… · 3/4 域 · … · 负担 20/30 分钟". The denominator 4 is fixed text, not read from the
        // model.
        Text(
            text = "${planModel.verdict} · ${planModel.coverageCount}/4 域 · ${planModel.stageName} · 负担 ${planModel.burdenMinutes}/${planModel.burdenLimit} 分钟",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )

        Spacer(Modifier.size(FsTheme.space.sm))

        // Each gate draws a header row (chip plus status word) followed by its detail line. An
        // empty gate list leaves only the surrounding spacers.
        planModel.gates.forEach { gate ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                FsChip(
                    text = gate.label,
                    tone = gateTone(gate.state),
                    compact = true,
                )
                Spacer(Modifier.width(FsTheme.space.sm))
                // weight(1f) lets the status word take whatever width the chip and spacer leave in
                // the row.
                Text(
                    text = gateStateText(gate.state),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.weight(1f),
                )
            }
            Text(
                text = gate.detail,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
                modifier = Modifier.padding(bottom = 4.dp),
            )
        }

        Spacer(Modifier.size(FsTheme.space.sm))

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            // The label comes from the model's nextLabel, but the target is chosen here from the
            // code. Complete and Advance both open review, and Referral navigates by the string
            // route "app/clinical". Pause opens coordination, Supplement opens onboarding, and
            // every other code opens tasks.
            FsButtonPrimary(
                label = planModel.decision.nextLabel,
                onClick = {
                    when (planModel.decision.code) {
                        PlanEngine.DecisionCode.Supplement -> onOpenOnboarding()
                        PlanEngine.DecisionCode.Complete -> onOpenReview()
                        PlanEngine.DecisionCode.Advance -> onOpenReview()
                        PlanEngine.DecisionCode.Referral -> onNavigateModule("app/clinical")
                        PlanEngine.DecisionCode.Pause -> onOpenCoordination()
                        else -> onOpenTasks()
                    }
                },
                modifier = Modifier.weight(1f),
            )
            // The collapsed label is fixed text. The rows shown when expanded are whatever entries
            // planModel.trace holds.
            FsButtonGhost(
                label = if (traceExpanded) "收起推导" else "查看 9 步推导",
                onClick = { onToggleTrace() },
                modifier = Modifier.weight(1f),
            )
        }

        if (traceExpanded) {
            Spacer(Modifier.size(FsTheme.space.sm))
            // Each trace row has a fixed 16dp number column and a 64dp title column, and the
            // result text takes the remaining width. The result turns risk-coloured only when the
            // step's state is Blocked.
            planModel.trace.forEach { step ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(
                        text = step.step.toString(),
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.brand,
                        modifier = Modifier.width(16.dp),
                    )
                    Text(
                        text = step.title,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.inkA(0.8f),
                        modifier = Modifier.width(64.dp),
                    )
                    Text(
                        text = step.result,
                        style = FsTheme.type.captionXs,
                        color = if (step.state == GateState.Blocked) FsTheme.colors.risk else FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }

        // The disclaimer is drawn whether or not the trace is expanded.
        Text(
            text = "结论只由证据、任务、处方与基础派生，不合成健康总分；医疗内容不由本页生成或改写。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/**
 * The when has no else branch, so it must cover every GateState. Adding a state then requires a
 * tone here before the code compiles.
 */
private fun gateTone(state: GateState): FsTone = when (state) {
    GateState.Pass -> FsTone.Jade
    GateState.Warn -> FsTone.Gold
    GateState.Blocked -> FsTone.Risk
    GateState.Unknown -> FsTone.Neutral
}

private fun gateStateText(state: GateState): String = when (state) {
    // The words read pass, caution, blocked and pending, matching the same four states that
    // gateTone colours.
    GateState.Pass -> "通过"
    GateState.Warn -> "注意"
    GateState.Blocked -> "阻断"
    GateState.Unknown -> "待定"
}
