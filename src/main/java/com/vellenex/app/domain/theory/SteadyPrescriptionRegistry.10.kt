package com.vellenex.app.domain.theory

object SteadyPrescriptionRegistry {

    /**
     * The label is display text kept apart from the constant name, so editing a label leaves
     * name() and valueOf unchanged, while renaming a constant changes them even if its label
     * stays.
     */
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

    /** Process metrics and outcome observations tracked for one [RxModality]. */
    data class RxOutcomeMetric(
        val modality: RxModality,
        val processMetrics: List<String>,
        val outcomeObservations: List<String>,
        val note: String = "",
    )

    /** A review record of a prescription: reviewer role, reviewer, review time and approval reference. */
    data class RxReview(
        val role: String,
        val reviewer: String,
        val reviewedAt: String,
        val approvalRef: String,
    )

    /** A doctor's signature on a prescription; [validUntil] is null when no expiry is set. */
    data class RxSignature(
        val doctorId: String,
        val doctorName: String,
        val org: String,
        val scope: String,
        val signedAt: String,
        val validUntil: String?,
    )

    /** Where a prescription comes from. */
    enum class RxSource {
        ApprovedLibrary,
        ClinicalSigned,
    }

    /** Execution stage of a prescription. */
    enum class RxStage(val label: String) {
        /**
         * Declaration order sets each stage's ordinal and compareTo, ranking Prep lowest and
         * Complete highest, so inserting or reordering a constant shifts every later ordinal.
         */
        Prep("资料准备"),
        Baseline("基线观察"),
        Start("启动执行"),
        Adjust("调整观察"),
        Maintain("维持跟踪"),
        Complete("阶段完成"),
    }

    /** Lifecycle status of a prescription. */
    enum class RxStatus(val label: String) {
        /**
         * Ordinal and compareTo follow this declaration order as well.
         */
        Draft("草稿"),
        PendingProfessional("待专业确认"),
        Active("生效中"),
        Paused("已暂停"),
        Superseded("已被替换"),
        Completed("已完成"),
        Expired("已过期"),
    }

    /**
     * A group of prescription items of one modality that share a dose summary, execution counting,
     * conflict notes and stop conditions.
     */
    data class SharedRxGroup(
        val id: String,
        val title: String,
        val modality: RxModality,
        val itemIds: List<String>,
        val refPathways: List<String>,
        val doseSummary: String,
        val executionCounting: String,
        val conflictNotes: List<String>,
        val stopConditions: List<String>,
        val note: String? = null,
    )
}
