/*
 * Shows a referral flow for the current subject's escalation case. The active case is the
 * subject's first case in ReferralStore.cases whose status is not "closed"; if there is none, it
 * is ReferralStore.pendingFor, and if that is also empty an empty state is shown. With a case, the
 * page stacks a step indicator, a tier-selection card and a checklist of material to bring;
 * submitting calls ReferralStore.submit and stores the returned receipt number. A non-null receipt
 * number swaps the whole form for ReceiptCard. Local state for step, tier and receipt resets
 * whenever the active case id changes.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.clinical.ReferralStore
import com.vellenex.app.domain.clinical.Escalation
import com.vellenex.app.domain.clinical.ReferralProgress

/**
 * 三步转诊：选择层级、确认资料、生成回执。
 * 无就医提醒时显示空状态；回执进度由 [ReferralProgress] 派生。
 */
@Composable
fun ReferralScreen(
    onBack: () -> Unit,
    onOpenClinical: () -> Unit,
    onOpenHome: () -> Unit,
) {
    // collectAsState ties both flows to recomposition, so switching subject or changing the case
    // list re-runs the case selection below.
    val subjectId by SubjectSession.currentId.collectAsState()
    val cases by ReferralStore.cases.collectAsState()
    // 优先取本人未关闭案例；无则取本人待处理就医提醒；否则为 null，页面显示空状态。
    val openCase = cases.firstOrNull { it.subjectId == subjectId && it.status != "closed" }
    // Keyed on subjectId and openCase, so pendingFor is queried again only when one of them
    // changes, not on every recomposition; when openCase is non-null the result is computed but
    // the elvis below ignores it.
    val pendingCase = remember(subjectId, openCase) { ReferralStore.pendingFor(subjectId) }
    val activeCase = openCase ?: pendingCase
    // Keying on activeCase?.id resets the step to 0 when a different case becomes active;
    // selectedTier and receiptNo use the same key and reset with it.
    var step by remember(activeCase?.id) { mutableStateOf(0) }
    var selectedTier by remember(activeCase?.id) {
        // Starts from the case's recommended tier code, so the recommended row is preselected;
        // "public_hospital" applies only when there is no active case or the chain yields null.
        mutableStateOf(activeCase?.recommendation?.tierCode ?: "public_hospital")
    }
    // Not keyed, so the checklist keeps its state across case changes; it starts with four of the
    // five PACKET keys, leaving "trend" unchecked.
    var packetChecked by remember {
        mutableStateOf(setOf<String>("verdict", "layers", "domains", "meds"))
    }
    // Seeded only from openCase: an open case that already has a receipt number opens straight on
    // ReceiptCard, while a pending case always starts on the form.
    var receiptNo by remember(activeCase?.id) { mutableStateOf(openCase?.receiptNo) }
    val toast = LocalFsToast.current

    FsScaffold(
        onBack = onBack,
        header = {
            FsHeroCard {
                Text("三步转诊", style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = Color.White)
                Text(
                    text = if (activeCase == null) "只在出现就医提醒时生成转诊单" else "就医提醒 · ${activeCase.trigger}",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = Color.White.copy(alpha = 0.78f),
                )
                // Level and tier chips appear only when a case exists; with no case the subtitle
                // alone explains when a referral is generated.
                if (activeCase != null) {
                    Spacer(Modifier.height(FsTheme.space.sm))
                    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
                        // P0 gets the go-to-emergency wording; every other level shares the
                        // prompt-assessment wording after its label.
                        Chip(
                            if (activeCase.level == Escalation.Level.P0) "${escalationLabel(activeCase.level)} · 急诊优先，不等待预约"
                            else "${escalationLabel(activeCase.level)} · 需尽快专业评估",
                            bg = Color.White.copy(alpha = 0.14f),
                        )
                        Chip(activeCase.recommendation.tierLabel, bg = Color.White.copy(alpha = 0.14f))
                    }
                }
            }
        },
        actions = {},
    ) {
        // The receipt view takes priority over the form; receiptNo is a delegated local var, so
        // smart casting does not apply and !! is needed after the null check.
        if (activeCase != null && receiptNo != null) {
            ReceiptCard(receiptNo = receiptNo!!, c = activeCase, onOpenClinical = onOpenClinical, onOpenHome = onOpenHome)
        } else {
            // With no case, the only actions offered are the clinical page and the home page;
            // nothing here creates a referral.
            if (activeCase == null) {
                FsEmptyState(
                    title = "当前没有需要转诊的就医提醒",
                    hint = "转诊单只在出现就医提醒时生成。若仍有不适或疑问，可以先到医药咨询；平台不把普通咨询自动升级为转诊。",
                    action = {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            FsButtonPrimary(
                                text = "去医药",
                                onClick = onOpenClinical,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            FsButtonGhost(
                                text = "回到今日",
                                onClick = onOpenHome,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    },
                )
            } else {
                // Only steps 0 and 1 are seen here: step becomes 2 in the same click that sets
                // receiptNo, which replaces this branch with ReceiptCard.
                StepRow(step = step)
                Spacer(Modifier.height(FsTheme.space.sm))
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .background(FsTheme.colors.riskSoft, RoundedCornerShape(14.dp))
                        .padding(FsTheme.space.md),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Same P0 / non-P0 split as the header chip, repeated as a banner above the
                    // steps.
                    Text(
                        text = if (activeCase.level == Escalation.Level.P0) {
                            "出现急症信号：请立即前往急诊或呼叫急救，不要等待预约。"
                        } else {
                            "需要尽快完成专业评估。已开始的普通任务可以继续，加量类任务与购买/预约入口暂停。"
                        },
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.7f),
                    )
                }
                Spacer(Modifier.height(FsTheme.space.sm))

                FsSectionCard(title = "第 1 步 · 选择层级") {
                    // For P0 the tier list is replaced by a fixed emergency row; selectedTier
                    // cannot change and submit still sends its initial value, the recommended tier
                    // code.
                    if (activeCase.level == Escalation.Level.P0) {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .background(FsTheme.colors.riskSoft, RoundedCornerShape(14.dp))
                                .padding(FsTheme.space.md),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.Default.Warning, contentDescription = null, tint = FsTheme.colors.risk, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(FsTheme.space.sm))
                            Column {
                                Text("急诊科 · 立即", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.risk)
                                Text("急症不走预约流程，先到急诊完成评估与处置。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                            }
                        }
                    } else {
                        // Each tier in Escalation.TIERS is a clickable row; tapping sets
                        // selectedTier to its code, and the matching row gets a thicker brand
                        // border, a tinted background and a check icon.
                        Escalation.TIERS.forEach { t ->
                            val selected = selectedTier == t.code
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(bottom = FsTheme.space.sm)
                                    .border(
                                        width = if (selected) 1.5.dp else 1.dp,
                                        color = if (selected) FsTheme.colors.brand else FsTheme.colors.hairline,
                                        shape = RoundedCornerShape(14.dp),
                                    )
                                    .background(
                                        color = if (selected) FsTheme.colors.brandTint else FsTheme.colors.card,
                                        shape = RoundedCornerShape(14.dp),
                                    )
                                    .clickable { selectedTier = t.code }
                                    .padding(FsTheme.space.md),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(t.label, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                                    Text(t.hint, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                                }
                                if (selected) {
                                    Icon(Icons.Default.Check, contentDescription = null, tint = FsTheme.colors.brand, modifier = Modifier.size(16.dp))
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(FsTheme.space.xs))
                    // maxOf only moves the step forward: from 0 it becomes 1, and pressing again
                    // at 1 leaves it at 1.
                    FsButtonPrimary(
                        text = "下一步 · 确认资料",
                        onClick = { step = maxOf(step, 1) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Spacer(Modifier.height(FsTheme.space.sm))

                FsSectionCard(title = "第 2 步 · 确认要带走的资料") {
                    // Each PACKET entry toggles its key in packetChecked; the label is shown and
                    // the key is what gets submitted.
                    PACKET.forEach { item ->
                        val checked = packetChecked.contains(item.key)
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable {
                                    // Set plus and minus build a new set, and assigning it to the
                                    // state var triggers recomposition. Order follows insertion,
                                    // so unchecking then rechecking "layers" from the default
                                    // gives verdict, domains, meds, layers.
                                    packetChecked = if (checked) packetChecked - item.key else packetChecked + item.key
                                }
                                .padding(vertical = FsTheme.space.sm),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                modifier = Modifier.size(18.dp).border(1.dp,
                                    if (checked) FsTheme.colors.brand else FsTheme.colors.inkA(0.25f),
                                    RoundedCornerShape(4.dp))
                                    .background(if (checked) FsTheme.colors.brand else Color.Transparent, RoundedCornerShape(4.dp)),
                                contentAlignment = Alignment.Center,
                            ) {
                                if (checked) Icon(Icons.Default.Check, contentDescription = null, tint = Color.White, modifier = Modifier.size(12.dp))
                            }
                            Spacer(Modifier.width(FsTheme.space.sm))
                            Text(item.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f), modifier = Modifier.weight(1f))
                        }
                    }
                    Text(
                        "只带走本次评估需要的资料；未勾选的内容不出现在资料包里。",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                    Spacer(Modifier.height(FsTheme.space.sm))
                    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                        FsButtonGhost(text = "先看医药", onClick = onOpenClinical, modifier = Modifier.weight(1f))
                        // Enabled only while at least one item is checked. On click the case, tier
                        // and checked keys go to ReferralStore.submit; the returned receiptNo
                        // switches the page to ReceiptCard, step becomes 2 and a toast confirms.
                        FsButtonPrimary(
                            text = "提交转诊",
                            enabled = packetChecked.isNotEmpty(),
                            onClick = {
                                val r = ReferralStore.submit(activeCase, selectedTier, packetChecked.toList())
                                receiptNo = r.receiptNo
                                step = 2
                                toast("转诊已提交 · 回执已生成")
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                Text(
                    "转诊单不替代诊疗；到诊后由机构记录回流到病历与用药。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        }
    }
}

/**
 * key links an item to packetChecked and to the submitted list; label is only displayed.
 */
private data class PacketItem(val key: String, val label: String)

/**
 * The defaults in packetChecked must use these keys, or an item would show as unchecked yet still
 * be counted and submitted.
 */
private val PACKET = listOf(
    PacketItem("verdict", "稳态判定与三条依据"),
    PacketItem("layers", "三层解读（目标 / 关联 / 具体问题）"),
    PacketItem("domains", "四域证据与待补项"),
    PacketItem("meds", "在用药与过敏"),
    PacketItem("trend", "近期设备趋势"),
)

/**
 * Chinese label for each of the four levels; the when has no else branch, so any new level needs
 * its own arm here.
 */
private fun escalationLabel(level: Escalation.Level): String = when (level) {
    Escalation.Level.P0 -> "需立即就医"
    Escalation.Level.P1 -> "需尽快就医"
    Escalation.Level.P2 -> "需关注"
    Escalation.Level.P3 -> "可继续观察"
}

/**
 * Translucent pill on the hero card with white text at 0.9 alpha; the caller picks the background
 * colour.
 */
@Composable
private fun Chip(text: String, bg: Color) {
    Box(
        modifier = Modifier.background(bg, RoundedCornerShape(FsTheme.shape.chip))
            .padding(horizontal = FsTheme.space.sm, vertical = 4.dp),
    ) {
        Text(text, style = FsTheme.type.captionXs, color = Color.White.copy(alpha = 0.9f))
    }
}

/**
 * Three labelled dots with a "›" separator between neighbours but not after the last. A dot is
 * active when its index is at or below step, so step 1 highlights "1 选层级" and "2 确认资料" and leaves
 * "3 回执" grey.
 */
@Composable
private fun StepRow(step: Int) {
    val steps = listOf("选层级", "确认资料", "回执")
    Row(verticalAlignment = Alignment.CenterVertically) {
        steps.forEachIndexed { i, s ->
            val active = i <= step
            Box(
                modifier = Modifier.size(20.dp)
                    .background(
                        if (active) FsTheme.colors.brand else FsTheme.colors.controlBg,
                        RoundedCornerShape(FsTheme.shape.chip),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "${i + 1}",
                    color = if (active) Color.White else FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                )
            }
            Spacer(Modifier.width(FsTheme.space.xs))
            Text(s, color = if (active) FsTheme.colors.inkA(0.8f) else FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs)
            if (i < steps.size - 1) {
                Spacer(Modifier.width(FsTheme.space.sm))
                Text("›", color = FsTheme.colors.inkA(0.25f), style = FsTheme.type.captionXs)
                Spacer(Modifier.width(FsTheme.space.sm))
            }
        }
    }
}

/**
 * Shows the receipt for case c. receiptNo is passed separately from the screen's local state
 * rather than read from c, so a number just returned by submit appears at once.
 */
@Composable
private fun ReceiptCard(
    receiptNo: String,
    c: Escalation.Case,
    onOpenClinical: () -> Unit,
    onOpenHome: () -> Unit,
) {
    FsSectionCard(title = "回执") {
        // The progress state comes only from ReferralProgress.stateOf(c); the same state drives
        // the chip label, the chip tone and the detail text.
        val state = ReferralProgress.stateOf(c)
        // Exhaustive mapping of each of the five progress states to a chip tone, e.g. Overdue
        // shows gold and ClosedNoShow shows risk.
        val tone = when (state) {
            ReferralProgress.State.Arrived -> FsTone.Jade
            ReferralProgress.State.Overdue -> FsTone.Gold
            ReferralProgress.State.ClosedNoShow -> FsTone.Risk
            ReferralProgress.State.Closed -> FsTone.Neutral
            ReferralProgress.State.AwaitingArrival -> FsTone.Info
        }
        Column(
            modifier = Modifier.fillMaxWidth()
                .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.3f), RoundedCornerShape(14.dp))
                .background(FsTheme.colors.brandSoft, RoundedCornerShape(14.dp))
                .padding(FsTheme.space.md),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Check, contentDescription = null, tint = FsTheme.colors.brand, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(FsTheme.space.xs))
                Text("转诊回执", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.brandDark)
                // The weighted spacer pushes the status chip to the right edge of the title row.
                Spacer(Modifier.weight(1f))
                FsStatusChip(state.label, tone = tone)
            }
            Spacer(Modifier.height(FsTheme.space.xs))
            Text("回执编号 $receiptNo", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            // The recommended tier and department come from the case itself, not from the tier
            // chosen on the form.
            Text("推荐：${c.recommendation.tierLabel} · ${c.recommendation.department}",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            // withinHours from the recommendation is passed with the state so
            // ReferralProgress.detail can produce the time-related line.
            val withinHrs = c.recommendation.withinHours
            Text(ReferralProgress.detail(state, withinHrs),
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
        Spacer(Modifier.height(FsTheme.space.md))
        // After submission the same two exits as the empty state remain, the clinical page and
        // home, split evenly across the row.
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            FsButtonPrimary(text = "查看医药", onClick = onOpenClinical, modifier = Modifier.weight(1f))
            FsButtonGhost(text = "回到今日", onClick = onOpenHome, modifier = Modifier.weight(1f))
        }
    }
}
