/*
 * Holds a fixed in-memory catalogue of steady-state prescriptions for four pathways, along with
 * acupuncture reference templates, one shared extension group, outcome metrics per modality, and
 * the AI usage boundary. All content is built once, when the object initialises. The private item
 * helper creates RxItem values, prescription hands them to groupsOf, and groupsOf buckets them by
 * modality, then appends the matching acupuncture template group and an empty medical group. Each
 * item carries a modality-specific RxDose, whose rows and summary render label/value text. Lookup
 * functions map pathway keys to condition ids, condition ids to prescriptions or templates, and
 * task titles to item ids; unknown pathway keys resolve to sleep.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod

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
     * Becomes the reviewNote of every acupuncture template through acupunctureTemplate. It is
     * stricter than the default note because it adds a physician signature before execution.
     */
    const val ACU_REVIEW_NOTE =
        "参考模板 · 须专业审核 · 医师签署后执行"

    /**
     * Used as executingOrg in every acupuncture template dose. Being const, it is inlined, so the
     * order of declarations does not matter for it.
     */
    const val ORG =
        "合作医疗机构（互联网诊疗资质以实际接入为准）"

    // ─── Acupuncture safety floor ─────────────────────────────────────────────
    private const val ACU_NEEDLE =
        "一次性无菌毫针；头面 0.25×25mm、四肢 0.30×40mm（最终规格由医师选择）。"

    /**
     * The following ACU_ constants are copied verbatim into every AcupunctureDose built by
     * acupunctureTemplate. Changing one changes all four templates.
     */
    private const val ACU_STERILIZATION =
        "穴位局部 75% 乙醇消毒；一次性针具使用后入锐器盒，按机构规范处置。"

    /**
     * Rendered under the "电针" row of AcupunctureDose.rows, so it is the only electroacupuncture
     * text a user sees.
     */
    private const val ACU_ELECTRO =
        "仅医师批准时使用；安装心脏起搏器者禁用；频率、波型、电流与时长须记录在案。"

    /**
     * Shown as the adverse-event plan row for every acupuncture template.
     */
    private const val ACU_ADVERSE_EVENT =
        "晕针、滞针、血肿、感染、气胸（胸部穴位）等：立即停止操作，按机构急救流程处理，并在用药安全上报；用户端只可上报不适，不进入普通售后。"



    /**
     * The label is what AcupointDose.rows prints inside the parentheses after each point code.
     */
    enum class AcupointSide(val label: String) {
        Bilateral("双侧"),
        Left("左侧"),
        Right("右侧"),
        Single("单侧"),
    }

    /**
     * Roles are counted per kind by AcupunctureDose.summary through pointsOf, so a new role would
     * not appear in that summary unless it is added there.
     */
    enum class AcupuncturePointRole(val label: String) {
        Main("主穴"),
        Auxiliary("辅穴"),
        Pairing("配穴"),
        Bridging("搭桥穴"),
    }

    /**
     * The common dose contract. rows() gives ordered label/value pairs for a detail view, and
     * summary() gives one line. Optional fields are dropped from the output rather than printed as
     * empty.
     */
    sealed interface RxDose { fun rows(): List<Pair<String, String>>; fun summary(): String }

    /**
     * Per-item execution state. Items default to Active, while acupuncture templates start as
     * Waiting until signed.
     */
    enum class RxItemStatus(val label: String) {
        Active("生效中"),
        Waiting("等待"),
        Paused("已暂停"),
        Blocked("受阻"),
    }

    /**
     * The enum name, lowercased, forms the group id suffix in groupsOf (e.g. "rx-sleep-mind"), and
     * the label becomes the group title. Renaming a constant therefore changes the generated group
     * ids.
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

    /**
     * ClinicalSigned by itself makes RxItem.medical true, whatever the modality.
     */
    enum class RxSource {
        ApprovedLibrary,
        ClinicalSigned,
    }

    /**
     * Stage of an item or whole prescription. Prescriptions built here always start at Start, and
     * monitoring items use Baseline.
     */
    enum class RxStage(val label: String) {
        Prep("资料准备"),
        Baseline("基线观察"),
        Start("启动执行"),
        Adjust("调整观察"),
        Maintain("维持跟踪"),
        Complete("阶段完成"),
    }

    /**
     * Used both for the whole SteadyPrescription.status and for an item's signatureStatus.
     * Prescriptions here are created as PendingProfessional.
     */
    enum class RxStatus(val label: String) {
        Draft("草稿"),
        PendingProfessional("待专业确认"),
        Active("生效中"),
        Paused("已暂停"),
        Superseded("已被替换"),
        Completed("已完成"),
        Expired("已过期"),
    }

    enum class RxEvidenceSource(val label: String) {
        DeviceObserved("设备观察"),
        SelfReported("用户自报"),
        StaffRecorded("机构记录")
    }

    enum class RxEvidenceQuality(val label: String) {
        Sufficient("证据充分"),
        Insufficient("证据不足")
    }

    /** 穴位按揉方案：穴位清单、每穴时长、力度、频次、可选疗程、禁忌与宣称边界。 */
    data class AcupointDose(
        val points: List<AcupointSpec>,
        val massageDurationMin: Int,
        val pressure: String,
        val frequency: String,
        val courseWeeks: Int?,
        val skinCondition: String,
        val claimBoundary: String,
    ) : RxDose {
        /**
         * Joins only point names, so two points with 3 minutes each read as "X、Y · 每穴 3 分钟". An
         * empty point list yields " · 每穴 3 分钟".
         */
        override fun summary(): String =
            "${points.joinToString("、") { it.name }} · 每穴 $massageDurationMin 分钟"

        /**
         * Rows keep a fixed order, and each point appears as name（code，side label）, all on one
         * line joined by "、".
         */
        override fun rows(): List<Pair<String, String>> = buildList {
            add("穴位" to points.joinToString("、") { "${it.name}（${it.code}，${it.side.label}）" })
            add("按揉时长" to "每穴 $massageDurationMin 分钟")
            add("力度" to pressure)
            add("频次" to frequency)
            // 疗程行只在设定了周数时出现
            courseWeeks?.let { add("疗程" to "${it} 周后复盘") }
            add("皮肤条件/禁忌" to skinCondition)
            add("宣称边界" to claimBoundary)
        }
    }

    /**
     * One point for self-massage, identified by name and code. The side decides the label shown.
     */
    data class AcupointSpec(
        val name: String,
        /** 穴位编码。 */
        val code: String,
        val side: AcupointSide,
    )

    /** 针刺处方：穴位、留针、手法、针具、消毒、电针、疗程、签署、执行机构、不良事件预案与禁忌。 */
    data class AcupunctureDose(
        val points: List<AcupuncturePoint>,
        val sessionDurationMin: Int,
        val retentionMin: Int,
        val technique: String,
        val needleSpec: String,
        val sterilization: String,
        val electroacupuncture: String,
        val courseSessions: Int,
        val courseWeeks: Int?,
        val sessionsPerWeek: String,
        val signedBy: String?,
        val executingOrg: String,
        val adverseEventPlan: String,
        val contraindications: List<String>,
    ) : RxDose {
        /**
         * Filters while keeping the original point order, and returns an empty list when no point
         * has that role.
         */
        fun pointsOf(role: AcupuncturePointRole): List<AcupuncturePoint> = points.filter { it.role == role }

        /**
         * Always prints all four role counts, even when zero. An unsigned template with no points
         * gives "主穴 0 · 辅穴 0 · 配穴 0 · 搭桥穴 0".
         */
        override fun summary(): String =
            "主穴 ${pointsOf(AcupuncturePointRole.Main).size} · 辅穴 ${pointsOf(AcupuncturePointRole.Auxiliary).size} · 配穴 ${pointsOf(AcupuncturePointRole.Pairing).size} · 搭桥穴 ${pointsOf(AcupuncturePointRole.Bridging).size}"

        override fun rows(): List<Pair<String, String>> = buildList {
            // The detailed text appears only when both retention and session count are positive.
            // For example, 20 minutes, 10 sessions and "每周 2 次" give "每周 2 次，每次留针 20 分钟；10 次为 1
            // 疗程". The templates set both to 0, so they show the pending text.
            add("疗程" to if (retentionMin > 0 && courseSessions > 0) "$sessionsPerWeek，每次留针 ${retentionMin} 分钟；${courseSessions} 次为 1 疗程" else "$sessionsPerWeek；留针时长与疗程次数待医师签署后确定")
            add("手法" to technique)
            add("针具" to needleSpec)
            add("消毒/废弃物" to sterilization)
            add("电针" to electroacupuncture)
            // A null signer shows the unsigned notice instead of an empty value.
            add("签署" to (signedBy ?: "待医师签署（未签署不展示可执行穴位）"))
            add("执行机构" to executingOrg)
            add("不良事件" to adverseEventPlan)
            // An empty contraindication list renders as an empty string, not as a missing row.
            add("禁忌" to contraindications.joinToString("；"))
        }
    }

    /** 穴位：角色 + 标准穴名 + 编码 + 侧别 + 手法 + 深度、留针、得气与备注。 */
    data class AcupuncturePoint(
        val role: AcupuncturePointRole,
        val name: String,
        val code: String,
        val side: AcupointSide,
        val technique: String,
        val depthMm: Int,
        val retentionMin: Int,
        val deqi: String,
        val note: String,
    )
    /**
     * Lists what the AI path may and may not do, the red flags that force escalation, and the
     * canned reply used when no approved template applies. The default reviewNote text matches
     * REVIEW_NOTE.
     */
    data class AiRxBoundary(
        val can: List<String>,
        val cannot: List<String>,
        val medicalRedFlags: List<String>,
        val fallbackAnswer: String,
        val reviewNote: String = "参考模板 · 须专业审核",
    )

    /**
     * Only serving, timesPerDay and claimBoundary are required. Every other field is optional and
     * only produces a row when set.
     */
    data class DietDose(
        val serving: String,
        val substitution: String? = null,
        val cooking: String? = null,
        val mealOrder: String? = null,
        val pairing: String? = null,
        val timesPerDay: String,
        val trialWeeks: Int? = null,
        val batchTest: String? = null,
        val claimBoundary: String,
        val caution: List<String> = emptyList(),
    ) : RxDose {
        /**
         * Both parts are non-null, so the summary always has two parts, e.g. "1 袋 · 每晚 1 次（睡前 30
         * 分钟）".
         */
        override fun summary(): String = listOfNotNull(serving, timesPerDay).joinToString(" · ")
        /**
         * Rows for nullable fields are added only when the field is set, and the caution row only
         * when the list is non-empty. Row order stays fixed regardless.
         */
        override fun rows(): List<Pair<String, String>> = buildList {
            add("份量" to serving)
            substitution?.let { add("替换比例" to it) }
            cooking?.let { add("烹调" to it) }
            mealOrder?.let { add("餐序" to it) }
            pairing?.let { add("搭配" to it) }
            add("每日次数" to timesPerDay)
            trialWeeks?.let { add("试验周期" to "$it 周") }
            batchTest?.let { add("检测批次" to it) }
            add("宣称边界" to claimBoundary)
            if (caution.isNotEmpty()) add("慎用" to caution.joinToString("；"))
        }
    }

    /**
     * A change to the user's environment or routine: what to change, its target, when to do it,
     * how completion is checked, and a fallback.
     */
    data class EnvironmentDose(
        val variable: String,
        val target: String,
        val executionTime: String,
        val verification: String,
        val fallback: String,
    ) : RxDose {
        /**
         * For the sleep lighting item this gives "卧室灯光 · 调暗灯光，拉遮光帘".
         */
        override fun summary(): String = "$variable · $target"
        /**
         * Always exactly five rows, because every field is required.
         */
        override fun rows(): List<Pair<String, String>> = listOf(
            "变量" to variable, "目标值" to target, "执行时点" to executionTime, "验证方式" to verification, "替代方案" to fallback,
        )
    }

    /** 运动处方登记。 */
    data class ExerciseDose(
        val type: String,                 // 运动类型
        val intensity: String,            // 强度
        val durationMin: Int?,            // 单次时长（分钟）
        val sessionStructure: String,     // 单次结构
        val weeklyVolume: String,         // 每周总量
        val progression: String,          // 进阶规则
        val timing: String,               // 时机
        val venueEquipment: String,       // 场地 / 装备
        val preScreening: List<String>,   // 运动前筛查项
        val lowGlucoseProtection: String? = null,
        val footCare: String? = null,
    ) : RxDose {
        /**
         * A null duration drops the first part. The glucose walk gives "15 分钟 · 以个人耐受为准 · 餐后 30
         * 分钟".
         */
        override fun summary(): String =
            listOfNotNull(durationMin?.let { "$it 分钟" }, intensity, timing).joinToString(" · ")
        /**
         * The duration, low-glucose and foot-care rows are conditional. Pre-screening is always
         * shown and is empty text when the list is empty, as in the glucose walk.
         */
        override fun rows(): List<Pair<String, String>> = buildList {
            add("类型" to type); add("强度" to intensity)
            durationMin?.let { add("时长" to "$it 分钟") }
            add("单次结构" to sessionStructure); add("每周总量" to weeklyVolume)
            add("进阶" to progression); add("时机" to timing)
            add("场地/装备" to venueEquipment); add("运动前筛查" to preScreening.joinToString("；"))
            lowGlucoseProtection?.let { add("低血糖防护" to it) }
            footCare?.let { add("足部" to it) }
        }
    }

    /** 药物 / 治疗处方登记。 */
    data class MedicalDose(
        val items: List<String>,          // 药味 / 治疗明细
        val doseRule: String,             // 剂量规则
        val course: String,               // 疗程
        val signedBy: String?,            // 签名医师；为空时显示为待医师签名
        val executingOrg: String,
        val adverseEventPlan: String,     // 不良事件处置
    ) : RxDose {
        /**
         * An empty item list is reported as "未建立" rather than a blank string. rows() applies the
         * same rule to its first row.
         */
        override fun summary(): String = if (items.isEmpty()) "未建立" else items.joinToString("、")
        /**
         * Fixed six rows, and an unsigned dose shows "待医师签名".
         */
        override fun rows(): List<Pair<String, String>> = listOf(
            "药味/治疗明细" to if (items.isEmpty()) "未建立" else items.joinToString("、"),
            "剂量规则" to doseRule,
            "疗程" to course,
            "签名" to (signedBy ?: "待医师签名"),
            "执行机构" to executingOrg,
            "不良事件" to adverseEventPlan,
        )
    }

    /**
     * A mind or routine practice. durationMin is null for bedtime targets, which have no fixed
     * length.
     */
    data class MindDose(
        val practice: String,
        val durationMin: Int?,
        val frequency: String,
        val scene: String,
        val completionSignal: String,
        val referralThreshold: String,
    ) : RxDose {
        /**
         * With a duration: "放松呼吸 · 10 分钟 · 每晚". Without one: "23:30 前入睡 · 每晚".
         */
        override fun summary() = listOfNotNull(practice, durationMin?.let { "$it 分钟" }, frequency).joinToString(" · ")
        /**
         * The duration row is skipped when durationMin is null. The other five rows always appear.
         */
        override fun rows() = buildList {
            add("练习" to practice)
            if (durationMin != null) add("时长" to "$durationMin 分钟")
            add("频次" to frequency)
            add("场景" to scene)
            add("完成信号" to completionSignal)
            add("转介阈值" to referralThreshold)
        }
    }

    /**
     * A measurement task. The unit and quality note keep the raw reading's meaning, e.g. mmol/L or
     * mmHg.
     */
    data class MonitoringDose(
        val metric: String,
        val timePoints: String,
        val frequency: String,
        val deviceOrReagent: String,
        val unit: String,
        val qualityNote: String,
        val retestRule: String,
    ) : RxDose {
        /**
         * For example, "静息血压 · 每日 2 次".
         */
        override fun summary() = "$metric · $frequency"
        /**
         * Always seven rows in this fixed order.
         */
        override fun rows() = listOf(
            "指标" to metric,
            "时间点" to timePoints,
            "频次" to frequency,
            "设备/试剂" to deviceOrReagent,
            "单位" to unit,
            "质量标注" to qualityNote,
            "复测规则" to retestRule,
        )
    }

    /**
     * One version entry in a prescription's changeLog. requiresResign marks a change that needs a
     * fresh physician signature.
     */
    data class RxChangeLog(
        val version: String,
        val changedBy: String,
        val changedAt: String,
        val reason: String,
        val requiresResign: Boolean,
    )

    /**
     * One modality bucket inside a prescription. groupsOf builds one per modality present, and
     * emptyMedicalGroup builds a placeholder with notEstablished true and no items.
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
     * One executable task. domains defaults to a list holding just domain, and sharedGroupId links
     * it to a SharedRxGroup entry in sharedGroups.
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
    ) {
        // A null primary method falls back to the medical label. Items made through the private
        // item helper always have a primary method, so only directly built RxItems reach the
        // fallback.
        val methodLabel: String get() = primaryMethod?.displayName ?: "医疗（不归五法）"
        // True for acupuncture or medical modalities, or for any clinically signed source. Every
        // acupuncture template is therefore medical on two counts.
        val medical: Boolean get() = modality == RxModality.Acupuncture || modality == RxModality.Medical || source == RxSource.ClinicalSigned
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
        // Flattens items in group order, so the order follows groupsOf: modality buckets first,
        // then acupuncture, then medical.
        fun allItems(): List<RxItem> = groups.flatMap { it.items }
        // Linear search over all items, returning the first id match or null.
        fun item(id: String): RxItem? = allItems().find { it.id == id }
        // Returns the first group of that modality. groupsOf yields at most one group per
        // modality, so a match is unique here.
        fun groupOf(modality: RxModality): RxGroup? = groups.find { it.modality == modality }
        // Prescriptions built here have no signature, so this returns "待医师签署" until a signed copy
        // is created.
        fun signatureStatusText(): String = signature?.let { "已签署 · ${it.doctorName}" } ?: "待医师签署"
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
     * Shorthand over the RxItem constructor that requires a non-null primary method. Because of
     * that, every item it makes has a method label. Version stays "v1.0" and notEstablished stays
     * false.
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
     * Placeholder medical group appended to every prescription. It has no primary method and no
     * items, and notEstablished is true, so consumers can show the group as not set up.
     */
    private fun emptyMedicalGroup(id: String, note: String): RxGroup = RxGroup(
        id, RxModality.Medical, "医疗 · 药物/饮片（未建立）", null,
        layer = Layer.Cangshen,
        domains = listOf(Domain.B),
        framework = "神论三层：医疗内容不进入总神/轴神推理；四位一体：仅引用已确认医疗资料；五法协同：药物处方不归五法；稳态重建：转专业评估。",
        items = emptyList(),
        notEstablished = true,
        note = note,
    )

    /**
     * Used twice per template, in the dose rows and in the item's contraindications. As a
     * non-const val, it must be declared before acupunctureTemplates, which reads it during object
     * initialisation.
     */
    private val ACU_CONTRAINDICATIONS: List<String> = listOf(
        "局部皮肤破损/感染禁用",
        "孕期禁用/慎用",
        "严重心律失常未评估者禁用",
        "安装心脏起搏器者禁用电针",
    )

    // ─── Acupuncture/moxibustion reference templates ──────────────────────────
    /**
     * One template per legacy pathway. No acupoints are written here: the points are chosen and
     * signed by the physician, and until then the dose shows "待医师签署（未签署不展示可执行穴位）".
     */
    private fun acupunctureTemplate(id: String, title: String, primary: WuMethod): RxItem = item(
        id = id,
        modality = RxModality.Acupuncture,
        title = title,
        layer = Layer.Cangshen,
        domain = Domain.B,
        primary = primary,
        stage = RxStage.Start,
        dose = AcupunctureDose(
            points = emptyList(),
            sessionDurationMin = 0,
            retentionMin = 0,
            technique = "由医师按评估选择",
            needleSpec = ACU_NEEDLE,
            sterilization = ACU_STERILIZATION,
            electroacupuncture = ACU_ELECTRO,
            courseSessions = 0,
            courseWeeks = null,
            sessionsPerWeek = "由医师按评估确定",
            signedBy = null,
            executingOrg = ORG,
            adverseEventPlan = ACU_ADVERSE_EVENT,
            contraindications = ACU_CONTRAINDICATIONS,
        ),
        timing = "到店执行",
        frequency = "由医师确定",
        responsibleRole = "医师",
        stopConditions = listOf("晕针、滞针、血肿等不适立即停止"),
        contraindications = ACU_CONTRAINDICATIONS,
        source = RxSource.ClinicalSigned,
        status = RxItemStatus.Waiting,
        signatureStatus = RxStatus.PendingProfessional,
        reviewNote = ACU_REVIEW_NOTE,
    )

    /**
     * One template per pathway, each with no points and zero retention and sessions, and all
     * waiting for a signature. This must be initialised before the prescription vals below,
     * because groupsOf reads it while they are built.
     */
    val acupunctureTemplates: List<RxItem> = listOf(
        acupunctureTemplate("rxi-slp-acup-01", "针灸参考模板 · 睡眠路径", WuMethod.An),
        acupunctureTemplate("rxi-glu-acup-01", "针灸参考模板 · 糖代谢路径", WuMethod.Yang),
        acupunctureTemplate("rxi-ua-acup-01", "针灸参考模板 · 尿酸路径", WuMethod.Yang),
        acupunctureTemplate("rxi-bp-acup-01", "针灸参考模板 · 血压路径", WuMethod.Jie),
    )

    /** Groups a pathway's items by modality, then adds its acupuncture template and the unestablished medical group. */
    private fun groupsOf(prefix: String, items: List<RxItem>, acupuncture: String): List<RxGroup> =
        items.groupBy { it.modality }.map { (modality, list) ->
            RxGroup(
                "$prefix-${modality.name.lowercase()}", modality, modality.label, list.first().primaryMethod,
                supportingMethods = list.mapNotNull { it.primaryMethod }.distinct().drop(1),
                layer = list.first().layer,
                domains = list.flatMap { it.domains }.distinct(),
                items = list,
            )
        } + listOfNotNull(acupunctureTemplates.firstOrNull { it.id == acupuncture }?.let {
            // Added only when the template id passed to prescription matches a template. An
            // unknown id makes listOfNotNull drop the group, so the prescription then ends with
            // only the medical placeholder.
            RxGroup("$prefix-acupuncture", RxModality.Acupuncture, "针灸（医师签署后执行）", null,
                layer = Layer.Cangshen, domains = listOf(Domain.B), items = listOf(it))
        }) + emptyMedicalGroup("$prefix-medical", "药物/饮片须医师开具，此处不建立")

    /**
     * Stamps fixed version, status, stage and model metadata. burdenItemsPerDay is the item count,
     * e.g. 6 for sleep and 3 for blood pressure, while burdenDailyMinutes is passed in by the
     * caller.
     */
    private fun prescription(
        id: String, pathwayId: String, name: String, goal: String, items: List<RxItem>, minutes: Int, acupuncture: String,
    ) = SteadyPrescription(
        id = id,
        pathwayId = pathwayId,
        name = name,
        version = "v1.0",
        stage = RxStage.Start,
        status = RxStatus.PendingProfessional,
        assessmentVersion = "theory-core-v1.0",
        evidenceRefs = emptyList(),
        mappingRuleIds = emptyList(),
        modelVersion = "steady-model-v2.0.1",
        groups = groupsOf(id, items, acupuncture),
        burdenDailyMinutes = minutes,
        burdenItemsPerDay = items.size,
        notEstablished = listOf("药物/饮片"),
        goal = goal,
    )

    // ─── Steady-state prescriptions ───────────────────────────────────────────
    // Items follow the pathway task templates (JourneyCatalog.taskTemplatesFor); the minutes are theirs.
    private val glucosePrescription: SteadyPrescription = prescription(
        "rx-glucose", "cond-502", "糖代谢稳态方案", "糖代谢管理",
        listOf(
            item("rxi-glu-mon-01", RxModality.Monitoring, "空腹血糖测量并记录", Layer.Cangshen, Domain.B, primary = WuMethod.Ding,
                stage = RxStage.Baseline,
                dose = MonitoringDose("空腹血糖", "晨起空腹；记录期加测餐后", "每日 1 次", "血糖仪", "mmol/L", "mmol/L 原值保留", "异常读数复测；出现低血糖信号立即按医嘱处理并转专业入口"),
                timing = "晨起", frequency = "每日", stopConditions = listOf("出现低血糖信号立即按医嘱处理并转专业入口")),
            item("rxi-glu-ex-01", RxModality.Exercise, "餐后 30 分钟步行 15 分钟", Layer.Zhoushen, Domain.B, primary = WuMethod.Yang,
                stage = RxStage.Start,
                dose = ExerciseDose("步行", "以个人耐受为准", 15, "餐后 30 分钟开始，步行 15 分钟", "每日", "按耐受调整", "餐后 30 分钟", "不限", emptyList(),
                    lowGlucoseProtection = "出现低血糖信号立即按医嘱处理"),
                timing = "餐后", frequency = "每日", contraindications = listOf("不替代降糖药")),
            item("rxi-glu-diet-01", RxModality.Diet, "三餐碳水份量与进食时间记录", Layer.Zhoushen, Domain.D, primary = WuMethod.Ding,
                stage = RxStage.Start,
                dose = DietDose("按三餐记录碳水份量", timesPerDay = "每日三餐", claimBoundary = "碳水节律记录，供复盘"),
                timing = "三餐", frequency = "每日"),
            item("rxi-glu-mind-03", RxModality.Mind, "23:30 前入睡", Layer.Zongshen, Domain.E, primary = WuMethod.An,
                stage = RxStage.Start,
                dose = MindDose("23:30 前入睡", null, "每晚", "睡前", "设备夜间摘要交叉核对", "出现就医提醒立即就医"),
                timing = "晚间", frequency = "每晚"),
        ),
        27, "rxi-glu-acup-01",
    )

    /**
     * Groups come out as diet, environment, mind, monitoring, acupuncture, medical. The diet group
     * has primary An with supporting [Yang], and the mind group has primary Ding with supporting
     * [Jie], from its two mind items.
     */
    private val sleepPrescription: SteadyPrescription = prescription(
        "rx-sleep", "cond-501", "睡眠稳态方案", "睡眠困扰",
        listOf(
            item("rxi-slp-diet-01", RxModality.Diet, "晚间 20:00 后不饮浓茶 / 咖啡", Layer.Zhoushen, Domain.D, primary = WuMethod.An,
                stage = RxStage.Start,
                dose = DietDose("20:00 后不饮浓茶 / 咖啡", timesPerDay = "每日", claimBoundary = "晚间咖啡因与入睡推迟相关（轴神假设 A）"),
                timing = "20:00 后", frequency = "每日"),
            item("rxi-slp-env-01", RxModality.Environment, "睡前调暗卧室灯光，拉遮光帘", Layer.Zhoushen, Domain.E, primary = WuMethod.An,
                stage = RxStage.Start,
                dose = EnvironmentDose("卧室灯光", "调暗灯光，拉遮光帘", "睡前", "任务打卡", "改善执行条件（环境域待补项）"),
                timing = "睡前", frequency = "每晚"),
            item("rxi-slp-mind-02", RxModality.Mind, "23:00 前上床，目标 23:30 入睡", Layer.Zongshen, Domain.E, primary = WuMethod.Ding,
                stage = RxStage.Start,
                dose = MindDose("23:00 前上床，目标 23:30 入睡", null, "每晚", "睡前", "设备夜间摘要与自报并列", "出现就医提醒立即就医"),
                timing = "23:00", frequency = "每晚"),
            item("rxi-slp-mon-01", RxModality.Monitoring, "记录今日精力自评（1–5 分）", Layer.Cangshen, Domain.H, primary = WuMethod.Kai,
                stage = RxStage.Baseline,
                dose = MonitoringDose("精力自评", "白天", "每日 1 次", "自报", "分（1–5）", "建立白天状态观察（藏神层）", "漏记次日补记"),
                timing = "白天", frequency = "每日"),
            item("rxi-slp-mind-01", RxModality.Mind, "晚间 10 分钟放松呼吸练习", Layer.Zhoushen, Domain.H, primary = WuMethod.Jie,
                stage = RxStage.Start,
                dose = MindDose("放松呼吸", 10, "每晚", "晚间", "任务打卡", "出现就医提醒立即就医"),
                timing = "晚间", frequency = "每晚", sharedGroupId = "shared-breath"),
            item("rxi-slp-diet-03", RxModality.Diet, "睡前 30 分钟冲调晚间营养支持包（1 袋）", Layer.Zhoushen, Domain.D, primary = WuMethod.Yang,
                stage = RxStage.Start,
                dose = DietDose("1 袋", timesPerDay = "每晚 1 次（睡前 30 分钟）", claimBoundary = "养正法 · 饮食域支持；商品签收后开始，未到货不计入不完成情况"),
                timing = "睡前 30 分钟", frequency = "每晚"),
        ),
        25, "rxi-slp-acup-01",
    )

    /**
     * Its breathing item shares the "shared-breath" group id with the sleep pathway's breathing
     * item.
     */
    private val bpPrescription: SteadyPrescription = prescription(
        "rx-bp", "cond-504", "血压稳态方案", "血压管理",
        listOf(
            item("rxi-bp-mon-01", RxModality.Monitoring, "早晚静息血压测量并记录", Layer.Cangshen, Domain.B, primary = WuMethod.Ding,
                stage = RxStage.Baseline,
                dose = MonitoringDose("静息血压", "早间、晚间", "每日 2 次", "血压计", "mmHg", "晚间测量形成 7 日趋势", "复测异常读数；连续异常读数或头晕、心悸等不适转专业处理入口"),
                timing = "早晚", frequency = "每日", stopConditions = listOf("连续异常读数或不适转专业处理入口")),
            item("rxi-bp-diet-01", RxModality.Diet, "每日盐摄入控制（<5g 食盐当量）", Layer.Zhoushen, Domain.D, primary = WuMethod.Yang,
                stage = RxStage.Start,
                dose = DietDose("<5g 食盐当量", timesPerDay = "每日", claimBoundary = "钠摄入支持，DASH 原则；不替代降压药"),
                timing = "三餐", frequency = "每日"),
            item("rxi-bp-mind-01", RxModality.Mind, "晚餐后 10 分钟放松呼吸", Layer.Zhoushen, Domain.H, primary = WuMethod.Jie,
                stage = RxStage.Start,
                dose = MindDose("放松呼吸", 10, "每晚", "晚餐后", "任务打卡", "出现就医提醒立即就医"),
                timing = "晚餐后", frequency = "每晚", sharedGroupId = "shared-breath"),
        ),
        22, "rxi-bp-acup-01",
    )

    /**
     * Only three items, with a daily burden of 5 minutes.
     */
    private val uricAcidPrescription: SteadyPrescription = prescription(
        "rx-uric", "cond-503", "尿酸稳态方案", "尿酸 · 痛风管理",
        listOf(
            item("rxi-ua-env-01", RxModality.Environment, "分次饮水 ≥ 2000ml 并记录", Layer.Zhoushen, Domain.D, primary = WuMethod.Ding,
                stage = RxStage.Start,
                dose = EnvironmentDose("饮水量", "≥ 2000ml，分次", "全天", "饮水记录", "饮水与饮食记录（尿酸·痛风路径）"),
                timing = "全天", frequency = "每日"),
            item("rxi-ua-diet-01", RxModality.Diet, "低嘌呤饮食，不饮酒（含啤酒）", Layer.Zhoushen, Domain.D, primary = WuMethod.Yang,
                stage = RxStage.Start,
                dose = DietDose("避免内脏 / 浓汤 / 贝类；不饮酒（含啤酒）", timesPerDay = "每日", claimBoundary = "嘌呤控制；不替代降尿酸药"),
                timing = "三餐", frequency = "每日"),
            item("rxi-ua-mon-01", RxModality.Monitoring, "晨起关节症状自查与尿酸检查记录", Layer.Cangshen, Domain.B, primary = WuMethod.Kai,
                stage = RxStage.Baseline,
                dose = MonitoringDose("关节症状（红肿热痛）；血尿酸", "晨起；最近一次检查", "每日 1 次", "自查；检查报告", "μmol/L", "尿酸检查记录为必备最小集；缺失时只限制效果评价", "出现发作信号提示就医，不输出管理建议"),
                timing = "晨起", frequency = "每日", stopConditions = listOf("出现急性发作信号提示就医")),
        ),
        5, "rxi-ua-acup-01",
    )

    /**
     * List order decides search order for byConditionId and itemById. Item ids do not repeat
     * across prescriptions, so order only affects speed.
     */
    val prescriptions: List<SteadyPrescription> =
        listOf(sleepPrescription, glucosePrescription, bpPrescription, uricAcidPrescription)

    // ─── Shared extension groups ──────────────────────────────────────────────
    val sharedGroups: List<SharedRxGroup> = listOf(
        SharedRxGroup(
            id = "shared-breath",
            title = "放松呼吸",
            modality = RxModality.Mind,
            itemIds = listOf("rxi-slp-mind-01", "rxi-bp-mind-01"),
            refPathways = listOf("cond-501", "cond-504"),
            doseSummary = "每晚 10 分钟",
            executionCounting = "同一晚只计一次，两条路径共用",
            conflictNotes = emptyList(),
            stopConditions = listOf("出现就医提醒立即就医"),
        ),
    )

    // ─── Outcome metrics ──────────────────────────────────────────────────────
    val outcomeMetrics: List<RxOutcomeMetric> = listOf(
        RxOutcomeMetric(RxModality.Monitoring, listOf("测量完成率"), listOf("读数趋势（原值保留）")),
        RxOutcomeMetric(RxModality.Exercise, listOf("每周完成次数"), listOf("每周活动量")),
        RxOutcomeMetric(RxModality.Diet, listOf("记录完成率"), listOf("相关指标趋势")),
        RxOutcomeMetric(RxModality.Mind, listOf("练习完成率"), listOf("睡眠与压力趋势")),
        RxOutcomeMetric(RxModality.Environment, listOf("执行完成率"), listOf("睡眠效率趋势")),
    )

    // ─── AI path usage boundary ───────────────────────────────────────────────
    val aiBoundary: AiRxBoundary = AiRxBoundary(
        can = listOf("解释已批准模板中的非医疗动作", "提醒打卡、记录与复盘"),
        cannot = listOf("开具或调整药物/饮片", "给出针刺穴位与手法", "做出诊断或疗效结论"),
        medicalRedFlags = listOf("连续异常血压读数", "低血糖信号", "关节红肿热痛急性发作"),
        fallbackAnswer = "这个问题没有已批准的模板，需要医生评估，请转问医生。",
    )


    // Matches the given condition id against each prescription's pathway id.
    fun byConditionId(conditionId: String?): SteadyPrescription? =
        prescriptions.firstOrNull { it.pathwayId == conditionId }

    /**
     * Unknown or null keys map to the sleep condition, so callers that must tell unsupported keys
     * apart should check supports first.
     */
    fun conditionIdOf(pathwayKey: String?): String = when (pathwayKey) {
        "hypertension" -> "cond-504"
        "sleep" -> "cond-501"
        "glucose" -> "cond-502"
        "uric_acid" -> "cond-503"
        else -> "cond-501"
    }

    /**
     * True only for the four keys that conditionIdOf maps explicitly.
     */
    fun supports(pathwayKey: String?): Boolean =
        pathwayKey == "sleep" || pathwayKey == "glucose" || pathwayKey == "uric_acid" || pathwayKey == "hypertension"

    // Unknown pathways fall back to the sleep prescription.
    fun forPathway(pathwayKey: String?): SteadyPrescription =
        byConditionId(conditionIdOf(pathwayKey)) ?: sleepPrescription

    /**
     * A null id returns null at once. Otherwise each prescription is searched in list order,
     * including acupuncture template items, which live inside each prescription's acupuncture
     * group.
     */
    fun itemById(id: String?): RxItem? {
        if (id == null) return null
        for (prescription in prescriptions) {
            val found = prescription.item(id)
            if (found != null) return found
        }
        return null
    }

    /**
     * Delegates to the prescription's own group lookup.
     */
    fun groupOf(prescription: SteadyPrescription, modality: RxModality) = prescription.groupOf(modality)

    // Groups that need professional handling: acupuncture and medical.
    fun medicalGroups(prescription: SteadyPrescription): List<RxGroup> =
        prescription.groups.filter { it.modality == RxModality.Acupuncture || it.modality == RxModality.Medical }

    /**
     * Unknown condition ids yield a null id, which matches no template, so the result is null.
     */
    fun acupunctureTemplateFor(conditionId: String): RxItem? =
        acupunctureTemplates.firstOrNull { rxItemIdForCondition(conditionId) == it.id }

    /**
     * Keeps condition ids paired with template ids. These ids must match those in
     * acupunctureTemplates and the acupuncture argument passed to prescription.
     */
    private fun rxItemIdForCondition(conditionId: String): String? = when (conditionId) {
        "cond-501" -> "rxi-slp-acup-01"
        "cond-502" -> "rxi-glu-acup-01"
        "cond-503" -> "rxi-ua-acup-01"
        "cond-504" -> "rxi-bp-acup-01"
        else -> null
    }

    // Maps a task title to its prescription item id by keywords in the title.
    fun itemIdForTaskTitle(pathwayKey: String?, title: String): String? {
        // Unknown or null pathway keys resolve to cond-501 here, so only the hypertension key
        // enables the first branch.
        val conditionId = conditionIdOf(pathwayKey)
        // Branches are tried in order and the first keyword hit wins. Apart from the opening
        // check, matching ignores the pathway, so a "头晕" title maps to the blood-pressure
        // monitoring item from any pathway.
        return when {
            // Must come before the generic "放松呼吸" branch. With the hypertension key, "晚餐后 10
            // 分钟放松呼吸" maps to rxi-bp-mind-01; with the sleep key the same title falls through to
            // rxi-slp-mind-01.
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
