package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain

object SteadyPrescriptionRegistry {

    /** 处方内容类别。 */
    enum class RxModality(val label: String) {
        Exercise("运动"),
        Diet("饮食"),
        Mind("情志"),
        Acupoint("自我穴位"),
        Acupuncture("针灸"),
        Monitoring("监测"),
        Environment("环境作息"),
        Medical("医疗")
    }

    /** 处方执行阶段。 */
    enum class RxStage(val label: String) {
        Prep("资料准备"),
        Baseline("基线观察"),
        Start("启动执行"),
        Adjust("调整观察"),
        Maintain("维持跟踪"),
        Complete("阶段完成")
    }

    /** 处方状态。 */
    enum class RxStatus(val label: String) {
        Draft("草稿"),
        PendingProfessional("待专业确认"),
        Active("生效中"),
        Paused("已暂停"),
        Superseded("已被替换"),
        Completed("已完成"),
        Expired("已过期")
    }

    /** 一张稳定态处方单，含评估版本/模型版本。 */
    data class SteadyPrescription(
        val id: String,
        val pathwayId: String,
        val name: String,
        val version: String,
        val stage: RxStage,
        val status: RxStatus,
        val assessmentVersion: String,
        val evidenceRefs: List<String>,
        val mappingRuleIds: List<String>,
        val modelVersion: String,
        val signature: RxSignature? = null,
        val review: RxReview? = null,
        val groups: List<RxGroup>,
        val burdenDailyMinutes: Int,
        val burdenItemsPerDay: Int,
        val userAccepted: Boolean = true,
        val changeLog: List<RxChangeLog> = emptyList(),
        val notEstablished: List<String> = emptyList(),
        /** 审核提示，默认为"参考模板 · 须专业审核"。 */
        val reviewNote: String = "参考模板 · 须专业审核",
        /** 各域的专业提示。 */
        val domainNotes: List<Pair<Domain, String>> = emptyList(),
        /** 主目标/重点说明；默认空串。 */
        val goal: String = ""
    ) {
        /**
         * Keeps group order, then item order within each group.
         */
        fun allItems(): List<RxItem> = groups.flatMap { it.items }
        /**
         * Scans every group in order on each call and returns the first item with a matching id,
         * so a duplicate id in a later group is never returned; null when no item matches.
         */
        fun item(id: String): RxItem? = allItems().find { it.id == id }
        /**
         * Returns only the first group of that modality, so items in any later group of the same
         * modality are not reached here; null when none exists.
         */
        fun groupOf(modality: RxModality): RxGroup? = groups.find { it.modality == modality }
        /**
         * A null signature always yields the unsigned text; otherwise the signer's doctorName is
         * shown.
         */
        fun signatureStatusText(): String = signature?.let { "已签署 · ${it.doctorName}" } ?: "待医师签署"
    }

}
