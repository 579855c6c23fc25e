package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsGateBanner
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ReferralStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.ReviewDueItem
import com.vellenex.app.data.mock.ClinicalEncounter
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.domain.clinical.Escalation
import com.vellenex.app.domain.clinical.ReferralProgress
import com.vellenex.app.domain.theory.GapReturnStore
import com.vellenex.app.domain.theory.GapRouting
import com.vellenex.app.ui.clinical.ClinicalFocus
import com.vellenex.app.ui.clinical.MyDoctorStrip
import com.vellenex.app.ui.me.MeOrderFocus

/**
 * Shows the escalation banner when an escalation case exists. A non-null referral changes the
 * primary button's text and skips ReferralStore.prepare. The early return also skips the trailing
 * spacer, so a hidden banner leaves no gap.
 */
@Composable
internal fun A03HomeEscalationSection(
    escalation: Escalation.Case?,
    referral: Escalation.Case?,
    source: String?,
    currentId: String,
    onNavigate: (String) -> Unit,
    surface: String? = "home",
) {
    // —— 情境升级切换包：仅在存在升级案件时显示 ——
    escalation ?: return
    // Reads the theme colours once and reuses them for the background, border, icon and text.
    val esCs = FsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(esCs.riskSoft, RoundedCornerShape(14.dp))
            .border(1.dp, esCs.risk.copy(alpha = 0.4f), RoundedCornerShape(14.dp))
            .padding(FsTheme.space.md),
    ) {
        // The title Text takes weight(1f), which pushes the level chip to the row's right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Warning,
                null,
                modifier = Modifier.size(16.dp),
                tint = esCs.risk
            )
            Spacer(Modifier.width(FsTheme.space.xs))
            Text(
                "先就医 · 专业评估",
                color = esCs.risk,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(1f)
            )
            // The chip shows the escalation level in the risk tone, matching the banner border.
            FsStatusChip(escalationLabel(escalation.level), FsTone.Risk)
        }
        // Only level P0 gets the go-to-emergency wording; every other level gets the message that
        // started tasks continue while add-on tasks and purchase or booking entries are paused.
        Text(
            if (escalation.level == Escalation.Level.P0)
                "出现急症信号：请立即前往急诊或呼叫急救，不要等待预约。"
            else
                "已开始的普通任务可以继续，加量类任务与购买/预约入口暂停；本提示不构成诊断，也不替代急诊评估。",
            color = esCs.inkA(0.65f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = FsTheme.space.xs),
        )
        // 已有转诊就显示转诊进度与回执号。
        if (referral != null) {
            // The progress label comes from the referral case itself, and a null receipt number is
            // shown as "—" instead of being hidden.
            val state = ReferralProgress.stateOf(referral)
            Text(
                "转诊进度：${state.label} · 回执 ${referral.receiptNo ?: "—"}",
                color = esCs.inkA(0.65f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = FsTheme.space.xs),
            )
        }
        // Both exits take weight(1f), so the two buttons always split the row width equally.
        Row(
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(top = FsTheme.space.sm),
        ) {
            // 出口 1：进入转诊页（已有转诊时查看回执）。
            FsButtonPrimary(
                text = if (referral != null) "查看回执" else "三步转诊",
                onClick = {
                    FsAnalytics.track(
                        "situational_referral_open",
                        mapOf(
                            "surface" to surface,
                            "level" to escalation.level.name,
                            "has_receipt" to (referral != null),
                        )
                    )
                    // 尚无转诊时，先按当前 ID 与来源准备转诊。
                    if (referral == null) {
                        // Runs before onNavigate, so the referral is prepared before the route
                        // changes. A null source is passed through unchanged as redFlag.
                        ReferralStore.prepare(subjectId = currentId, redFlag = source)
                    }
                    onNavigate("app/referral")
                },
                modifier = Modifier.weight(1f),
            )
            // 出口 2：进入医药页。
            FsButtonGhost(
                text = "医药",
                onClick = { onNavigate("app/clinical") },
                modifier = Modifier.weight(1f),
            )
        }
    }
    // This spacer sits outside the Column, so it adds space below the banner rather than inside
    // it.
    Spacer(Modifier.height(FsTheme.space.sm))
}

