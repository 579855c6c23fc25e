package com.vellenex.app.domain.theory

/**
 * SteadyPrescriptionRegistry — structured plan source holding the steady-state prescription
 * templates, acupuncture/moxibustion reference templates, shared extension groups and
 * outcome metrics.
 *
 * All content carries a review note and goes through professional review.
 * Electroacupuncture is labeled "仅医师批准时使用".
 */
object SteadyPrescriptionRegistry {

    // ─── Review gate ──────────────────────────────────────────────────────────
    const val REVIEW_NOTE =
        "参考模板 · 须专业审核"

    /**
     * Acupuncture templates add physician sign-off before execution on top of the general review
     * note.
     */
    const val ACU_REVIEW_NOTE =
        "参考模板 · 须专业审核 · 医师签署后执行"

    const val ORG =
        "合作医疗机构（互联网诊疗资质以实际接入为准）"

    // ─── Acupuncture safety floor ─────────────────────────────────────────────
    private const val ACU_NEEDLE =
        "一次性无菌毫针；头面 0.25×25mm、四肢 0.30×40mm（最终规格由医师选择）。"

    private const val ACU_STERILIZATION =
        "穴位局部 75% 乙醇消毒；一次性针具使用后入锐器盒，按机构规范处置。"

    /**
     * Electroacupuncture needs physician approval, is barred for pacemaker wearers, and requires
     * frequency, waveform, current and duration on record.
     */
    private const val ACU_ELECTRO =
        "仅医师批准时使用；安装心脏起搏器者禁用；频率、波型、电流与时长须记录在案。"

    /**
     * User-side reports of discomfort go only to the safety report and never into ordinary
     * after-sales; practitioners stop and follow the institution's first-aid flow.
     */
    private const val ACU_ADVERSE_EVENT =
        "晕针、滞针、血肿、感染、气胸（胸部穴位）等：立即停止操作，按机构急救流程处理，并在用药安全上报；用户端只可上报不适，不进入普通售后。"

    private val ACU_CONTRAINDICATIONS: List<String>

    // ─── Steady-state prescriptions ───────────────────────────────────────────
    private val glucosePrescription: SteadyPrescription
    private val sleepPrescription: SteadyPrescription
    private val bpPrescription: SteadyPrescription
    private val uricAcidPrescription: SteadyPrescription

    val prescriptions: List<SteadyPrescription>

    // ─── Acupuncture/moxibustion reference templates ──────────────────────────
    val acupunctureTemplates: List<RxItem>

    // ─── Shared extension groups ──────────────────────────────────────────────
    val sharedGroups: List<SharedRxGroup>

    // ─── Outcome metrics ──────────────────────────────────────────────────────
    val outcomeMetrics: List<RxOutcomeMetric>

    // ─── AI path usage boundary ───────────────────────────────────────────────
    val aiBoundary: AiRxBoundary

}
