package com.vellenex.app.data.tcm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object TcmCatalog {

    // Runtime ops overrides, kept as Compose state so readers recompose when they change.
    private var diseaseStatusOverride by mutableStateOf<Map<String, String>>(emptyMap())
    private var formulaStatusOverride by mutableStateOf<Map<String, String>>(emptyMap())
    private var skuChannelOverride by mutableStateOf<Map<String, String>>(emptyMap())
    private var clinicOverride by mutableStateOf<Map<String, ClinicOpsOverride>>(emptyMap())

    fun applyOpsOverrides(
        diseaseStatus: Map<String, String> = emptyMap(),
        formulaStatus: Map<String, String> = emptyMap(),
        skuChannel: Map<String, String> = emptyMap(),
        clinicLicense: Map<String, String> = emptyMap(),
        clinicBookable: Map<String, Boolean> = emptyMap(),
    ) {
        // Each call replaces all override maps, so any argument left out clears the earlier
        // override of that kind.
        diseaseStatusOverride = diseaseStatus
        formulaStatusOverride = formulaStatus
        skuChannelOverride = skuChannel
        // Keys from either map get an entry, and the side that lacks a key is null, so a
        // license-only override leaves bookable unset.
        clinicOverride = (clinicLicense.keys + clinicBookable.keys).associateWith {
            ClinicOpsOverride(clinicLicense[it], clinicBookable[it])
        }
    }

    // Minimal evidence set to collect for a disease category.
    private fun evidenceOf(category: String): List<String> = when (category) {
        "代谢内分泌" -> listOf("空腹/餐后血糖、HbA1c（按病种）", "血脂、尿酸与肝肾功能", "体重、腰围与血压")
        "骨关节运动" -> listOf("疼痛与功能评分", "影像（按病种）", "肌力、步态与活动度")
        "呼吸耳鼻喉" -> listOf("症状量表与发作频次", "影像/肺功能（按病种）", "过敏原或感染资料")
        "皮肤" -> listOf("皮损照片与面积记录", "诱因与过敏史", "必要时皮肤镜或病理资料")
        "眼耳口" -> listOf("症状评分", "专科检查（裂隙灯/听力/口腔）", "视力或影像资料（按病种）")
        "免疫血液" -> listOf("血常规与炎症指标", "自身抗体（按病种）", "器官受累评估")
        "妇科生殖" -> listOf("月经与症状日记", "妇科超声", "激素与贫血相关检查")
        "心脑血管" -> listOf("家庭血压或心电记录", "血脂、血糖与靶器官评估", "症状与发作日记")
        "泌尿男科" -> listOf("排尿日记与症状评分", "尿常规/尿培养", "泌尿系超声")
        "消化肝胆" -> listOf("症状与排便日记", "内镜/腹部超声（按病种）", "肝功能与幽门螺杆菌资料")
        "神经精神睡眠" -> listOf("睡眠/头痛/情绪量表", "神经系统查体", "影像或心理评估（按病种）")
        else -> listOf("握力、步速与认知量表", "用药与跌倒风险", "影像或功能评估（按病种）")
    }

    // Follow-up plan; tier C is split into report-driven and order-driven rechecks.
    private fun surveillanceOf(tier: String, category: String): List<String> {
        // Any tier other than "C", including unknown ones, gets the generic follow-up line.
        if (tier != "C") {
            return listOf("按医生安排复诊；指标异常或症状变化时提前复诊")
        }
        // These three categories follow report-graded rechecks (3–12 months); every other category
        // gets order-driven rechecks (3–6 months).
        return if (category != "呼吸耳鼻喉" && category != "妇科生殖" && category != "代谢内分泌") {
            listOf(
                "按专科医嘱复查（通常 3–6 个月，按病种调整）",
                "出现就医提醒提前就医；不以打卡替代复查",
            )
        } else {
            listOf(
                "按专科报告分级复查（通常 3–12 个月，按报告调整）",
                "复查项目以影像/超声报告为准；逾期进入提醒，不以打卡替代复查",
            )
        }
    }

    // Allowed wording for outcome claims per tier.
    private fun claimOf(tier: String): String = when (tier) {
        "A" -> "可描述为可观察改善或进入目标区间，不等于治愈；目标由医生个体化设定。"
        "B" -> "可描述为改善与稳定，不使用治愈、根治等表述；方案需医生评估。"
        else -> "仅作随访协同、症状与体质管理，不承诺病灶变化，不以打卡替代复查。"
    }

    // Builds a catalog disease; red flags are given as one string separated by "、".
    private fun d(
        id: String,
        name: String,
        category: String,
        tier: String,
        redFlags: String,
        status: String = "published",
        legacyPathwayId: String? = null,
    ): TcmDisease {
        val summary = if (tier == "C") {
            "$name 以随访协同、症状与体质管理为主，需按专科计划复查。"
        } else {
            "$name 的通用管理以证据最小集评估为基础，按层级提供生活方式与协同管理。"
        }
        // Parts are trimmed and blanks dropped, e.g. "a、 、b" gives ["a", "b"], and an empty string
        // gives no flags.
        val flags = redFlags.split("、").map { it.trim() }.filter { it.isNotEmpty() }
        return TcmDisease(
            id,
            name,
            category,
            tier,
            status,
            summary,
            flags,
            evidenceOf(category),
            surveillanceOf(tier, category),
            claimOf(tier),
            legacyPathwayId,
        )
    }

    /**
     * With no overrides the base list is returned as is; override ids not in the catalog are
     * ignored.
     */
    fun getDiseases(): List<TcmDisease> =
        if (diseaseStatusOverride.isEmpty()) baseDiseases
        else baseDiseases.map { d -> diseaseStatusOverride[d.id]?.let { d.copy(status = it) } ?: d }

    /**
     * On duplicate ids the later disease wins.
     */
    fun getDiseasesById(): Map<String, TcmDisease> = getDiseases().associateBy { it.id }
    /**
     * Categories keep the order in which they first appear.
     */
    fun getCategories(): List<String> = getDiseases().map { it.category }.distinct()
}
