/*
 * Decides whether a prescription item may be executed and returns the verdict with a reason;
 * evaluateTask first looks the item up by id in SteadyPrescriptionRegistry.
 */
package com.vellenex.app.domain.theory

/**
 * 处方执行门：按条目的证据引用、映射规则与标注判定是否可执行。
 */
object PrescriptionGate {

    data class Verdict(val executable: Boolean, val reason: String)

    fun evaluate(item: SteadyPrescriptionRegistry.RxItem?): Verdict = when {
        item == null -> Verdict(false, "未建立：无批准处方条目映射")
        item.evidenceRefs.isEmpty() -> Verdict(false, "资料不足：缺少 evidenceRefs，不展示可执行剂量")
        item.mappingRuleId.isBlank() -> Verdict(false, "未建立：缺少 mappingRuleId，无已批准映射不生成动作")
        /**
         * This check comes before notEstablished, so a ClinicalSigned item with a null
         * primaryMethod is executable even when it is flagged notEstablished.
         */
        item.primaryMethod == null && item.source == SteadyPrescriptionRegistry.RxSource.ClinicalSigned ->
            Verdict(true, "医疗签署条目 · 不归五法")
        item.notEstablished -> Verdict(false, "未建立：条目标注 notEstablished")
        else -> Verdict(true, "可执行 · 已引用证据与映射规则")
    }

    fun evaluateTask(rxItemId: String?): Verdict {
        // A null id skips the lookup and gets the not-established verdict for a null item.
        val item = rxItemId?.let { SteadyPrescriptionRegistry.itemById(it) }
        return evaluate(item)
    }
}
