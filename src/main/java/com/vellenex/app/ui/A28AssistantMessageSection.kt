/*
 * Two composables render journey evidence and assistant chat bubbles, and both read
 * JourneyStore.state through collectAsState so they recompose whenever the store emits.
 * EvidenceCard resolves a single evidence id against the store's evidence list and draws it.
 * AssistantMessage builds one bubble from a ChatMessage: an avatar, a badge row, the body text,
 * then optional blocks stacked in a fixed order. It hands the whole evidence list to the
 * references block and onOpen to the rejection card. The plan-draft confirmation lives in
 * remembered local state, so it lasts only while this bubble stays in composition.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.ChatMessage
import com.vellenex.app.data.mock.MockAssistant
import com.vellenex.app.data.model.EvidenceStatus

/**
 * 按 id 在 [JourneyStore] 的证据库中查找并展示一条证据；找不到时只给出提示文字。
 */
@Composable
fun EvidenceCard(id: String) {
    // The store's current snapshot is read on every recomposition, so a card that once showed the
    // fallback redraws itself once the id appears in the store.
    val lifecycle = JourneyStore.state.collectAsState().value
    // If ids repeat, the first match wins; an empty list or an unknown id yields null.
    val e = lifecycle.evidence.firstOrNull { it.id == id }
    // When the id is missing, only a caption is shown and the function returns early, so no
    // bordered card frame is drawn.
    if (e == null) {
        Text(
            "来源 $id 当前不在本机证据库（可能已保存或未同步），本条不展开；可到「渐进建档」核对。",
            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 8.dp),
        )
        return
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .padding(FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${e.id} · ${e.label}", color = FsTheme.colors.brandDark,
                style = FsTheme.type.captionXs, fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.width(8.dp))
            // Only EvidenceStatus.Available gets the archived label with the Jade tone; every
            // other status falls back to the unknown label with the Neutral tone.
            FsStatusChip(
                if (e.status == EvidenceStatus.Available) "已建档" else "未知",
                if (e.status == EvidenceStatus.Available) FsTone.Jade else FsTone.Neutral,
            )
        }
        // Value and note are optional, and each line is added only when non-null. A card can
        // therefore show just the header row and the footer.
        e.value?.let {
            Text(
                it, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        e.note?.let {
            Text(
                it, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        // The footer is always present; confidence is turned into text by evidenceConfidenceLabel,
        // and updatedAt is interpolated exactly as stored.
        Text(
            "依据：${evidenceConfidenceLabel(e.confidence)} · 更新 ${e.updatedAt}",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/**
 * 助手气泡：依 [ChatMessage] 的可选字段逐块叠入——行动等级徽标、来源说明、
 * 摘要卡、证据引用（取自 [JourneyStore] 的证据库）、驳回检查卡、演示任务链、
 * 方案草稿（确认后只在本机记录调整意向并提示）。
 */
@Composable
fun AssistantMessage(message: ChatMessage, onOpen: (String) -> Unit) {
    val toast = LocalFsToast.current
    val lifecycle = JourneyStore.state.collectAsState().value
    // This survives recomposition of this message but is not written anywhere. It resets to false
    // if the bubble leaves composition, for example when it scrolls out of a lazy list.
    val planSubmitted = remember { mutableStateOf(false) }
    // A null actionLevel is treated as "A0". actionLevelOf may return null, and in that case the
    // badge branch below is skipped entirely.
    val level = MockAssistant.actionLevelOf(message.actionLevel ?: "A0")
    Row(verticalAlignment = Alignment.Top) {
        Box(modifier = Modifier
            .size(28.dp)
            .clip(CircleShape)
            .background(FsTheme.colors.brandDeep), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.Face, contentDescription = null,
                modifier = Modifier.size(16.dp), tint = FsTheme.colors.gold)
        }
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the bubble whatever width remains after the 28dp avatar and the 8dp
        // spacer.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.card)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md + 2.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (level != null) {
                    // The tone is derived again from the same raw code with the same "A0" default.
                    // Info, Gold and Risk each get their own soft background and strong text
                    // colour; any other tone uses the control background with 65% ink.
                    val (bg, fg) = when (assistantLevelTone(message.actionLevel ?: "A0")) {
                        FsTone.Info -> FsTheme.colors.infoSoft to FsTheme.colors.info
                        FsTone.Gold -> FsTheme.colors.goldSoft to FsTheme.colors.goldDeep
                        FsTone.Risk -> FsTheme.colors.riskSoft to FsTheme.colors.risk
                        else -> FsTheme.colors.controlBg to FsTheme.colors.inkA(0.65f)
                    }
                    Box(modifier = Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(bg)
                        .padding(horizontal = 8.dp, vertical = 4.dp)) {
                        Text(level.label, color = fg,
                            style = FsTheme.type.captionXs, fontWeight = FontWeight.Medium)
                    }
                    Spacer(Modifier.width(8.dp))
                }
                (message.sourceNote ?: message.confidenceLabel)?.let {
                    Box(modifier = Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.controlBg)
                        .padding(horizontal = 8.dp, vertical = 4.dp)) {
                        Text(it, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
            }
            Text(message.text, color = FsTheme.colors.inkA(0.85f), style = FsTheme.type.bodySm,
                modifier = Modifier.padding(top = 4.dp))
            // The blocks always appear in this order: summary, evidence references, rejection
            // check, demo tasks, plan draft. Each one is omitted when its field is null, false or
            // empty.
            message.summaryCard?.let { AssistantSummaryCardBlock(it) }
            if (message.evidenceRefs.isNotEmpty()) {
                // The full evidence list is passed rather than a filtered one, so the block itself
                // matches each reference against the store.
                AssistantEvidenceRefsBlock(message.evidenceRefs, lifecycle.evidence)
            }
            if (message.rejectionCard) {
                AssistantRejectionCardBlock(onOpen)
            }
            if (message.demoTasks.isNotEmpty()) {
                AssistantDemoTasksBlock(message.demoTasks)
            }
            message.planDemo?.let {
                // confirmed is read from planSubmitted, so after the callback sets it to true the
                // draft recomposes in its confirmed state. The flag is set before the toast is
                // shown.
                AssistantPlanDraftBlock(it, confirmed = planSubmitted.value) {
                    // 只在本机记录调整意向并提示。
                    planSubmitted.value = true
                    toast("已记录调整意向（本机）；请在复盘中提交，等待专业人员审核")
                }
            }
        }
    }
}
