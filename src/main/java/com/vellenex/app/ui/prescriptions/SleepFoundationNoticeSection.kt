/*
 * Draws the notice cards that show how the sleep-foundation status held by SleepFoundationRegistry
 * bears on a care pathway, plus two small chip helpers. Each card reads the status, its label and
 * the gate summary from the registry, then turns the status into a tone through
 * foundationStatusTone. fsToneColors returns a color pair for that tone: first tints the icon,
 * title and border, and second fills the background. Optional click callbacks decide which entry
 * buttons appear, and the button row is left out when every callback is null. Only
 * FsMedicalFoundationNotice collects JourneyStore state, so only that card recomposes when journey
 * instances change.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * The status argument defaults to the registry status as read at composition, and a caller may
 * pass another value. When isIndependent is true the card always uses the Jade tone, but the icon
 * still follows status. For example, Yellow with isIndependent set to true gives Jade colors with
 * a Warning icon.
 */
@Composable
fun FsFoundationGateNotice(
    title: String,
    pathwayId: String,
    message: String,
    modifier: Modifier = Modifier,
    status: SleepFoundationRegistry.FoundationStatus = SleepFoundationRegistry.status,
    onOpenCoordination: (() -> Unit)? = null,
    onOpenConditions: (() -> Unit)? = null,
    isIndependent: Boolean = false,
) {
    // The lookup can yield null. In that case the dependency and start-condition lines further
    // down are skipped, and the rest of the card still draws.
    val foundation = SleepFoundationRegistry.foundationByPathway(pathwayId)
    // The independent flag overrides the status-derived tone, so an independent pathway never
    // takes the caution colors.
    val tone = if (isIndependent) FsTone.Jade else foundationStatusTone(status)
    val colors = fsToneColors(tone)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(colors.second)
            .border(1.dp, colors.first.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // 第一行：标题 + 红绿灯（独立发布时用"独立发布套餐"标签替代）
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only Green shows the Info icon. Every other status value shows Warning.
            Icon(
                if (status == SleepFoundationRegistry.FoundationStatus.Green) Icons.Default.Info else Icons.Default.Warning,
                contentDescription = null,
                tint = colors.first,
                modifier = Modifier.size(16.dp),
            )
            // weight(1f) lets the title take the remaining width, which pushes the trailing label
            // or status chip to the right edge.
            Text(
                title,
                color = colors.first,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(1f),
            )
            if (isIndependent) {
                Text(
                    "独立发布套餐",
                    color = colors.first,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                )
            } else {
                // The chip text is read from the registry's statusLabel, while its tone comes from
                // the tone computed above.
                FsStatusChip(SleepFoundationRegistry.statusLabel, tone)
            }
        }

        // 第二行：说明文字
        Text(
            message,
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )

        // 第三行：仅非独立时展示路径依赖
        if (!isIndependent && foundation != null) {
            // Only shown when a foundation exists for the pathway and the pathway is not
            // independent.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The dependency chip takes its tone from foundationDependencyTone of the
                // foundation level, separate from the card tone.
                FsChip("依赖 · ${foundation.level.label}", tone = foundationDependencyTone(foundation.level), selected = true)
                Text(
                    "对当前路径 · ${foundation.name}",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
            // The gate note comes from the pathway's own foundation, not from gateFor.
            Text(
                "启动条件：${foundation.gateNote}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
        }

        // 第四行：交叉入口
        if (onOpenCoordination != null || onOpenConditions != null) {
            // Each present button gets weight(1f). A single button fills the row, and two buttons
            // split it evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                onOpenCoordination?.let { FsButtonGhost("多病种协调", onClick = it, modifier = Modifier.weight(1f)) }
                onOpenConditions?.let { FsButtonGhost("慢病路径", onClick = it, modifier = Modifier.weight(1f)) }
            }
        }

        // 第五行：免责声明
        Text(
            "只读本机样本 · 不替代诊断",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * Unlike FsFoundationGateNotice, the status here cannot be overridden: the card always reads the
 * registry's current status. The title defaults to the registry name, and each optional text or
 * slot is drawn only when it is non-null.
 */
@Composable
fun FsFoundationPriorityNotice(
    modifier: Modifier = Modifier,
    title: String = SleepFoundationRegistry.name,
    detail: String? = null,
    body: String? = null,
    actions: (@Composable () -> Unit)? = null,
    onMultiCondition: (() -> Unit)? = null,
    onChronicPath: (() -> Unit)? = null,
    headline: String? = null,
) {
    val status = SleepFoundationRegistry.status
    // The gate for the current status supplies the default body text when the caller passes no
    // body.
    val gate = SleepFoundationRegistry.gateFor(status)
    val tone = foundationStatusTone(status)
    val colors = fsToneColors(tone)

    // The background is the tone's second color at 75% alpha, with a slightly stronger border than
    // the gate notice.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(colors.second.copy(alpha = 0.75f))
            .border(1.dp, colors.first.copy(alpha = 0.30f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(
                if (status == SleepFoundationRegistry.FoundationStatus.Green) Icons.Default.Info else Icons.Default.Warning,
                contentDescription = null,
                tint = colors.first,
                modifier = Modifier.size(16.dp),
            )
            // The title and detail stack in a weighted column, so a long title wraps instead of
            // pushing the status chip off screen.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                detail?.let {
                    Text(it, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
            }
            FsStatusChip(SleepFoundationRegistry.statusLabel, tone)
        }

        // An optional bold line sits between the header row and the body.
        headline?.let {
            Text(it, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
        }

        // A caller-supplied body replaces the whole line, including the "启动条件" prefix.
        Text(
            body ?: "启动条件：${gate.summary}",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.65f),
        )

        // Same entry-button pattern as the gate notice. The second button's label differs here.
        if (onMultiCondition != null || onChronicPath != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                onMultiCondition?.let { FsButtonGhost("多病种协调", onClick = it, modifier = Modifier.weight(1f)) }
                onChronicPath?.let { FsButtonGhost("慢病解析", onClick = it, modifier = Modifier.weight(1f)) }
            }
        }

        // Caller actions sit between the entry buttons and the disclaimer, so the disclaimer
        // always stays last.
        actions?.invoke()

        Text("只读本机样本 · 不替代诊断", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

/**
 * Lays out labelled Jade chips that wrap onto new lines when the width runs out. Each pair
 * supplies a chip label and its click handler, in list order.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FsFoundationEntryRow(
    entries: List<Pair<String, () -> Unit>>,
    modifier: Modifier = Modifier,
) {
    // An empty list emits nothing at all, so the modifier is not applied and no blank row takes up
    // space.
    if (entries.isEmpty()) return
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        entries.forEach { (label, onClick) ->
            FsChip(
                label = label,
                tone = FsTone.Jade,
                selected = true,
                onClick = onClick,
            )
        }
    }
}

/**
 * A fixed, selected Jade chip with no click handler, used as a static tag.
 */
@Composable
fun FsFoundationObservationTag(modifier: Modifier = Modifier) {
    FsChip(
        label = "基础观察",
        tone = FsTone.Jade,
        selected = true,
        modifier = modifier,
    )
}

/**
 * Shows the medical-independence boundary. When independent is null, the card works out
 * independence from journey state. Its colors come from the brand palette rather than the status
 * tone.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FsMedicalFoundationNotice(
    modifier: Modifier = Modifier,
    independent: Boolean? = null,
) {
    // collectAsState subscribes to the store, so a change in journey instances recomposes the card
    // and can flip the independent layout.
    val journeyState by JourneyStore.state.collectAsState()
    // An explicit argument wins. For example, passing false keeps the non-independent layout even
    // when a rhinitis instance exists. With no instances, any returns false.
    val isIndependent = independent ?: journeyState.instances.any { it.pathwayId == "rhinitis" }
    val status = SleepFoundationRegistry.status
    val gate = SleepFoundationRegistry.gateFor(status)
    // Yellow or Red adds the caution chip. Green, or any other status, shows the status chip
    // alone.
    val showCautionChip = status == SleepFoundationRegistry.FoundationStatus.Yellow
            || status == SleepFoundationRegistry.FoundationStatus.Red

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft.copy(alpha = 0.60f))
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.20f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        // Because padding comes after size, the icon keeps its 16dp box while its content is
        // nudged 2dp down to line up with the first text line.
        Icon(
            Icons.Default.Info,
            contentDescription = null,
            tint = FsTheme.colors.brand,
            modifier = Modifier
                .size(16.dp)
                .padding(top = 2.dp),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "医疗独立边界",
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
            }

            // 仅非独立路径展示基础状态标签
            if (!isIndependent) {
                // The chips wrap onto a second line on narrow widths instead of clipping.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    FsStatusChip(SleepFoundationRegistry.statusLabel, foundationStatusTone(status))
                    if (showCautionChip) {
                        FsChip("基础健康未稳定 · 医师评估时参考", tone = FsTone.Gold, selected = true)
                    }
                }
            }

            // 不论路径，都先给出独立性宣导
            val independenceLine = if (isIndependent) {
                "医疗处方由医师独立判断；该方向为独立发布套餐，不触发睡眠基础上调条件。问诊、处方查看、用药记录与不适申报均不受基础状态限制。"
            } else {
                "医疗处方由医师独立判断，基础条件不作为医疗阻断条件；医师会参考基础状态。"
            }
            // The wording switches on isIndependent. Both versions state that prescribing is the
            // physician's own decision.
            Text(
                independenceLine,
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                color = FsTheme.colors.inkA(0.65f),
            )

            // 仅非独立路径下展示启动条件摘要
            if (!isIndependent) {
                // The gate summary appears only for non-independent pathways, followed by the note
                // that consultations and records are not limited by the foundation status.
                Text(
                    "启动条件：${gate.summary} 问诊、处方查看、用药记录与不适申报均不受基础状态限制。",
                    style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    color = FsTheme.colors.inkA(0.45f),
                )
            }

            // Same disclaimer that closes the other two cards, kept as the last child.
            Text("只读本机样本 · 不替代诊断", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
    }
}
