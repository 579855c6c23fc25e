package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod

object SteadyPrescriptionRegistry {
    /**
     * Labels are display text; the enum names stay the stable keys.
     */
    enum class RxModality(val label: String) {
        Exercise("运动"), Diet("饮食"), Mind("情志"), Acupoint("自我穴位"),
        Acupuncture("针灸"), Monitoring("监测"), Environment("环境作息"), Medical("医疗")
    }

    enum class RxStage(val label: String) {
        Prep("资料准备"), Baseline("基线观察"), Start("启动执行"),
        Adjust("调整观察"), Maintain("维持跟踪"), Complete("阶段完成")
    }

    enum class RxSource { ApprovedLibrary, ClinicalSigned }

    enum class RxStatus(val label: String) {
        Draft("草稿"), PendingProfessional("待专业确认"), Active("生效中"),
        Paused("已暂停"), Superseded("已被替换"), Completed("已完成"), Expired("已过期")
    }

    enum class RxItemStatus(val label: String) { Active("生效中"), Waiting("等待"), Paused("已暂停"), Blocked("受阻") }

    /**
     * Each dose type supplies both a one-line summary and label/value pairs for row display.
     */
    interface RxDose {
        fun summary(): String
        fun rows(): List<Pair<String, String>>
    }

    data class RxItem(
        val id: String,
        val modality: RxModality,
        val title: String,
        val layer: Layer,
        val domain: Domain,
        val domains: List<Domain>,
        val primaryMethod: WuMethod?,
        val supportingMethods: List<WuMethod>,
        val stage: RxStage,
        val dose: RxDose,
        val timing: String,
        val frequency: String,
        val courseWeeks: Int?,
        val progression: String,
        val evidenceRefs: List<String>,
        val gapKind: GapKind,
        val mappingRuleId: String,
        val responsibleRole: String,
        val completionEvidence: List<String>,
        val stopConditions: List<String>,
        val contraindications: List<String>,
        val source: RxSource,
        val status: RxItemStatus,
        val version: String,
        val framework: String,
        val reviewNote: String,
        val processMetrics: List<String>,
        val outcomeObservations: List<String>,
        val sharedGroupId: String?,
        val signatureStatus: RxStatus?,
        val notEstablished: Boolean,
        val note: String?
    ) {
        /**
         * A null primaryMethod always falls back to the fixed medical label, even for items that
         * the medical check below treats as non-medical.
         */
        val methodLabel: String get() = primaryMethod?.displayName ?: "医疗（不归五法）"
        /**
         * Any item with a ClinicalSigned source counts as medical, whatever its modality, so a
         * signed Diet or Exercise item is also true here.
         */
        val medical: Boolean get() = modality == RxModality.Acupuncture || modality == RxModality.Medical || source == RxSource.ClinicalSigned
    }

}
