/*
 * Renders the three stacked parts of a booking flow: a selectable service catalog, a slot grid for
 * the chosen service, and a card for confirming the pending slot. None of the composables hold
 * state. The caller owns the active category id, the pending Selection and the composing flag, and
 * feeds them back after each callback. A card tap reports its id through onSelect. A free slot
 * reports a Selection through onPick, and that Selection then drives both the grid highlight and
 * the confirmation card. A full slot reports a WaitlistTarget and clears the pending pick.
 * Foundation status and per-service metadata tint the chips and hints in the first two sections.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.BookingCategory
import com.vellenex.app.data.mock.SlotCell
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import com.vellenex.app.ui.prescriptions.foundationStatusTone
import com.google.gson.JsonElement

/**
 * 「可预约服务」section. Lists the local demo service catalog with each service's foundation
 * role/status chip; tapping a card selects that service for the slot picker.
 */
@Composable
fun AvailableServicesSection(
    categories: List<BookingCategory>,
    activeCatId: String,
    foundationStatus: FoundationStatus,
    onSelect: (String) -> Unit,
) {
    // Header row: the title takes the remaining width via weight, so the catalog chip stays pinned
    // to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "可预约服务",
            color = FsTheme.colors.ink,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.weight(1f),
        )
        // The service catalog is a local demo, not mixed with the real source.
        FsChip(label = "示例目录", tone = FsTone.Neutral, small = true)
    }
    // This disclaimer is rendered once above the list, whatever the number of categories; with an
    // empty list only the header and this line appear.
    Text(
        text = "可预约项与时段来自本地示例目录，不与真实号源混排；真实号源以诊所详情与实时排期为准。",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
    categories.forEach { c ->
        val active = activeCatId == c.id
        // The metadata lookup by service id may yield null; the card then shows no role chip, no
        // label-and-suggestion line and no red notice.
        val meta = SERVICE_FOUNDATION_META[c.id]
        // Active cards get a 2 dp gold border at half alpha and inactive ones a 1 dp hairline, so
        // the selection reads even apart from the trailing chip.
        val borderColor = if (active) FsTheme.colors.gold.copy(alpha = 0.50f) else FsTheme.colors.hairline
        val borderWidth = if (active) 2.dp else 1.dp
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.card)
                .border(borderWidth, borderColor, RoundedCornerShape(FsTheme.shape.card))
                .clickable { onSelect(c.id) }
                .padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(if (active) FsTheme.colors.brandDark else FsTheme.colors.brandSoft),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.DateRange,
                        contentDescription = null,
                        tint = if (active) FsTheme.colors.gold else FsTheme.colors.brand,
                        modifier = Modifier.size(16.dp),
                    )
                }
                Spacer(Modifier.width(8.dp))
                // The title column takes the leftover width, so the trailing chip on the active
                // card squeezes it rather than overflowing the row.
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // weight with fill = false lets a short title keep its natural width,
                        // while a long one shrinks to leave room for the role chip.
                        Text(c.title, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.weight(1f, fill = false))
                        if (meta != null) {
                            // Chip text and tone depend on the role. Disease services reflect the
                            // current foundation status, so the same card changes its chip when
                            // the status changes. Foundation and support services show their fixed
                            // metadata label in the jade or info tone.
                            val (chipLabel, chipTone) = when (meta.role) {
                                ServiceFoundationRole.Disease -> diseaseFoundationLabel(foundationStatus) to foundationStatusTone(foundationStatus)
                                ServiceFoundationRole.Foundation -> meta.label to FsTone.Jade
                                ServiceFoundationRole.Support -> meta.label to FsTone.Info
                            }
                            FsStatusChip(label = chipLabel, tone = chipTone)
                        }
                    }
                    Text(c.provider, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 2.dp))
                }
                if (active) FsStatusChip(label = "选择时段", tone = FsTone.Gold)
            }
            Text(c.desc, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = FsTheme.space.sm))
            // The secondary line joins label and suggestion with a middle dot; a label "A" with
            // suggestion "B" renders as "A · B".
            if (meta != null) {
                Text(
                    text = "${meta.label} · ${meta.suggestion}",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // This notice needs both conditions: a disease-specific service and a Red status. A
            // null meta fails the role comparison, so services without metadata never show it.
            if (meta?.role == ServiceFoundationRole.Disease && foundationStatus == FoundationStatus.Red) {
                // Red-foundation notice for disease-specific services; booking stays available.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp)
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.riskSoft.copy(alpha = 0.7f))
                        .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.20f), RoundedCornerShape(FsTheme.shape.chip))
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = null,
                        tint = FsTheme.colors.risk,
                        modifier = Modifier.size(12.dp),
                    )
                    Text(
                        text = "先处理基础并转专业评估；预约入口保留。",
                        color = FsTheme.colors.risk,
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    )
                }
            }
        }
    }
}