/**
 * Shows the doctor strip and decides where its call-to-action leads.
 */
@Composable
internal fun A03HomeDoctorSection(
    title: String,
    subtitle: String,
    status: String,
    tone: FsTone,
    cta: String,
    doctorPendingMessages: Int,
    doctorHint: String?,
    consultation: ClinicalEncounter?,
    onNavigate: (String) -> Unit,
) {
    // 我的医生：在首页展示医生状态并提供入口。
    val onDoctorOpen = remember(doctorPendingMessages, consultation, onNavigate) {
        {
            // 有医生消息 → 直达陪诊页；否则按问诊状态决定去向。
            if (doctorPendingMessages > 0) {
                // Pending messages win over consultation state. For example, 2 pending messages
                // plus a Submitted consultation go straight to the care page, and offerConsult is
                // not called.
                onNavigate("app/clinical/care")
            } else if (consultation == null) {
                // 未开过问诊：进问诊页。
                onNavigate("app/clinical/consult")
            } else if (consultation.status == ConsultStatus.Submitted) {
                // 已提交：先标记该问诊，再进问诊页。
                ClinicalFocus.offerConsult(consultation.id)
                // offerConsult runs first, so the consultation id is recorded before the consult
                // page opens.
                onNavigate("app/clinical/consult")
            } else {
                // Any consultation whose status is not Submitted lands on the clinical hub.
                onNavigate("app/clinical")
            }
        }
    }
    // The strip receives the remembered lambda, which is rebuilt only when the message count, the
    // consultation or onNavigate changes.
    MyDoctorStrip(
        title = title,
        subtitle = subtitle,
        status = status,
        tone = tone,
        cta = cta,
        onCta = onDoctorOpen,
        pendingMessages = doctorPendingMessages,
        pulseHint = doctorHint,
    )
    // Adds space below the strip, matching the spacing of the escalation section.
    Spacer(Modifier.height(FsTheme.space.sm))
}

/**
 * Shows at most two waits and two gaps. The whole card is skipped only when both lists are empty.
 */
