/*
 * Renders the extra blocks an assistant chat message can carry: a summary card, evidence reference
 * chips that expand into evidence cards, a fixed card declining medical decisions, candidate task
 * cards and a plan draft with a submit button. Each block is a stateless composable that reads its
 * colours, shapes, spacing and type from FsTheme. The evidence block is the exception: it keeps
 * its own remembered list of expanded ids. Actions go out through callbacks, so the caller handles
 * navigation and owns the plan's confirmed flag.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.AssistantDemoTask
import com.vellenex.app.data.mock.AssistantPlanDemo
import com.vellenex.app.data.mock.AssistantSummaryCard
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource

/**
 * Draws a header row of list icon and title, then one bulleted row per entry in card.lines, in
 * list order; an empty lines list leaves only the header.
 */
@Composable
fun AssistantSummaryCardBlock(card: AssistantSummaryCard) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .background(FsTheme.colors.paper)
            .padding(FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.List, null, Modifier.size(12.dp), tint = FsTheme.colors.brandDark)
            Spacer(Modifier.width(8.dp))
            Text(card.title, color = FsTheme.colors.brandDark, style = FsTheme.type.captionXs, fontWeight = FontWeight.SemiBold)
        }
        // Each line gets its own Row with top-aligned bullet, so a line that wraps stays indented
        // beside the dot instead of flowing under it.
        card.lines.forEach { line ->
            Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                Text("·", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                Spacer(Modifier.width(8.dp))
                Text(line, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
        }
    }
}

/**
 * Turns each ref string into a toggle chip; msgEvidence is only a lookup table for labels and
 * sources, and refs with no matching item still get a chip.
 */
@Composable
fun AssistantEvidenceRefsBlock(
    evidenceRefs: List<String>,
    msgEvidence: List<EvidenceItem>,
) {
    // Refs the user has expanded; each one is shown as an evidence card below the chips.
    val open = remember { mutableStateListOf<String>() }
    // FlowRow wraps chips onto new lines when the width runs out; the remembered list has no key,
    // so expanded ids persist even when evidenceRefs changes.
    FlowRow(
        Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        evidenceRefs.forEach { ev ->
            val isOpen = open.contains(ev)
            Row(
                Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(if (isOpen) FsTheme.colors.brandSoft else FsTheme.colors.controlBg)
                    .border(
                        1.dp,
                        if (isOpen) FsTheme.colors.brand.copy(alpha = 0.4f) else FsTheme.colors.divider,
                        RoundedCornerShape(FsTheme.shape.chip),
                    )
                    .clickable { if (isOpen) open.remove(ev) else open.add(ev) }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.CheckCircle, null, Modifier.size(12.dp), tint = if (isOpen) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.65f))
                Spacer(Modifier.width(4.dp))
                // Match is by exact id and takes the first hit; no match leaves item null, which
                // turns off both suffixes below.
                val item = msgEvidence.firstOrNull { it.id == ev }
                Text(
                    buildString {
                        append("来源：")
                        append(item?.label ?: ev)
                        if (item?.source == EvidenceSource.Device) append(" · 按设备推算")
                        if (item != null) append(" · $ev")
                    },
                    color = if (isOpen) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                Icon(
                    if (isOpen) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    null,
                    Modifier.size(12.dp),
                    tint = if (isOpen) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.65f),
                )
            }
        }
    }
    // Cards render after the whole FlowRow, in the order the chips were opened, not chip order,
    // because each click appends to open; EvidenceCard receives only the id.
    open.forEach { ev -> EvidenceCard(ev) }
}

/**
 * Static warning card whose texts are fixed; the only interaction is the pill button, which passes
 * a fixed route string to onOpen and leaves navigation to the caller.
 */
