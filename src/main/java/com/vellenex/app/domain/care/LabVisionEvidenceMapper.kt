/*
 * Merges user-confirmed lab readings into one subject's domain B evidence. Each input with a
 * non-blank name either overwrites the entry that matches on subject, domain B and label, or is
 * appended as a new entry. The working list is reassigned on each pass, so a later input with the
 * same label updates the entry an earlier input created. Existing entries keep their order.
 */
package com.vellenex.app.domain.care

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus

/**
 * 视觉识别的化验候选 → B 域 EvidenceItem 合并：同名条目就地更新，否则追加。
 */
object LabVisionEvidenceMapper {
    /**
     * The name is trimmed to form the label, and value plus unit form the display text.
     */
    data class Input(
        val name: String,
        val value: String?,
        val unit: String? = null,
        val specimenDate: String? = null,
        val needsReview: Boolean = false,
    )

    fun toEvidence(
        subjectId: String,
        items: List<Input>,
        stamp: String,
        requestId: String = "",
        existing: List<EvidenceItem> = emptyList(),
    ): List<EvidenceItem> {
        /**
         * A blank subject or an empty input list returns existing unchanged.
         */
        if (subjectId.isBlank() || items.isEmpty()) return existing
        var next = existing
        items.forEach { it ->
            val label = it.name.trim().takeIf { n -> n.isNotBlank() } ?: return@forEach
            // For example, value " 5.6 " with unit "mmol/L" gives "5.6 mmol/L". A null or blank
            // value gives "—", and a blank unit is left out.
            val disp = buildString {
                append(it.value?.trim().orEmpty().ifBlank { "—" })
                it.unit?.trim()?.takeIf { u -> u.isNotBlank() }?.let { u -> append(" ").append(u) }
            }
            val prev = next.find { e ->
                e.subjectId == subjectId &&
                    e.domain == Domain.B &&
                    e.label == label
            }
            // A new id combines the subject, the current list size and the label hash. A matched
            // entry keeps its own id, and copy overwrites its value, status, source, confidence
            // and timestamp.
            val updated = (prev ?: EvidenceItem(
                id = "ev-lab-$subjectId-${next.size}-${label.hashCode()}",
                subjectId = subjectId,
                domain = Domain.B,
                label = label,
                status = EvidenceStatus.Unknown,
                source = EvidenceSource.Report,
                confidence = EvidenceConfidence.Confirmed,
                updatedAt = stamp,
            )).copy(
                value = disp,
                unit = it.unit,
                status = EvidenceStatus.Available,
                source = EvidenceSource.Report,
                confidence = EvidenceConfidence.Confirmed,
                updatedAt = stamp,
                note = buildString {
                    append("Kimi 视觉候选经用户确认入库；非设备实测、非医院 HIS 原件")
                    if (requestId.isNotBlank()) append(" · req=").append(requestId)
                    if (it.needsReview) append(" · 低置信已标复核")
                },
                eventTime = it.specimenDate,
                confirmedBy = "用户本人（单据识别确认）",
                evidenceVersion = "lab-vision-v1",
            )
            // A new entry is appended. An update replaces the entry in place by id, keeping its
            // position.
            next = if (prev == null) next + updated else next.map { e -> if (e.id == updated.id) updated else e }
        }
        return next
    }
}
