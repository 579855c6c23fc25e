/*
 * Builds display text and traceability checks from optional source references on a record. line
 * shows every non-blank reference. isTraceable and missing look only at the encounter and
 * prescription ids. So a Ref with only a medication or review value gets a "同源" line but is still
 * not traceable.
 */
package com.vellenex.app.domain.clinical

/**
 * 医疗记录来源与可追溯性。
 *
 * 把"记录该显示哪些来源版本、是否可追溯"作成**纯规则**，
 * 不在 Composable 里拼字符串。
 */
object RecordSource {
    /** 一条记录可能携带的来源版本引用；缺项表示不追溯回该来源。 */
    data class Ref(
        val encounterId: String? = null,
        val prescriptionId: String? = null,
        val medicationRef: String? = null,
        val reviewVersion: String? = null,
    )

    /**
     * 一行来源摘要。
     * 全空时返回 "暂无已签署医疗记录"——绝不把"无来源"说成某次具体病历。
     */
    fun line(ref: Ref): String {
        val parts = buildList {
            // Blank strings count the same as null and are skipped. For example,
            // Ref(encounterId="E1", reviewVersion="R2") gives "同源：病历 E1 · 复盘 R2".
            ref.encounterId?.takeIf { it.isNotBlank() }?.let { add("病历 $it") }
            ref.prescriptionId?.takeIf { it.isNotBlank() }?.let { add("处方 $it") }
            ref.medicationRef?.takeIf { it.isNotBlank() }?.let { add("用药 $it") }
            ref.reviewVersion?.takeIf { it.isNotBlank() }?.let { add("复盘 $it") }
        }
        return if (parts.isEmpty()) "暂无已签署医疗记录" else parts.joinToString(" · ").let { "同源：$it" }
    }

    /** 医疗相关上下文是否完整追溯（有病历 + 处方）。 */
    fun isTraceable(ref: Ref): Boolean =
        !ref.encounterId.isNullOrBlank() && !ref.prescriptionId.isNullOrBlank()

    /** 缺项列表：驱动"补充/待核对"提示。 */
    fun missing(ref: Ref): List<String> = buildList {
        // This checks the same two fields as isTraceable. The list is empty exactly when
        // isTraceable returns true.
        if (ref.encounterId.isNullOrBlank()) add("病历")
        if (ref.prescriptionId.isNullOrBlank()) add("处方")
    }
}
