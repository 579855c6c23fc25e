package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod

object SteadyPrescriptionRegistry {

    /**
     * Fallback returned by forPathway when no prescription matches the condition id.
     */
    private val sleepPrescription: SteadyPrescription
    val prescriptions: List<SteadyPrescription>
    val acupunctureTemplates: List<RxItem>
    val sharedGroups: List<SharedRxGroup>
    val outcomeMetrics: List<RxOutcomeMetric>
    val aiBoundary: AiRxBoundary

    enum class AcupointSide(val label: String) {
        Bilateral("双侧"),
        Left("左侧"),
        Right("右侧"),
        Single("单侧"),
    }

    enum class AcupuncturePointRole(val label: String) {
        Main("主穴"),
        Auxiliary("辅穴"),
        Pairing("配穴"),
        Bridging("搭桥穴"),
    }

    interface RxDose {
        fun rows(): List<Pair<String, String>>

        fun summary(): String
    }

    enum class RxItemStatus(val label: String) {
        Active("生效中"),
        Waiting("等待"),
        Paused("已暂停"),
        Blocked("受阻"),
    }

    enum class RxModality(val label: String) {
        Exercise("运动"),
        Diet("饮食"),
        Mind("情志"),
        Acupoint("自我穴位"),
        Acupuncture("针灸"),
        Monitoring("监测"),
        Environment("环境作息"),
        Medical("医疗"),
    }

    enum class RxSource {
        ApprovedLibrary,
        ClinicalSigned,
    }

    enum class RxStage(val label: String) {
        Prep("资料准备"),
        Baseline("基线观察"),
        Start("启动执行"),
        Adjust("调整观察"),
        Maintain("维持跟踪"),
        Complete("阶段完成"),
    }

    enum class RxStatus(val label: String) {
        Draft("草稿"),
        PendingProfessional("待专业确认"),
        Active("生效中"),
        Paused("已暂停"),
        Superseded("已被替换"),
        Completed("已完成"),
        Expired("已过期"),
    }

    private fun p(
        role: AcupuncturePointRole,
        name: String,
        code: String,
        side: AcupointSide,
        technique: String,
        depthMm: Int,
        retentionMin: Int,
        deqi: String,
        note: String,
    ): AcupuncturePoint = AcupuncturePoint(role, name, code, side, technique, depthMm, retentionMin, deqi, note)

    /**
     * When only domain is given, domains defaults to that single domain. Every item carries the
     * review note unless one is passed.
     */
    private fun item(
        id: String,
        modality: RxModality,
        title: String,
        layer: Layer,
        domain: Domain,
        domains: List<Domain> = listOf(domain),
        primary: WuMethod,
        supporting: List<WuMethod> = emptyList(),
        stage: RxStage,
        dose: RxDose,
        timing: String,
        frequency: String,
        courseWeeks: Int? = null,
        progression: String = "",
        evidenceRefs: List<String> = emptyList(),
        gapKind: GapKind = GapKind.BehaviorGap,
        mappingRuleId: String = "",
        responsibleRole: String = "",
        completionEvidence: List<String> = emptyList(),
        stopConditions: List<String> = emptyList(),
        contraindications: List<String> = emptyList(),
        source: RxSource = RxSource.ApprovedLibrary,
        status: RxItemStatus = RxItemStatus.Active,
        framework: String = "",
        processMetrics: List<String> = emptyList(),
        outcomeObservations: List<String> = emptyList(),
        sharedGroupId: String? = null,
        signatureStatus: RxStatus? = null,
        reviewNote: String = "参考模板 · 须专业审核",
        note: String? = null,
    ): RxItem = RxItem(
        id, modality, title, layer, domain, domains, primary, supporting, stage, dose, timing,
        frequency, courseWeeks, progression, evidenceRefs, gapKind, mappingRuleId, responsibleRole,
        completionEvidence, stopConditions, contraindications, source, status,
        framework = framework,
        reviewNote = reviewNote,
        processMetrics = processMetrics,
        outcomeObservations = outcomeObservations,
        sharedGroupId = sharedGroupId,
        signatureStatus = signatureStatus,
        note = note,
    )

    /**
     * Placeholder group with no items, used where no medical or drug content has been set up.
     */
    private fun emptyMedicalGroup(id: String, note: String): RxGroup = RxGroup(
        id, RxModality.Medical, "医疗 · 药物/饮片（未建立）", null,
        layer = Layer.Cangshen,
        domains = listOf(Domain.B),
        framework = "神论三层：医疗内容不进入总神/轴神推理；四位一体：仅引用已确认医疗资料；五法协同：药物处方不归五法；稳态重建：转专业评估。",
        items = emptyList(),
        placeholder = true,
        note = note,
    )