@Composable
internal fun A03HomeBlockersSection(
    waits: List<VerdictWait>,
    gaps: List<HomeGapRow>,
    onSelfReport: (String, String, String) -> Unit,
    onNavigate: (String) -> Unit,
) {
    // —— 现在卡在哪：影响判定的等待 + 补资料引导；两者都为空时不显示 ——
    if (waits.isEmpty() && gaps.isEmpty()) return
    // The card title stays fixed; only the action text on the right reflects the counts.
    FsSectionCard(
        title = "现在卡在哪",
        action = {
            Text(
                buildList {
                    // Counts use full list sizes even though at most two items are drawn. For
                    // example, 3 waits and 0 gaps give "等待 3", while 1 wait and 2 gaps give "等待 1
                    // · 待补项 2".
                    if (waits.isNotEmpty()) add("等待 ${waits.size}")
                    if (gaps.isNotEmpty()) add("待补项 ${gaps.size}")
                }.joinToString(" · "),
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        // This reassurance line only appears when there are gaps but no waits, because the card is
        // skipped when both lists are empty.
        if (waits.isEmpty()) {
            Text(
                "目前没有需要等待的事项；已经开始的任务照常做。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        } else {
            // The caption states the two-item cap that take(2) enforces below.
            Text(
                "影响判定的等待（最多 2 项），不阻断其他任务。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(bottom = 4.dp),
            )
            // remember is keyed by each wait and by onNavigate, so each banner keeps its click
            // lambda between recompositions.
            waits.take(2).forEach { wait ->
                val onOpenWait = remember(wait, onNavigate) {
                    {
                        // A null focusOrderId skips MeOrderFocus, and navigation still happens.
                        wait.focusOrderId?.let(MeOrderFocus::offer)
                        onNavigate(wait.route)
                    }
                }
                // The facts are drawn as labelled pairs for owner, deadline and next action, in
                // that order.
                FsGateBanner(
                    title = wait.title,
                    facts = listOf("责任方" to wait.owner, "时限" to wait.due, "下一动作" to wait.next),
                    tone = wait.tone,
                    onClick = onOpenWait,
                )
            }
        }
        // Mirrors the waits branch: a note when no gaps remain, otherwise the gap rows and the
        // fill-in buttons.
        if (gaps.isEmpty()) {
            Text(
                "神 / 食 / 境 / 体四类资料暂时没有缺项。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
        } else {
            Text(
                "需要补的资料（最多 2 项）",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
            )
            // GapRouting.decide runs again on each recomposition for each shown row; the same
            // decision drives both the click target and the labels.
            gaps.take(2).forEach { row ->
                // 按缺口所属领域与标签决定去向。
                val gapDecision = GapRouting.decide(row.domain, row.label)
                // On click, GapReturnStore.mark is always called with the home route, then the row
                // either opens the in-place self-report or navigates. An evidence gap in Domain.B
                // goes through routing, not self-report.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .clickable {
                            // 记下从首页发起的补资料（证据 ID + 标签）。
                            GapReturnStore.mark("app/home", row.evidenceId, row.label)
                            // 非 B 领域的证据缺口就地自报；其余按决策路由跳转。
                            if (row.domain != Domain.B && gapDecision.gapKind == GapKind.EvidenceGap) onSelfReport(row.domainName, row.label, row.evidenceId)
                            else {
                                // Analytics fires only for a product gap whose route is exactly
                                // "app/mall"; other product-gap routes navigate without tracking.
                                if (gapDecision.gapKind == GapKind.ProductGap &&
                                    gapDecision.route == "app/mall"
                                ) {
                                    FsAnalytics.track(
                                        "situational_gap_mall",
                                        mapOf("surface" to "home", "eligible" to true)
                                    )
                                }
                                // Every non-self-report case, including Domain.B evidence gaps,
                                // follows the route chosen by GapRouting.
                                onNavigate(gapDecision.route)
                            }
                        }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The domain name chip comes first, so rows of different domains line up
                    // visually.
                    FsStatusChip(row.domainName, FsTone.Gold)
                    Spacer(Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(row.label, color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                        // Inferred decisions get the "推断·待确认" suffix between the gap kind and the
                        // task kind.
                        Text(
                            "${gapDecision.gapKind.displayName}${if (gapDecision.inferred) "（推断·待确认）" else ""} · ${gapDecision.taskKind}",
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                    // The action label comes from the same decision as the click target, so text
                    // and destination stay in step.
                    Text(gapDecision.ctaLabel, color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                    Icon(
                        Icons.Default.KeyboardArrowRight,
                        null,
                        modifier = Modifier.size(16.dp),
                        tint = FsTheme.colors.inkA(0.25f)
                    )
                }
            }
            // States the display rules for device, self-reported and missing data; missing values
            // show as "暂无数据" rather than 0.
            Text(
                "设备类缺项去测量补采；自报类按你的描述记录（标注「未经专业核实」），暂无数据项显示「暂无数据」，不会用 0 代替。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
            // 底部入口按第一项缺口决定文案与去向，没有缺口时回到建档。
            val entrySeed = gaps.firstOrNull()?.let { GapRouting.decide(it.domain, it.label) }
            // The label comes from the first gap's routing decision, the same row that onFillMore
            // acts on.
            val entryLabel = entrySeed?.ctaLabel ?: "去补资料"
            // Repeats the row-click routing for the first gap at click time, but unlike a row
            // click it always navigates and never opens the self-report sheet.
            val onFillMore = remember(gaps, onNavigate) {
                {
                    val seed = gaps.firstOrNull()
                    if (seed != null) {
                        GapReturnStore.mark("app/home", seed.evidenceId, seed.label)
                        val decision = GapRouting.decide(seed.domain, seed.label)
                        if (decision.gapKind == GapKind.ProductGap &&
                            decision.route == "app/mall"
                        ) {
                            FsAnalytics.track(
                                "situational_gap_mall",
                                mapOf("surface" to "home", "eligible" to true)
                            )
                        }
                        onNavigate(decision.route)
                    } else onNavigate("app/onboarding")
                }
            }
            Row(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // The two buttons share the row equally through weight(1f).
                FsButtonGhost(entryLabel, onFillMore, modifier = Modifier.weight(1f))
                // Remembered on onNavigate alone, because the route is fixed.
                val onThreeLayers = remember(onNavigate) { { onNavigate("app/steady/layers") } }
                FsButtonGhost("看三层依据", onThreeLayers, modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Lists every due review, with no cap unlike the blockers card, and one button to the review
 * centre.
 */
@Composable
internal fun A03HomeReviewDueSection(
    reviewDues: List<ReviewDueItem>,
    onNavigate: (String) -> Unit,
) {
    // 复盘到期提醒：有到期项时才显示。
    if (reviewDues.isEmpty()) return
    FsSectionCard(title = "到了复盘日") {
        reviewDues.forEach { item ->
            Text(
                "${item.pathwayName} · ${item.dueLabel}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs
            )
        }
        // The route is fixed, so onNavigate is the only remember key.
        val onReviewCenter = remember(onNavigate) { { onNavigate("app/review") } }
        // The full-width button sits below all the due items.
        FsButtonGhost(
            "去复盘报告", onReviewCenter,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
        )
    }
}

/**
 * Static disclaimer with no inputs; it is always shown when called.
 */
@Composable
internal fun A03HomeFooterNote() {
    Text(
        "戒指持续记录你和关注病种相关的数据：实测和估算分开显示，没有的数据不编造，也不合并成一个总分；以上不构成诊断或疗效承诺。",
        modifier = Modifier.fillMaxWidth(),
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}

/**
 * The sheet is open exactly when reportGap is non-null. The entered text lives in the caller and
 * flows in through reportValue and onReportValueChange.
 */
@Composable
internal fun A03HomeReportSheet(
    reportGap: Triple<String, String, String>?,
    reportValue: String,
    currentId: String,
    onReportValueChange: (String) -> Unit,
    onClose: () -> Unit,
    onToast: (String) -> Unit,
    onNavigate: (String) -> Unit,
) {
    // 就地自报补资料：有待补项时打开底部表单。
    FsBottomSheet(
        open = reportGap != null,
        onClose = onClose,
        title = "就地补资料"
    ) {
        // The null fallbacks only matter while the sheet is closed or closing. first is shown as
        // the domain and second as the label.
        Text(
            "补充「${reportGap?.second ?: ""}」（${reportGap?.first ?: ""}）。自报内容会标注为「未经专业核实」，不会替代设备测量或诊断。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        // The field is controlled: each edit goes back to the caller, which supplies the next
        // reportValue.
        FsField(
            value = reportValue,
            onValueChange = onReportValueChange,
            label = "填写实际情况，例如发生时间、频率、程度",
        )
        // The notice tells the user that saved data can still be edited later in progressive
        // onboarding.
        FsNoticeBar(
            "保存后立即写入本机建档并重新计算待补数据；如同步失败，仍可在「渐进建档」中修改。",
            FsTone.Neutral
        )
        // A local function, so it reads the current reportGap and reportValue at the moment of the
        // click.
        fun doSave() {
            // With no gap selected, the save does nothing.
            val gap = reportGap ?: return
            // The Triple's third element is the evidence id. The raw reportValue is submitted
            // without trimming.
            val ok = JourneyStore.submitSelfReport(currentId, gap.third, reportValue)
            // On success the steps are toast, close, then clear the text, so the next gap opens
            // with an empty field.
            if (ok) {
                onToast("已记录自报补资料：${gap.second}")
                onClose()
                onReportValueChange("")
            } else {
                // 未找到对应建档条目：关闭表单并回到建档。
                onToast("未找到对应建档条目，请先完成建档")
                onClose()
                onNavigate("app/onboarding")
            }
        }
        // Enabled only for non-blank text, so a value of only spaces cannot be saved.
        FsButtonPrimary(
            "保存自报补资料", { doSave() },
            enabled = reportValue.isNotBlank(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.sm)
        )
        // Cancel only calls onClose; unlike a successful save, it does not clear reportValue here.
        FsButtonGhost(
            "取消", onClose,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.xs)
        )
    }
}
