package com.vellenex.app.domain.clinical

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 高危分诊升级（P0–P3）与「三层承接」：公立医院→自营医馆→社区青年中医服务站，并生成单据号。 */
object Escalation {

    enum class Level { P0, P1, P2, P3 }

    /** 三层承接梯队。 */
    data class Tier(val code: String, val label: String, val hint: String)

    val TIERS = listOf(
        Tier("public_hospital", "公立医院", "普惠与托底 · 检查与处置能力完整"),
        Tier("own_clinic", "自营专家医养诊所", "稳态重建专业干预 · 面诊与疗程管理"),
        Tier("community_station", "社区青年中医服务站", "就近随访与执行复核")
    )

    data class Recommendation(
        val tierCode: String,
        val tierLabel: String,
        /** 指向科室。 */
        val department: String,
        val withinHours: Int?,
        val reason: String
    )

    data class Case(
        val id: String,
        val subjectId: String,
        val level: Level,
        val trigger: String,
        val recommendation: Recommendation,
        val createdAtMillis: Long,
        val status: String = "open",
        val receiptNo: String? = null,
        val packetKeys: List<String> = emptyList(),
        val arrivedAtMillis: Long? = null,
        val closedReason: String? = null
    )

    /** 急症强红旗。 */
    private data class EmergencyRule(val id: String, val regex: Regex, val label: String)

    private val EMERGENCY = listOf(
        EmergencyRule("rf-emg-01", Regex("胸痛|胸闷压榨|心前区"), "胸痛或胸闷压榨感"),
        EmergencyRule("rf-emg-02", Regex("呼吸困难|喘不上气|窒息"), "呼吸困难"),
        EmergencyRule("rf-emg-03", Regex("意识|昏迷|晕厥|抽搐"), "意识改变或抽搐"),
        EmergencyRule("rf-emg-04", Regex("大出血|呕血|黑便"), "出血征象"),
        EmergencyRule("rf-emg-05", Regex("自伤|自杀|不想活"), "自伤或自杀风险")
    )

    /**
     * 依据用户自述匹配急症红旗，决定 P 级与推荐。
     * 命中红旗为 P0（推荐急诊）；否则为 P1（默认推荐公立医院，可覆盖）。
     */
    fun build(subjectId: String, redFlag: String?, nowMillis: Long = System.currentTimeMillis()): Case? {
        val text = redFlag?.trim().orEmpty()
        /**
         * A null, empty or whitespace-only self-report, or a blank subjectId, yields no case at
         * all, so callers must handle a null result.
         */
        if (text.isEmpty() || subjectId.isBlank()) return null
        /**
         * Rules are checked in list order, so the first match names the trigger; for "胸痛伴呼吸困难",
         * rf-emg-01 wins over rf-emg-02.
         */
        val emergency = EMERGENCY.firstOrNull { it.regex.containsMatchIn(text) }
        /**
         * With no red flag the level is P1. This method never produces P2 or P3.
         */
        val level = if (emergency != null) Level.P0 else Level.P1
        val rec = recommend(level)
        /**
         * The id joins subjectId and the timestamp, so two builds for one subject in the same
         * millisecond share an id.
         */
        return Case(
            id = "esc-$subjectId-$nowMillis",
            subjectId = subjectId,
            level = level,
            trigger = emergency?.label ?: text,
            recommendation = rec,
            createdAtMillis = nowMillis
        )
    }

    /** 覆盖梯队（P0 不允许覆盖）。 */
    fun overrideTier(case: Case, tierCode: String): Case {
        // A P0 case is returned unchanged, keeping its emergency recommendation whatever tierCode
        // is passed.
        if (case.level == Level.P0) return case
        return case.copy(recommendation = recommend(case.level, tierCode))
    }

    /**
     * Any level other than P0 is routed by tierCode alone. A null or unrecognised code falls to
     * the public-hospital branch, whose code matches the first entry of TIERS.
     */
    fun recommend(level: Level, tierCode: String? = null): Recommendation = when (level) {
        Level.P0 -> Recommendation(
            tierCode = "emergency", tierLabel = "急诊", department = "急诊科", withinHours = 0,
            reason = "出现急症信号，先到急诊完成评估与处置。"
        )
        else -> when (tierCode) {
            "own_clinic" -> Recommendation(
                "own_clinic", "自营专家医养诊所", "中医内科 / 专病门诊", 24,
                "非急症但需要专业干预，可安排在 24 小时内面诊并建立疗程。"
            )
            "community_station" -> Recommendation(
                "community_station", "社区青年中医服务站", "社区随访", 48,
                "用于就近随访与执行复核；超出服务能力时转上级机构。"
            )
            else -> Recommendation(
                "public_hospital", "公立医院", "相应专科（按就医提醒指向）", 24,
                "就医提醒需要尽快完成检查与专业评估，公立医院可承接普惠与托底。"
            )
        }
    }

    /**
     * 就医单据号：FS-yyyyMMdd-{subjectId 字母数字后3位，缺省 000}-{时间戳毫秒后4位}。
     */
    fun receiptNo(subjectId: String, nowMillis: Long = System.currentTimeMillis()): String {
        // No time zone is set on the formatter, so the date follows the device's default zone;
        // Locale.CHINA does not change that.
        val date = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(nowMillis))
        // Unicode letters, including Chinese characters, pass isLetterOrDigit. For example,
        // "u-12ab" filters to "u12ab" and keeps "2ab", while an id with no letters or digits gives
        // "000".
        val tail = subjectId.filter { it.isLetterOrDigit() }.takeLast(3).ifBlank { "000" }
        // For 1700000000045 the remainder is 45, padded to "0045".
        val seq = (nowMillis % 10_000).toString().padStart(4, '0')
        return "FS-$date-$tail-$seq"
    }
}
