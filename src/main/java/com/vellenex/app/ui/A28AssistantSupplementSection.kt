/*
 * Renders a card for filling in the missing minimum evidence items of the chosen pathway and
 * saving them as self-reported evidence. StructuredEvidenceSection holds no state of its own. The
 * selected item id, the free-text draft and the per-field answers belong to the caller, change
 * only through the callbacks, and must be passed back in on the next composition. Selecting an
 * item resolves its form fields. EvidenceFieldInput draws each field and reports edits keyed by
 * field key. Save flattens the answers into one string for JourneyStore.submitStructuredEvidence,
 * clears the inputs on success and keeps them on failure.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.theory.EvidenceField
import com.vellenex.app.domain.theory.EvidenceFieldType
import com.vellenex.app.domain.theory.EvidenceFormSpec
import com.vellenex.app.domain.theory.TheoryRegistry

/**
 * 分项补充（结构化采集）：列出路径缺失的最小证据集，选中一项后按结构化字段补充，
 * 保存后写入建档证据，并提供「回神论三层页」的入口。
 */
@Composable
internal fun StructuredEvidenceSection(
    direction: String?,
    theory: TheoryRegistry.PathwayTheory,
    subjectEvidence: List<EvidenceItem>,
    collectedCount: Int,
    subjectId: String,
    prefillLabel: String?,
    steadyLabel: String?,
    selectedEvidenceId: String?,
    evidenceDraft: String,
    evidenceAnswers: Map<String, String>,
    onSelectedEvidenceIdChange: (String?) -> Unit,
    onEvidenceDraftChange: (String) -> Unit,
    onEvidenceAnswerChange: (String, String) -> Unit,
    onAnswersReset: () -> Unit,
    onPrefillLabelChange: (String?) -> Unit,
    onSavedEvidenceLabelChange: (String?) -> Unit,
    onOpen: (String) -> Unit,
    toast: (String) -> Unit,
) {
    // 本条线缺失的最小证据集：已登记为可用的不算缺失
    val missing = if (direction == null) emptyList() else theory.requirements.filter { req ->
        subjectEvidence.none { it.id == req.id && it.status == EvidenceStatus.Available }
    }
    // The status chip compares the caller-supplied collectedCount with the number of requirements.
    // It turns Jade once the count reaches or passes the total, for example 4/4 or 5/4, and is
    // Gold below it, for example 3/4. The count is not derived from missing.
    FsSectionCard(
        title = "分项补充 · 写入四类资料",
        trailing = {
            FsStatusChip(
                text = "已采集 $collectedCount/${theory.requirements.size}",
                tone = if (collectedCount >= theory.requirements.size) FsTone.Jade else FsTone.Gold,
            )
        },
    ) {
        Text(
            text = "点一条暂无数据项，按提示回答。保存后写入建档证据（来源=自报、未经专业核实），" +
                "神论三层页与神 / 食 / 境 / 体 四类资料的完整度会立即更新；聊天内容本身不会成为证据。",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.65f),
        )
        // The prefill notice only adds explanatory text. Which item is open still depends solely
        // on selectedEvidenceId, and a successful save clears the label through
        // onPrefillLabelChange.
        if (prefillLabel != null) {
            Text(
                text = "从神论三层页的待补数据进入：已选中「$prefillLabel」，按提示回答后点保存即可。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        when {
            // The null-direction case must be checked first. With no direction, missing is forced
            // empty, so the next branch would otherwise wrongly report that all items are
            // collected.
            direction == null -> Text(
                text = "请先在建档中选择关注方向；选定路径后，这里会列出该路径的最小证据集。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
                modifier = Modifier.padding(top = 4.dp),
            )
            // Reached only with a direction and every requirement already Available for this
            // subject, so no rows and no form are shown.
            missing.isEmpty() -> Text(
                text = "「${theory.name}」的最少资料已齐，可回到神论三层页复核解释与假设。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
                modifier = Modifier.padding(top = 4.dp),
            )
            else -> {
                // At most six missing items are listed. Further ones become visible only after
                // earlier ones are saved as Available and drop out of missing.
                missing.take(6).forEach { req ->
                    val isOpen = selectedEvidenceId == req.id
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp)
                            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                            .background(if (isOpen) FsTheme.colors.brandTint else FsTheme.colors.paper)
                            .border(
                                1.dp,
                                if (isOpen) FsTheme.colors.brand.copy(alpha = 0.35f) else FsTheme.colors.hairline,
                                RoundedCornerShape(FsTheme.shape.chip + 4.dp),
                            )
                            .clickable {
                                // Tapping the open row closes it, and tapping another row switches
                                // to it. Both paths clear the draft and answers, so input typed
                                // for one item never carries over into another.
                                onSelectedEvidenceIdChange(if (isOpen) null else req.id)
                                onEvidenceDraftChange("")
                                onAnswersReset()
                            }
                            .padding(FsTheme.space.md),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The chip label joins the short domain form and the domain name from
                            // SteadyCopy with " · ".
                            FsStatusChip(
                                text = SteadyCopy.domainShort(req.domain) + " · " + SteadyCopy.domainName(req.domain),
                                tone = FsTone.Neutral,
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = req.label,
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                color = FsTheme.colors.ink,
                            )
                        }
                        // Each row shows the requirement hint under its label. The same hint is
                        // repeated in the form header and in the free-text placeholder.
                        Text(text = req.hint, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    }
                }
                val selId = selectedEvidenceId
                // The lookup runs over all requirements rather than the six rows shown. A selected
                // id outside those rows still opens its form, while an id that matches no
                // requirement shows no form.
                val selected = theory.requirements.firstOrNull { it.id == selId }
                if (selected != null) {
                    // 结构化字段优先；没有时取病种字段，仍为空则用开放文本
                    val fields = EvidenceFormSpec.fieldsFor(selected.id)
                        .ifEmpty { EvidenceFormSpec.fieldsForDiseaseRequirement(selected.id, selected.label) }
                    // Lists required fields whose answer is absent or blank. Optional fields never
                    // block saving.
                    val requiredMissing = fields.filter { it.required && evidenceAnswers[it.key].isNullOrBlank() }
                    // With no fields, submission needs non-blank free text, so a draft of only
                    // spaces keeps Save disabled. With fields, every required answer must be
                    // filled; two required fields with one answered still disables Save.
                    val canSubmit = if (fields.isEmpty()) evidenceDraft.isNotBlank() else requiredMissing.isEmpty()
                    Column(modifier = Modifier.padding(top = FsTheme.space.sm), verticalArrangement = Arrangement.Top) {
                        Text(
                            text = "补充「${selected.label}」：${selected.hint}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f),
                        )
                        // An empty field list falls back to a single free-text box bound to
                        // evidenceDraft, and evidenceAnswers is then ignored.
                        if (fields.isEmpty()) {
                            BasicTextField(
                                value = evidenceDraft,
                                onValueChange = onEvidenceDraftChange,
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = TextStyle(color = FsTheme.colors.ink, fontSize = FsTheme.type.body.fontSize),
                                decorationBox = { inner ->
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(top = 4.dp)
                                            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                                            .background(FsTheme.colors.controlBg)
                                            .padding(horizontal = FsTheme.space.md, vertical = 10.dp),
                                        contentAlignment = Alignment.TopStart,
                                    ) {
                                        // The hint placeholder is drawn only while the draft is
                                        // empty. It sits under the inner text field in the same
                                        // Box.
                                        if (evidenceDraft.isEmpty()) Text(
                                            text = selected.hint,
                                            style = FsTheme.type.captionXs,
                                            color = FsTheme.colors.inkA(0.45f),
                                        )
                                        inner()
                                    }
                                },
                            )
                        } else {
                            // Each field reads its answer by key, and a missing key shows as an
                            // empty string. Edits are routed back through onEvidenceAnswerChange
                            // under the same key.
                            fields.forEach { field ->
                                EvidenceFieldInput(
                                    field = field,
                                    value = evidenceAnswers[field.key].orEmpty(),
                                    onValueChange = { onEvidenceAnswerChange(field.key, it) },
                                )
                            }
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = FsTheme.space.sm),
                            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Cancel clears the same three pieces of state as tapping the open
                            // row, but leaves prefillLabel and the saved label untouched.
                            FsButtonGhost(
                                label = "取消",
                                onClick = {
                                    onSelectedEvidenceIdChange(null)
                                    onEvidenceDraftChange("")
                                    onAnswersReset()
                                },
                                modifier = Modifier.weight(1f),
                            )
                            // The button is enabled only when canSubmit holds. That value is
                            // recomputed on each composition from the current answers.
                            FsButtonPrimary(
                                label = "保存为证据",
                                enabled = canSubmit,
                                onClick = {
                                    val payload = if (fields.isEmpty()) {
                                        // Free text is trimmed before submission, so surrounding
                                        // whitespace is never stored.
                                        evidenceDraft.trim()
                                    } else {
                                        // Each non-blank answer becomes "label value+unit", and
                                        // blank optional answers are dropped. For example, label
                                        // L, value 60 and unit U give "L 60U", and two such parts
                                        // are joined with "；". The resulting string is passed with
                                        // subjectId, direction and the requirement id to
                                        // submitStructuredEvidence.
                                        fields.mapNotNull { f ->
                                            evidenceAnswers[f.key]?.takeIf { it.isNotBlank() }?.let { v ->
                                                "${f.label} $v${f.unit.orEmpty()}"
                                            }
                                        }.joinToString("；")
                                    }
                                    val ok = JourneyStore.submitStructuredEvidence(
                                        subjectId,
                                        direction,
                                        selected.id,
                                        payload,
                                    )
                                    if (ok) {
                                        // On success, the saved label and prefill are updated and
                                        // the toast is shown first. The draft, answers and
                                        // selection are cleared afterwards, which closes the form
                                        // on the next composition.
                                        onSavedEvidenceLabelChange(selected.label)
                                        onPrefillLabelChange(null)
                                        toast("已写入「${selected.label}」（自报 · 未经专业核实）")
                                        onEvidenceDraftChange("")
                                        onAnswersReset()
                                        onSelectedEvidenceIdChange(null)
                                    } else {
                                        // On failure nothing is cleared, so the user can correct
                                        // the input and retry. The toast names empty content and
                                        // evidence already confirmed by device or report as
                                        // reasons.
                                        toast("保存失败：请填写内容；若该证据已由设备/报告确认，不能覆盖")
                                    }
                                },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
        Text(
            text = "只写入路径最小集内登记过的证据项；不写入聊天原文，不生成诊断，不覆盖设备/报告/专业确认的证据。",
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp),
        )
        // The return button appears only when steadyLabel is non-null and navigates by passing the
        // route "app/steady/layers" to onOpen.
        if (steadyLabel != null) {
            FsButtonGhost(
                label = "回神论三层页查看「$steadyLabel」与资料完整度",
                onClick = { onOpen("app/steady/layers") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
            )
        }
    }
}

/** 分项补充的单个结构化字段输入控件，按字段类型渲染。 */
@Composable
private fun EvidenceFieldInput(
    field: EvidenceField,
    value: String,
    onValueChange: (String) -> Unit,
) {
    Column(modifier = Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.Top) {
        // Optional fields get a suffix, and required fields carry no marker.
        Text(
            text = field.label + if (field.required) "" else "（可选）",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.65f),
        )
        when (field.type) {
            // A single choice is stored as the option text itself. Tapping the chosen option again
            // stores "", which a required field then counts as missing.
            EvidenceFieldType.Choice -> FlowRow(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Every chip passes selected = true, so the highlight comes only from the tone:
                // Jade for the current value and Neutral for the rest.
                field.options.forEach { opt ->
                    FsChip(
                        text = opt,
                        tone = if (value == opt) FsTone.Jade else FsTone.Neutral,
                        selected = true,
                        onClick = { onValueChange(if (value == opt) "" else opt) },
                    )
                }
            }
            EvidenceFieldType.MultiChoice -> {
                // A multiple choice is stored as one string joined by "、". For example, "A、B"
                // parses to {A, B}, and tapping A then emits "B". toSet keeps first-seen order, so
                // a newly added option goes to the end.
                val picked = value.split("、").filter { it.isNotBlank() }.toSet()
                FlowRow(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    field.options.forEach { opt ->
                        FsChip(
                            text = opt,
                            tone = if (opt in picked) FsTone.Jade else FsTone.Neutral,
                            selected = true,
                            onClick = {
                                val next = if (opt in picked) picked - opt else picked + opt
                                onValueChange(next.joinToString("、"))
                            },
                        )
                    }
                }
            }
            EvidenceFieldType.Number -> Row(
                modifier = Modifier.padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The filter keeps only digits and dots, then cuts the input to six characters.
                // For example, "12.5kg" becomes "12.5" and "1234567" becomes "123456".
                FsField(
                    value = value,
                    onValueChange = { v -> onValueChange(v.filter { it.isDigit() || it == '.' }.take(6)) },
                    label = field.numberHint ?: "填写数值",
                    modifier = Modifier.weight(1f),
                    keyboardType = KeyboardType.Number,
                )
                // The unit is only displayed here. It is appended to the value when the payload is
                // built on save.
                field.unit?.let {
                    Text(
                        text = it,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.padding(start = 8.dp),
                    )
                }
            }
            // Note fields pass input through unfiltered and use a fixed label instead of
            // numberHint.
            EvidenceFieldType.Note -> FsField(
                value = value,
                onValueChange = onValueChange,
                label = "补充个体情况",
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
