/*
 * Renders a stateless safety-incident report form: each field value comes in as a parameter and
 * each edit goes back out through its paired callback, so the caller holds all state, including
 * whether submitting is allowed and the resulting submission id. The scope value "drug" or
 * "clinic" steers most of the layout: it picks the event-type list, shows either the prescription
 * picker or the clinic picker, and changes the description placeholder, the button label and the
 * post-submit notice. Every single-choice field and the multi-choice impact set is drawn with
 * SelectChip, and the description uses MultiLineField. Once the caller sets submissionId to a
 * non-null value, a confirmation panel appears under the button.
 */
package com.vellenex.app.ui.clinical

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsFieldLabel
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.data.mock.RxSource
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * Parameters come in value and callback pairs, and the form never changes a value itself. The
 * button is enabled only through canSubmit, so whether a blank description or a missing type
 * blocks submission is decided by the caller.
 */
@Composable
fun ClinicalSafetyReportFormSection(
    scope: String,
    onScopeChange: (String) -> Unit,
    type: String,
    onTypeChange: (String) -> Unit,
    severity: String,
    onSeverityChange: (String) -> Unit,
    clinicId: String,
    onClinicIdChange: (String) -> Unit,
    occurredAt: String,
    onOccurredAtChange: (String) -> Unit,
    rxId: String,
    onRxIdChange: (String) -> Unit,
    currentState: String,
    onCurrentStateChange: (String) -> Unit,
    impacts: Set<String>,
    onImpactsChange: (Set<String>) -> Unit,
    desc: String,
    onDescChange: (String) -> Unit,
    submissionId: String?,
    isSubmitting: Boolean,
    canSubmit: Boolean,
    subjectId: String,
    prescriptions: List<Prescription>,
    onSubmit: () -> Unit,
) {
    FsSectionCard("安全事件报告") {
        // 提交类型（医疗安全 vs 商业售后分离）
        FsFieldLabel(text = "提交类型（医疗安全与商业售后分离）")
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Choosing a scope also resets the type to the first entry of that scope's list, so
            // the selected type is always one of the chips shown below. Without this, a drug type
            // could stay selected while clinic types are shown, and no type chip would be
            // highlighted. Tapping the scope that is already selected resets the type as well.
            SelectChip(
                label = "用药不适 · DrugSafetyCase",
                selected = scope == "drug",
                onClick = { onScopeChange("drug"); onTypeChange(REPORT_TYPES.first()) },
            )
            SelectChip(
                label = "诊所治疗不良事件 · ClinicAdverseEvent",
                selected = scope == "clinic",
                onClick = { onScopeChange("clinic"); onTypeChange(CLINIC_EVENT_TYPES.first()) },
            )
        }

        FsFieldLabel(text = "事件类型")
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chosen again on every recomposition. Types are matched by plain string equality, so
            // a type value outside the current list leaves every chip unhighlighted.
            val typeOptions = if (scope == "clinic") CLINIC_EVENT_TYPES else REPORT_TYPES
            typeOptions.forEach { t ->
                SelectChip(
                    label = t,
                    selected = type == t,
                    onClick = { onTypeChange(t) },
                )
            }
        }

        Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
            FsFieldLabel(text = "发生时间")
            // The time is free text and is not parsed or checked here; the placeholder only
            // suggests a format.
            FsField(
                value = occurredAt,
                onValueChange = onOccurredAtChange,
                placeholder = "如 2026-10-12 21:30",
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // Only one of the two linking pickers is shown. The hidden one is not cleared when the
        // scope changes, so clinicId or rxId keeps whatever value the caller last stored.
        if (scope == "clinic") {
            // ─── 诊所治疗不良事件：关联诊所 ───
            Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
                FsFieldLabel(text = "关联诊所")
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // An empty clinicId means no clinic is chosen, and this chip is highlighted
                    // only in that case.
                    SelectChip(
                        label = "不指定诊所",
                        selected = clinicId.isEmpty(),
                        onClick = { onClinicIdChange("") },
                    )
                    // Chips are matched on clinic.id but labelled with clinic.name, so two clinics
                    // with the same name still select separately.
                    TcmCatalog.clinics.forEach { clinic ->
                        SelectChip(
                            label = clinic.name,
                            selected = clinicId == clinic.id,
                            onClick = { onClinicIdChange(clinic.id) },
                        )
                    }
                }
                Text(
                    text = "晕针、烫伤、血肿、感染、气胸等应立即停止治疗并按机构急救流程处理；与普通售后分离，不以退款代替调查。",
                    modifier = Modifier.padding(top = 4.dp),
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                )
            }
        } else {
            // ─── 用药不适：关联处方 ───
            Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
                FsFieldLabel(text = "关联处方（可选）")
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // An empty rxId means no prescription is linked, and this chip is highlighted
                    // only in that case.
                    SelectChip(
                        label = "不关联处方",
                        selected = rxId.isEmpty(),
                        onClick = { onRxIdChange("") },
                    )
                    // Only prescriptions whose patientId equals subjectId are offered. If rxId
                    // points to another patient's prescription, no chip is highlighted, not even
                    // the no-prescription chip, because rxId is not empty.
                    val subjectRx = prescriptions.filter { it.patientId == subjectId }
                    // Each label is the id followed by a source marker. ExternalPaper gets one
                    // marker, and every other source gets the in-house marker.
                    subjectRx.forEach { rx ->
                        SelectChip(
                            label = "${rx.id}（${if (rx.source == RxSource.ExternalPaper) "外部影印" else "本机构"}）",
                            selected = rxId == rx.id,
                            onClick = { onRxIdChange(rx.id) },
                        )
                    }
                }
            }
        }

        // 严重程度
        Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
            FsFieldLabel(text = "严重程度（影响处理优先级）")
            // A Row rather than a FlowRow: the three severity chips sit on a single line and never
            // wrap.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The stored value is the English key, such as "severe", while the chip shows the
                // Chinese label, so onSeverityChange receives the key.
                val severityOptions = listOf("severe" to "严重", "moderate" to "中等", "mild" to "轻微")
                severityOptions.forEach { (v, lab) ->
                    SelectChip(
                        label = lab,
                        selected = severity == v,
                        onClick = { onSeverityChange(v) },
                    )
                }
            }
        }

        // 当前状态
        Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
            FsFieldLabel(text = "当前状态")
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CURRENT_STATES.forEach { st ->
                    SelectChip(
                        label = st,
                        selected = currentState == st,
                        onClick = { onCurrentStateChange(st) },
                    )
                }
            }
            Text(
                text = "如已就医，请同时保留就诊记录；紧急情况请直接拨打 120。",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }

        // 影响范围（多选）
        Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
            FsFieldLabel(text = "对生活的影响（可多选）")
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                IMPACT_AREAS.forEach { area ->
                    val checked = impacts.contains(area)
                    // The click builds a new set instead of changing the old one. For example,
                    // with impacts {A}, tapping B sends {A, B}, and tapping A then sends {B}. Set
                    // semantics keep an area from being added twice.
                    SelectChip(
                        label = area,
                        selected = checked,
                        onClick = {
                            onImpactsChange(
                                if (checked) impacts - area else impacts + area,
                            )
                        },
                    )
                }
            }
        }

        // 情况描述
        Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
            FsFieldLabel(text = "情况描述")
            // The placeholder follows the scope, and the text typed so far is kept when the scope
            // changes.
            MultiLineField(
                value = desc,
                onValueChange = onDescChange,
                placeholder = if (scope == "clinic") {
                    "请描述：做了什么治疗、何时出现晕针/烫伤/血肿/感染等、机构现场如何处理、当前状态…"
                } else {
                    "请描述：用了什么药、何时出现什么不适、当前状态…"
                },
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // Label priority is isSubmitting first, then scope. The button does not disable itself
        // while submitting; that happens only if the caller also turns canSubmit to false.
        FsButtonPrimary(
            text = if (isSubmitting) {
                "提交中…"
            } else if (scope == "clinic") {
                "提交诊所治疗不良事件"
            } else {
                "提交安全报告"
            },
            onClick = onSubmit,
            enabled = canSubmit,
            modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.xs),
        )
        // The hint depends only on desc being empty or whitespace. It does not depend on
        // canSubmit, so it can appear even while the button is enabled.
        if (desc.isBlank()) {
            Text(
                text = "请先填写情况描述",
                modifier = Modifier.fillMaxWidth(),
                color = FsTheme.colors.inkA(0.45f),
                textAlign = TextAlign.Center,
                style = FsTheme.type.captionXs,
            )
        }

        // 提交结果
        if (submissionId != null) {
            // Shown whenever submissionId is non-null, even while isSubmitting is true. The
            // wording reads the current scope, so switching the scope after a submission also
            // switches this notice.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.brandSoft)
                    .border(
                        width = 1.dp,
                        color = FsTheme.colors.brand.copy(alpha = 0.3f),
                        shape = RoundedCornerShape(FsTheme.shape.card),
                    )
                    .padding(FsTheme.space.md),
                contentAlignment = Alignment.TopStart,
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null contentDescription marks the icon as decorative for
                        // accessibility; the text beside it carries the meaning.
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = FsTheme.colors.brand,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "已生成专业安全处理单",
                            color = FsTheme.colors.brand,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                    Text(
                        text = if (scope == "clinic") {
                            "提交编号：$submissionId。由机构先按急救流程处置并完成医疗安全循环；与普通售后工单分离，不以退款代替调查。"
                        } else {
                            "提交编号：$submissionId。将由药品服务专业人员跟进处理，处理进展以专业队列为准；如属紧急情况请拨打 120。"
                        },
                        modifier = Modifier.padding(top = 4.dp),
                        color = FsTheme.colors.inkA(0.8f),
                        style = FsTheme.type.captionXs,
                    )
                    // A nested notice box inside the confirmation panel, styled with the gold
                    // palette and chip corners so it stands apart from the brand-coloured panel
                    // around it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                            .background(FsTheme.colors.goldSoft.copy(alpha = 0.8f))
                            .border(
                                width = 1.dp,
                                color = FsTheme.colors.gold.copy(alpha = 0.3f),
                                shape = RoundedCornerShape(FsTheme.shape.chip),
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = "按规则：处理期间不继续该处方的相关销售推荐；恢复须有解决事实、权限、有效规则与受影响动作复核。",
                            color = FsTheme.colors.goldDeep,
                            style = FsTheme.type.captionXs,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A pill-shaped toggle whose selected flag sets the background, border and text colour together.
 * The modifier order matters. Clip comes before clickable, so the touch ripple stays inside the
 * rounded shape. Padding comes after clickable, so the whole padded chip responds to touch. The
 * chip holds no state of its own, and a tap only calls onClick.
 */
@Composable
private fun SelectChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(if (selected) FsTheme.colors.brand else FsTheme.colors.card)
            .border(
                width = 1.dp,
                color = if (selected) FsTheme.colors.brand else FsTheme.colors.inkA(0.10f),
                shape = RoundedCornerShape(FsTheme.shape.chip),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            color = if (selected) FsTheme.colors.onBrandText else FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        )
    }
}

/**
 * A multi-line text field built on BasicTextField, with a custom decorationBox that draws the card
 * frame, a minimum height of 88dp and the placeholder. The caller's modifier is extended with
 * fillMaxWidth, so the field always fills the available width.
 */
@Composable
private fun MultiLineField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    val textStyle = FsTheme.type.body.copy(color = FsTheme.colors.ink)
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = textStyle,
        cursorBrush = SolidColor(FsTheme.colors.brand),
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 88.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.inkA(0.10f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The placeholder hides as soon as value is non-empty, so a lone space hides it.
                // The form's blank-description hint uses isBlank, so it still shows in that case.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.body,
                    )
                }
                // The inner text field must be called inside the decorationBox, or no text would
                // show and no input would be taken. It is drawn after the placeholder, at the same
                // top-start position, so the cursor and text sit over the placeholder.
                inner()
            }
        },
    )
}