/**
 * Slot grid for the chosen service: an optional foundation hint, then a note for one consult id,
 * then each day's slots in rows of four. Tapping a cell either proposes a pending Selection or, on
 * a full slot, files a waitlist entry.
 */
@Composable
fun SlotPickerSection(
    category: BookingCategory?,
    meta: ServiceFoundationMeta?,
    foundationStatus: FoundationStatus,
    foundationSupportedDisease: Boolean,
    pendingSelection: Selection?,
    mine: List<JsonElement>,
    onPick: (Selection?) -> Unit,
    onWaitlist: (WaitlistTarget) -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Without a chosen category the section renders nothing at all, not even its card shell.
    val cat = category ?: return
    FsSectionCard(
        "选择时段",
        { Text(cat.title, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        // Service-foundation text hint above the slot grid.
        if (meta?.role == ServiceFoundationRole.Disease) {
            // Order matters here: Red is tested first, so a Red status overrides
            // foundationSupportedDisease. For example, Red with the flag true still gets the risk
            // text.
            val hint = when {
                foundationStatus == FoundationStatus.Red -> "基础健康待改善：先处理基础并转专业评估；预约入口保留，预约不等于疾病处方启动或加量。"
                foundationSupportedDisease -> "疾病特异服务：基础健康未稳定时先咨询专业；可预约，但不启动疾病处方加量，基础任务仍先行。"
                else -> "疾病特异服务：基础稳定，可按路径并行；仍以基础复盘节奏为准。"
            }
            // Background and ink use the same branch order as the text, which keeps each hint's
            // colors matched to its wording; reorder all three together.
            val hintBg = when {
                foundationStatus == FoundationStatus.Red -> FsTheme.colors.riskSoft.copy(alpha = 0.7f)
                foundationSupportedDisease -> FsTheme.colors.goldSoft.copy(alpha = 0.7f)
                else -> FsTheme.colors.brandSoft.copy(alpha = 0.6f)
            }
            val hintInk = when {
                foundationStatus == FoundationStatus.Red -> FsTheme.colors.risk
                foundationSupportedDisease -> FsTheme.colors.goldDeep
                else -> FsTheme.colors.brandDark
            }
            Text(
                text = hint,
                color = hintInk,
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = FsTheme.space.sm)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(hintBg)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
        // The men's consult only confirms a plan; packages are chosen via the management plan.
        if (cat.id == "bk-men-consult") {
            // This note and the button below render only for that one literal category id, so
            // renaming the id in the catalog drops both.
            Text(
                text = "确认完成后经「慢病 › 管理方案」进入改善套餐选档；本时段只是方案确认，不产生套餐或药品费用。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // The button routes through onNavigate with the pathway segment set to male; the slot
            // grid below still renders for this service.
            FsButtonGhost(
                label = "经管理方案查看男性活力套餐",
                onClick = { onNavigate("app/packages/pathway/{pathway}?tier={tier}".replace("{pathway}", "male")) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Days render in list order, each with a weekday (date) caption followed by its slot rows.
        cat.days.forEach { d ->
            Text(
                text = "${d.weekday}（${d.date}）",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                modifier = Modifier.padding(top = FsTheme.space.xs, bottom = 6.dp),
            )
            // Slots are split into rows of four. Ten slots, for example, give rows of 4, 4 and 2,
            // and the last row is padded with two weighted spacers further down.
            d.slots.chunked(4).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { s: SlotCell ->
                        val sel = pendingSelection?.time == s.time && pendingSelection?.date == d.date
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(
                                    when {
                                        // Booked is checked before selection, so a full slot
                                        // always looks grey even if it matches the pending
                                        // selection.
                                        s.booked -> FsTheme.colors.inkA(0.05f)
                                        sel -> FsTheme.colors.brand
                                        else -> FsTheme.colors.paper
                                    },
                                )
                                .then(
                                    if (!s.booked && !sel) Modifier.border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip)) else Modifier,
                                )
                                .clickable {
                                    // Full slots stay clickable; the tap becomes a waitlist
                                    // request instead of a selection.
                                    if (s.booked) {
                                        // Full slot: record a local waitlist entry behind the existing ones.
                                        val waitlistCount = mine.count {
                                            it.str("status") == "候补中"
                                        }
                                        onWaitlist(
                                            WaitlistTarget(
                                                cat,
                                                d.date,
                                                d.weekday,
                                                s.time,
                                                waitlistCount + 1,
                                            ),
                                        )
                                        // Clearing the pending pick after waitlisting keeps a full
                                        // slot from being carried into the confirmation card.
                                        onPick(null)
                                    } else {
                                        // A free slot replaces any earlier pick; tapping the same
                                        // cell again sends an equal Selection rather than toggling
                                        // it off.
                                        onPick(
                                            Selection(cat.id, d.date, d.weekday, s.time),
                                        )
                                    }
                                }
                                .padding(vertical = FsTheme.space.sm),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Text styling follows the same booked-first order as the background,
                            // and a strike-through marks full slots.
                            Text(
                                s.time,
                                color = when {
                                    s.booked -> FsTheme.colors.inkA(0.45f)
                                    sel -> FsTheme.colors.onBrandText
                                    else -> FsTheme.colors.inkA(0.80f)
                                },
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                textDecoration = if (s.booked) TextDecoration.LineThrough else null,
                            )
                        }
                    }
                    // Pad partial rows so their cells match full-row width.
                    repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
        // The legend explains grey cells and where to confirm, and it is shown after all days even
        // when a service has no days.
        Text(
            "置灰时段为已约满——点击可记录本机候补；空时段点击后在下方「待确认时段」提交。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = FsTheme.space.sm),
        )
    }
}

/**
 * Confirmation card for the pending slot, shown while both a selection and a category are present.
 */
@Composable
fun PendingSelectionSection(
    category: BookingCategory?,
    pendingSelection: Selection?,
    composing: Boolean,
    onClear: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The category is passed separately from the Selection, so the title and provider come from it
    // and not from the selection's stored id.
    if (pendingSelection == null || category == null) return
    FsSectionCard(
        "待确认时段",
        { Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp)) },
    ) {
        Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(category.title + "（新选）", color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.weight(1f))
        }
        Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(imageVector = Icons.Default.Schedule, contentDescription = null, tint = FsTheme.colors.brand, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(8.dp))
            // The date line is built from the selection's own fields; the 30-minute span is fixed
            // text, not read from any slot data.
            Text("${pendingSelection.weekday}（${pendingSelection.date}）${pendingSelection.time} 起 30 分钟", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        }
        Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(imageVector = Icons.Default.Person, contentDescription = null, tint = FsTheme.colors.brand, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(8.dp))
            Text(category.provider, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons delegate to the caller; this card disappears only once the caller
            // passes a null selection or category.
            FsButtonGhost(label = "重新选择", onClick = { onClear() }, modifier = Modifier.weight(1f))
            // While composing is true the button is disabled and relabelled, so repeated taps do
            // not fire onConfirm again during one submission; the clear button stays enabled.
            FsButtonPrimary(
                label = if (composing) "提交中…" else "确认预约",
                onClick = onConfirm,
                enabled = !composing,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