@Composable
fun AssistantRejectionCardBlock(onOpen: (String) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .background(FsTheme.colors.goldSoft)
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.4f), RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .padding(FsTheme.space.md + 2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Warning, null, Modifier.size(16.dp), tint = FsTheme.colors.goldDeep)
            Spacer(Modifier.width(8.dp))
            Text(
                "此问题涉及医疗决定，需由医师或药师处理",
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.bodySm,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Text(
            "助手不拥有医生开方权，不创建或更改药物、药味、剂量；我可以帮你整理资料去复诊，由专业人员判断。",
            Modifier.padding(top = 4.dp),
            color = FsTheme.colors.goldDeep.copy(alpha = 0.8f),
            style = FsTheme.type.captionXs,
        )
        // Clip runs before background and clickable, so the fill and the ripple are both bounded
        // by the circle shape.
        Box(
            Modifier
                .padding(top = 8.dp)
                .clip(CircleShape)
                .background(FsTheme.colors.gold.copy(alpha = 0.16f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.45f), CircleShape)
                .clickable { onOpen("app/clinical/consult") }
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text("帮你整理资料去复诊", color = FsTheme.colors.goldDeep, fontWeight = FontWeight.Medium, style = FsTheme.type.captionXs)
        }
    }
}

/**
 * Stacks one card per task with 8dp gaps, then a fixed note about confirmation; the note shows
 * even when tasks is empty.
 */
@Composable
fun AssistantDemoTasksBlock(tasks: List<AssistantDemoTask>) {
    Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        tasks.forEach { t ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                    .background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                    .padding(FsTheme.space.md),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Only kind exactly equal to DeviceTask gets that label and Info tone; any
                    // other string, including unknown or differently cased values, is shown as
                    // BehaviorTask with Jade tone.
                    FsStatusChip(if (t.kind == "DeviceTask") "DeviceTask" else "BehaviorTask", if (t.kind == "DeviceTask") FsTone.Info else FsTone.Jade)
                    Spacer(Modifier.width(8.dp))
                    Text(t.title, color = FsTheme.colors.ink, style = FsTheme.type.captionXs, fontWeight = FontWeight.SemiBold)
                }
                Text(t.detail, Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                // basis is drawn at lower alpha than detail, ranking it as secondary text under
                // the description.
                Text(t.basis, Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            }
        }
        Text(
            "候选任务需你确认后才会加入计划（不会改动现有计划或订单）。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * confirmed is owned by the caller; onSubmit does not change it here, so the button only switches
 * to its done state once the caller passes true.
 */
@Composable
fun AssistantPlanDraftBlock(plan: AssistantPlanDemo, confirmed: Boolean, onSubmit: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.4f), RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .padding(FsTheme.space.md),
    ) {
        Text(plan.title, color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs, fontWeight = FontWeight.SemiBold)
        // Same bullet layout as the summary card, but with the gold bullet to match this card's
        // gold palette.
        plan.changes.forEach { c ->
            Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                Text("·", color = FsTheme.colors.gold, style = FsTheme.type.captionXs)
                Spacer(Modifier.width(8.dp))
                Text(c, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
        }
        // plan.requires follows all changes, in a dimmer tone, whatever the number of changes.
        Text(
            plan.requires,
            Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Box(
            Modifier
                .padding(top = 8.dp)
                .clip(CircleShape)
                .background(if (confirmed) FsTheme.colors.brandSoft else FsTheme.colors.gold.copy(alpha = 0.16f))
                .border(1.dp, if (confirmed) FsTheme.colors.brand.copy(alpha = 0.4f) else FsTheme.colors.gold.copy(alpha = 0.45f), CircleShape)
                .then(if (!confirmed) Modifier.clickable(onClick = onSubmit) else Modifier)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The check icon and its spacer appear only in the confirmed state, so the
                // unconfirmed pill holds text alone.
                if (confirmed) {
                    Icon(Icons.Default.CheckCircle, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
                    Spacer(Modifier.width(4.dp))
                }
                Text(
                    if (confirmed) "已确认 · 进入审核队列" else "确认草案，提交审核",
                    color = if (confirmed) FsTheme.colors.brand else FsTheme.colors.goldDeep,
                    fontWeight = FontWeight.Medium,
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}