    // Matches the given condition id against each prescription's pathway id.
    fun byConditionId(conditionId: String?): SteadyPrescription? =
        prescriptions.firstOrNull { it.pathwayId == conditionId }

    /**
     * Null and unrecognised keys fall back to cond-501, the sleep condition, matching the fallback
     * in forPathway.
     */
    fun conditionIdOf(pathwayKey: String?): String = when (pathwayKey) {
        "hypertension" -> "cond-504"
        "sleep" -> "cond-501"
        "glucose" -> "cond-502"
        "uric_acid" -> "cond-503"
        else -> "cond-501"
    }

    /**
     * Keep this list in step with the keys in conditionIdOf. A key missing there would silently
     * resolve to the sleep condition.
     */
    fun supports(pathwayKey: String?): Boolean =
        pathwayKey == "sleep" || pathwayKey == "glucose" || pathwayKey == "uric_acid" || pathwayKey == "hypertension"

    // Unknown pathways fall back to the sleep prescription.
    fun forPathway(pathwayKey: String?): SteadyPrescription =
        byConditionId(conditionIdOf(pathwayKey)) ?: sleepPrescription

    /**
     * Returns the first match in prescription order, so item ids are expected to be unique across
     * prescriptions. A null id returns null without searching.
     */
    fun itemById(id: String?): RxItem? {
        if (id == null) return null
        for (prescription in prescriptions) {
            val found = prescription.item(id)
            if (found != null) return found
        }
        return null
    }

    fun groupOf(prescription: SteadyPrescription, modality: RxModality) = prescription.groupOf(modality)

    // Groups that need professional handling: acupuncture and medical.
    fun medicalGroups(prescription: SteadyPrescription): List<RxGroup> =
        prescription.groups.filter { it.modality == RxModality.Acupuncture || it.modality == RxModality.Medical }

    /**
     * Condition ids outside the four mapped ones look up a null item id.
     */
    fun acupunctureTemplateFor(conditionId: String): RxItem? =
        acupunctureTemplates.firstOrNull { rxItemIdForCondition(conditionId) == it.id }

    private fun rxItemIdForCondition(conditionId: String): String? = when (conditionId) {
        "cond-501" -> "rxi-slp-acup-01"
        "cond-502" -> "rxi-glu-acup-01"
        "cond-503" -> "rxi-ua-acup-01"
        "cond-504" -> "rxi-bp-acup-01"
        else -> null
    }

    // Maps a task title to its prescription item id by keywords in the title.
    fun itemIdForTaskTitle(pathwayKey: String?, title: String): String? {
        // Null or unknown pathway keys resolve to cond-501, the sleep condition, so sleep task
        // titles still map when no key is given.
        val conditionId = conditionIdOf(pathwayKey)
        // Branches are tried in order and the first match wins. Apart from the cond-504 breathing
        // check, the keywords ignore the pathway, so a title containing "盐摄入" maps to
        // rxi-bp-diet-01 even under the sleep pathway.
        return when {
            // This must stay ahead of "放松呼吸". Otherwise a hypertension breathing task titled with
            // that phrase would map to the sleep item rxi-slp-mind-01.
            conditionId == "cond-504" && "呼吸" in title -> "rxi-bp-mind-01"
            "空腹血糖" in title || "低血糖" in title -> "rxi-glu-mon-01"
            "餐后 30 分钟步行" in title -> "rxi-glu-ex-01"
            "碳水份量" in title -> "rxi-glu-diet-01"
            "23:30 前入睡" in title -> "rxi-glu-mind-03"
            "分次饮水" in title -> "rxi-ua-env-01"
            "低嘌呤饮食" in title || "不饮酒" in title -> "rxi-ua-diet-01"
            "关节症状" in title || "尿酸检查" in title -> "rxi-ua-mon-01"
            "浓茶" in title -> "rxi-slp-diet-01"
            "调暗卧室灯光" in title -> "rxi-slp-env-01"
            "营养支持包" in title -> "rxi-slp-diet-03"
            "23:00 前上床" in title -> "rxi-slp-mind-02"
            "精力自评" in title -> "rxi-slp-mon-01"
            "放松呼吸" in title -> "rxi-slp-mind-01"
            "静息血压" in title || "头晕" in title -> "rxi-bp-mon-01"
            "盐摄入" in title -> "rxi-bp-diet-01"
            conditionId == "cond-504" && "呼吸" in title -> "rxi-bp-mind-01"
            else -> null
        }
    }
}
