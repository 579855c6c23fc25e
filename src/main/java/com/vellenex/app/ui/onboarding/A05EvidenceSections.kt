/*
 * Renders one evidence card per entry of DOMAINS. Each card lists that domain's existing evidence
 * items, gives Unknown items an inline field with a record button, shows provenance details for
 * items that carry a source time, adds a report-OCR panel to the Domain.B card only, and ends with
 * a skip toggle. None of the displayed state lives here: item lists, typed values, OCR phase,
 * source time, the confirmed item and the skipped set all come from the caller, and every change
 * goes back out through a callback. The composable only redraws once the caller feeds the new
 * value back in.
 */
package com.vellenex.app.ui.onboarding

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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsFieldLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus

/**
 * Maps and sets are keyed differently: byDomain by Domain, editingValues by EvidenceItem.id, and
 * skipped by the enum's name string (d.key.name). The ocr, sourceTime and item arguments drive
 * only the Domain.B panel, and item is the confirmed OCR evidence the caller kept from
 * onConfirmedEvidenceChange.
 */
@Composable
fun DomainEvidenceCards(
    byDomain: Map<Domain, List<EvidenceItem>>,
    editingValues: Map<String, String>,
    onEditingValueChange: (String, String) -> Unit,
    onRecord: (EvidenceItem) -> Unit,
    ocr: OcrPhase,
    onOcrChange: (OcrPhase) -> Unit,
    sourceTime: String,
    onSourceTimeChange: (String) -> Unit,
    item: EvidenceItem?,
    onConfirmedEvidenceChange: (EvidenceItem) -> Unit,
    subjectName: String,
    toast: (String) -> Unit,
    skipped: Set<String>,
    onToggleSkipped: (String) -> Unit,
) {
    // Cards follow the order of DOMAINS, not the map's order. A domain missing from byDomain still
    // gets a card with its skip toggle, and for B its OCR panel, just with no item rows.
    DOMAINS.forEach { d ->
        val domainItems = byDomain[d.key].orEmpty()
        FsSectionCard(
            "${d.short} · ${d.name}",
            { Icon(Icons.Default.List, null, Modifier.size(16.dp), tint = FsTheme.colors.brand) },
        ) {
            // 已有的 EvidenceItem
            domainItems.forEach { e ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .border(1.dp, FsTheme.colors.inkA(0.06f), RoundedCornerShape(FsTheme.shape.card))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // The label takes weight 1f, so the status chip sits at its natural width on
                    // the right and long labels wrap instead of pushing the chip out.
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = e.label,
                            modifier = Modifier.weight(1f),
                            color = FsTheme.colors.inkA(0.8f),
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                        )
                        StatusChipFor(e)
                    }
                    // Fallback chain: value, else note, else a fixed placeholder. Styling keys
                    // only on value, so an item with value null and note "x" shows "x" in the
                    // muted caption style, the same look as the placeholder.
                    val displayValue = e.value ?: e.note ?: "暂无内容"
                    Text(
                        text = displayValue,
                        color = if (e.value != null) FsTheme.colors.inkA(0.8f) else FsTheme.colors.inkA(0.45f),
                        style = if (e.value != null) FsTheme.type.bodySm else FsTheme.type.captionXs,
                    )
                    // Only Unknown items are editable inline. Items in any other status render
                    // read-only.
                    if (e.status == EvidenceStatus.Unknown) {
                        Spacer(Modifier.height(8.dp))
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.weight(1f)) {
                                // The field shows editingValues[e.id], or blank when absent. Each
                                // keystroke is reported with the item id, so the caller can keep
                                // drafts for several items at once. The placeholder reuses the
                                // item's note when it has one.
                                FsField(
                                    value = editingValues[e.id].orEmpty(),
                                    onValueChange = { onEditingValueChange(e.id, it) },
                                    placeholder = e.note ?: "填写后记录（不填保持待补资料）",
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            // onRecord receives the item, not the typed text. The caller has to
                            // read editingValues[e.id] itself to get what was entered.
                            FsButtonGhost(
                                text = "记录",
                                onClick = { onRecord(e) },
                                modifier = Modifier.width(72.dp),
                            )
                        }
                    }
                    // 显式版本 / 来源时间 / 确认痕迹
                    if (e.eventTime != null) {
                        // Shown only when eventTime is non-null. Missing version or confirmer fall
                        // back to an em dash. The note is printed here again, so an item with no
                        // value but a note and an eventTime shows its note twice.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Refresh, null, Modifier.size(12.dp), tint = FsTheme.colors.brandDark)
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    text = "来源时间 ${e.eventTime} · 版本 ${e.evidenceVersion ?: "—"}",
                                    color = FsTheme.colors.brandDark,
                                    style = FsTheme.type.captionXs,
                                )
                            }
                            Text(
                                text = "确认人 ${e.confirmedBy ?: "—"}",
                                color = FsTheme.colors.brandDark,
                                style = FsTheme.type.captionXs,
                            )
                            e.note?.let { n ->
                                Text(
                                    text = n,
                                    color = FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                    modifier = Modifier.padding(top = 2.dp),
                                )
                            }
                        }
                    }
                }
            }

            // 体检报告 OCR 子组件（仅 B 域）
            if (d.key == Domain.B) {
                // The OCR panel's content is chosen entirely by the ocr phase passed in. From this
                // code, only the Candidates branch changes the phase: confirm moves it to
                // Confirmed and discard moves it back to Idle.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Icon(Icons.Default.List, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
                        Text(
                            text = "上传既往病历 / 检查报告",
                            color = FsTheme.colors.ink,
                            style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                    // Idle shows a notice in place of an upload control. Uploading and Parsing
                    // share OcrStatusLine with different text.
                    when (ocr) {
                        OcrPhase.Idle -> Text(
                            text = "报告上传与 OCR 解析暂未开通；如需补充既往病历，请联系客服协助上传，或先填写本页自报项。",
                            color = FsTheme.colors.goldDeep,
                            style = FsTheme.type.captionXs,
                        )
                        OcrPhase.Uploading -> OcrStatusLine("上传中…（保存原件 + 解析版本）")
                        OcrPhase.Parsing -> OcrStatusLine("OCR 解析中，模糊值不猜测…")
                        OcrPhase.Candidates -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Each OCR_CANDIDATES entry is destructured into a label and a value
                            // and shown as a two-column caption row. These rows are display only
                            // and are not copied into the confirmed item.
                            OCR_CANDIDATES.forEach { (k, v) ->
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                    Text(k, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                                    Text(v, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                                }
                            }
                            // 确认前由用户核对来源时间
                            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                FsFieldLabel("来源时间（需你核对）")
                                // The source time is free text with no format check. Whatever is
                                // typed at confirm time goes verbatim into the item's value, its
                                // eventTime and the toast.
                                FsField(
                                    value = sourceTime,
                                    onValueChange = onSourceTimeChange,
                                    placeholder = "报告的发生/出具时间",
                                )
                            }
                            Text(
                                text = "OCR 结果仅为候选，待你确认（或专业复核）后才进入正式证据；确认时来源时间将写入证据条目。",
                                color = FsTheme.colors.goldDeep,
                                style = FsTheme.type.captionXs,
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                // Order on confirm: the new item goes to the caller first, then
                                // the phase becomes Confirmed, then the toast fires. The id is the
                                // fixed "ev-b-ocr", so confirming again yields an item with the
                                // same id, and replacing versus appending is up to the caller.
                                // updatedAt is taken from todayIso() at click time, the confidence
                                // is Confirmed, and the confirmer is built from subjectName.
                                FsButtonPrimary(
                                    text = "确认，进入正式证据",
                                    onClick = {
                                        onConfirmedEvidenceChange(
                                            EvidenceItem(
                                                id = "ev-b-ocr",
                                                domain = Domain.B,
                                                label = "既往病历（体检报告 · OCR 确认）",
                                                value = "体检报告 · 来源时间 $sourceTime",
                                                status = EvidenceStatus.Available,
                                                source = EvidenceSource.Report,
                                                confidence = EvidenceConfidence.Confirmed,
                                                updatedAt = todayIso(),
                                                note = "原件与解析版本已保存；重复报告按来源去重",
                                                eventTime = sourceTime,
                                                confirmedBy = "$subjectName（用户本人核对）",
                                                evidenceVersion = "v1",
                                            ),
                                        )
                                        onOcrChange(OcrPhase.Confirmed)
                                        toast("来源时间已记录（$sourceTime），确认人：$subjectName")
                                    },
                                    modifier = Modifier.weight(1f),
                                )
                                // Discard only resets the phase to Idle. It clears neither
                                // sourceTime nor any item confirmed earlier, so both reappear if
                                // the phase returns to Candidates or Confirmed.
                                FsButtonGhost("放弃", { onOcrChange(OcrPhase.Idle) }, Modifier.weight(1f))
                            }
                        }
                        // The detail line renders only when the caller passes a non-null item. Its
                        // fields are interpolated directly, so a null eventTime, confirmedBy or
                        // evidenceVersion prints as the text "null" rather than a dash.
                        OcrPhase.Confirmed -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Icon(Icons.Default.CheckCircle, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
                                Text(
                                    text = "已确认：解析条目进入正式证据（重复报告按来源去重）",
                                    color = FsTheme.colors.brand,
                                    style = FsTheme.type.captionXs,
                                )
                            }
                            // This reads the item argument, not the item built in the confirm
                            // handler. It matches what was just confirmed only if the caller
                            // passes that item back in.
                            item?.let { e ->
                                Text(
                                    text = "来源时间已记录：${e.eventTime} · 确认人：${e.confirmedBy} · 证据版本 ${e.evidenceVersion}",
                                    color = FsTheme.colors.inkA(0.65f),
                                    style = FsTheme.type.captionXs,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                                        .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                                        .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.15f), RoundedCornerShape(FsTheme.shape.chip))
                                        .padding(horizontal = 12.dp, vertical = 8.dp),
                                )
                            }
                        }
                    }
                }
            }

            // The whole row is the click target. A click hands the domain's enum name to
            // onToggleSkipped, and the caller decides whether to add or remove it from skipped.
            Row(
                modifier = Modifier
                    .padding(top = FsTheme.space.sm)
                    .clickable { onToggleSkipped(d.key.name) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When the domain is in skipped, the arrow is rotated 180 degrees to point up and
                // the text changes to say it can be filled in later. Otherwise the arrow points
                // down and offers to skip non-required items.
                val skippedFlag = skipped.contains(d.key.name)
                Icon(
                    Icons.Default.KeyboardArrowDown,
                    null,
                    modifier = Modifier.size(12.dp).rotate(if (skippedFlag) 180f else 0f),
                    tint = FsTheme.colors.inkA(0.45f),
                )
                Text(
                    text = if (skippedFlag) "已标记跳过，可随时回来补" else "跳过非必要项",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}

/**
 * A shared row for the transient Uploading and Parsing phases: a refresh icon with a caption. It
 * is full width with vertical padding, so switching between the two phases keeps the panel height
 * steady.
 */
@Composable
private fun OcrStatusLine(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Default.Refresh, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
        Text(text, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
    }
}
