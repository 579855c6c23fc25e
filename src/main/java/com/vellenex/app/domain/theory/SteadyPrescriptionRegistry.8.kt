package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod

object SteadyPrescriptionRegistry {
    /** Dose of a prescription item, shown as label/value rows plus a one-line summary. */
    interface RxDose {
        fun rows(): List<Pair<String, String>>

        fun summary(): String
    }

    enum class RxItemStatus(val label: String) {
        Active("生效中"), Waiting("等待"), Paused("已暂停"), Blocked("受阻")
    }

    enum class RxModality(val label: String) {
        Exercise("运动"), Diet("饮食"), Mind("情志"), Acupoint("自我穴位"),
        Acupuncture("针灸"), Monitoring("监测"), Environment("环境作息"), Medical("医疗")
    }

    enum class RxSource { ApprovedLibrary, ClinicalSigned }

    /**
     * Declaration order runs from Prep to Complete, so ordinal and compareTo follow that sequence.
     * Reordering the entries changes both.
     */
    enum class RxStage(val label: String) {
        Prep("资料准备"), Baseline("基线观察"), Start("启动执行"),
        Adjust("调整观察"), Maintain("维持跟踪"), Complete("阶段完成")
    }

    /**
     * Unlike RxItemStatus, this set has end states (Superseded, Completed, Expired) and a Draft
     * state.
     */
    enum class RxStatus(val label: String) {
        Draft("草稿"), PendingProfessional("待专业确认"), Active("生效中"), Paused("已暂停"),
        Superseded("已被替换"), Completed("已完成"), Expired("已过期")
    }

    /**
     * A group's layer and domains are set separately from its items' values. Nothing here derives
     * one from the other.
     */
    data class RxGroup(
        val id: String,
        val modality: RxModality,
        val title: String,
        val primaryMethod: WuMethod?,
        val supportingMethods: List<WuMethod> = emptyList(),
        val layer: Layer = Layer.Cangshen,
        val domains: List<Domain> = emptyList(),
        val summary: String = "",
        val framework: String = "",
        val items: List<RxItem> = emptyList(),
        val notEstablished: Boolean = false,
        val note: String? = null,
    )

    /**
     * An item's domains default to a one-element list holding its domain. An explicit list
     * replaces that default and is not checked to contain domain. Status tracks the item itself,
     * while signatureStatus uses the prescription-level RxStatus and stays null unless set.
     */
    data class RxItem(
        val id: String,
        val modality: RxModality,
        val title: String,
        val layer: Layer,
        val domain: Domain,
        val domains: List<Domain> = listOf(domain),
        val primaryMethod: WuMethod?,
        val supportingMethods: List<WuMethod> = emptyList(),
        val stage: RxStage,
        val dose: RxDose,
        val timing: String,
        val frequency: String,
        val courseWeeks: Int? = null,
        val progression: String = "",
        val evidenceRefs: List<String> = emptyList(),
        val gapKind: GapKind = GapKind.BehaviorGap,
        val mappingRuleId: String = "",
        val responsibleRole: String = "",
        val completionEvidence: List<String> = emptyList(),
        val stopConditions: List<String> = emptyList(),
        val contraindications: List<String> = emptyList(),
        val source: RxSource = RxSource.ApprovedLibrary,
        val status: RxItemStatus = RxItemStatus.Active,
        val version: String = "v1.0",
        val framework: String = "",
        val reviewNote: String = "参考模板 · 须专业审核",
        val processMetrics: List<String> = emptyList(),
        val outcomeObservations: List<String> = emptyList(),
        val sharedGroupId: String? = null,
        val signatureStatus: RxStatus? = null,
        val notEstablished: Boolean = false,
        val note: String? = null,
    )
}
