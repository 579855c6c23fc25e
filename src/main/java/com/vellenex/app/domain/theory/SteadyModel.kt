/*
 * Turns one window of device readings into a graded health picture. measure() reduces each signal
 * to a value plus the number of distinct days behind it. statusOf() grades that value against its
 * Spec. scoreOf() combines the grade-weighted points of an indicator set into a score and a
 * confidence. evaluate() runs this for the primary pathway and for every Disease, then derives the
 * gate, the method advice and the correlation hypotheses from the same indicator list. compare()
 * diffs two Results, combine() merges chosen diseases out of one Result, and summary() renders one
 * line of text. The object keeps no mutable state; dates and hours use the system default zone, so
 * results shift with the device's time zone.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.SleepNight
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 稳态模型：由设备读数与四域（H/D/E/B）资料算出 21 项具体指标、关联假设、整体状态与五法建议。
 *
 * 整体状态：当前管理路径的指标按证据等级加权（A 级权重最高，C 级不参与），再乘四域完整度系数（0.85–1.0）；
 * 可用权重不足 50% 时只给「待补证」。缺失值不补 0，记录不足 3 天的指标只标「记录不足」。
 * 模型只做分层、趋势与行动建议，不构成诊断。
 */
object SteadyModel {

    /**
     * Picked by stateOf() from a score and a confidence.
     */
    enum class State(val label: String) {
        Stable("稳定"),
        Fluctuating("波动"),
        NeedsAttention("需关注"),
        Insufficient("待补证"),
    }

    /**
     * Picked in evaluate(): Red outranks everything, then Unknown when confidence is below 0.5,
     * then Green at score ≥ 80, otherwise Yellow.
     */
    enum class Gate(val label: String) {
        Green("可启动"),
        Yellow("先观察再启动"),
        Red("需先就医评估"),
        Unknown("待补证"),
    }

    /** Labels follow SteadyCopy.statusLegend. */
    enum class Status(val label: String) {
        Good("达标"),
        Watch("关注"),
        Poor("偏离"),
        /**
         * Observed and Insufficient earn no points in scoreOf(), so they add nothing to the score
         * or to the judged weight.
         */
        Observed("观察"),
        Insufficient("记录不足"),
    }

    /** A: guideline/consensus or measured; B: public formula; C: vendor estimate, trend only. */
    enum class Grade { A, B, C }

    /**
     * millis is epoch milliseconds, read in the system default zone to find its date and hour.
     */
    data class Point(val value: Double, val millis: Long)

    /** Which of the four domains have usable material. */
    data class HdebReadiness(
        val h: Boolean = false,
        val d: Boolean = false,
        val e: Boolean = false,
        val b: Boolean = false,
    ) {
        /**
         * Ranges 0..4 and becomes hdebCoverage (count ÷ 4) in evaluate().
         */
        val count: Int get() = listOf(h, d, e, b).count { it }
    }

    /** The answered items of each domain. */
    data class HdebDetail(
        val hGoal: Boolean = false,
        val hStress: Boolean = false,
        val hSupport: Boolean = false,
        val hPreference: Boolean = false,
        val hBarrier: Boolean = false,
        val dDiet: Boolean = false,
        val dMealTiming: Boolean = false,
        val dCaffeineAlcohol: Boolean = false,
        val dSupplements: Boolean = false,
        val eShift: Boolean = false,
        val eLight: Boolean = false,
        val eNoise: Boolean = false,
        val eBedroom: Boolean = false,
        val bDevice: Boolean = false,
        val bSymptom: Boolean = false,
        val bLab: Boolean = false,
        val bMedication: Boolean = false,
        val bAllergy: Boolean = false,
    ) {
        /** A domain is available when any one of its items was collected. */
        fun domainAvailable(domain: Domain): Boolean = when (domain) {
            // Each domain is true when at least one of its flags is true, so a single answered
            // item makes the whole domain count.
            Domain.H -> hGoal || hStress || hSupport || hPreference || hBarrier
            Domain.D -> dDiet || dMealTiming || dCaffeineAlcohol || dSupplements
            Domain.E -> eShift || eLight || eNoise || eBedroom
            Domain.B -> bDevice || bSymptom || bLab || bMedication || bAllergy
        }
    }

    /** Measurement method continuity; a break (device or method change) lowers confidence. */
    data class Quality(val methodBreak: Boolean = false) {
        /**
         * Multiplied into the confidence factor in evaluate().
         */
        fun factor(): Double = if (methodBreak) 0.85 else 1.0
    }

    /**
     * daysCovered scales the weekly MET minutes and serves as the day count for wear and
     * medication. A null wearHoursPerDay is treated as 24 hours when the confidence factor is
     * computed.
     */
    data class Signals(
        val hr: List<Point> = emptyList(),
        val spo2: List<Point> = emptyList(),
        val met: List<Point> = emptyList(),
        val steps30: List<Point> = emptyList(),
        val stress: List<Point> = emptyList(),
        val sleep: List<SleepNight> = emptyList(),
        val wearHoursPerDay: Double? = null,
        val daysCovered: Int = 7,
        val hrv: List<Point> = emptyList(),
        val temperature: List<Point> = emptyList(),
        val bpSys: List<Point> = emptyList(),
        val bpDia: List<Point> = emptyList(),
        val bg: List<Point> = emptyList(),
        val fastingBg: List<Point> = emptyList(),
        val postBg: List<Point> = emptyList(),
        val bodyFat: List<Point> = emptyList(),
        val bmi: List<Point> = emptyList(),
        val uric: List<Point> = emptyList(),
        val gsr: List<Point> = emptyList(),
        val fatigue: List<Point> = emptyList(),
        val breath: List<Point> = emptyList(),
        val ecg: List<Point> = emptyList(),
        val medicationAdherence: Double? = null,
        val hdeb: HdebReadiness = HdebReadiness(),
        val hdebDetail: HdebDetail = HdebDetail(),
        val quality: Quality = Quality(),
    )

    /**
     * value is null when there was nothing to measure. days counts distinct local dates, and
     * statusOf() compares it with MIN_DAYS.
     */
    data class Indicator(
        val id: String,
        val name: String,
        val group: String,
        val value: Double?,
        val unit: String,
        val status: Status,
        val grade: Grade,
        val inSsi: Boolean,
        val days: Int,
        val methods: List<WuMethod>,
        val formula: String,
        val mdc: String,
        val note: String = "",
    )

    /** A correlation hypothesis between two indicators; association only, not cause. */
    data class Hypothesis(
        val id: String,
        val text: String,
        val r: Double?,
        val n: Int,
        val status: Status,
        val confounderRefs: List<String>,
    )

    /**
     * ssi is null whenever state is Insufficient, meaning confidence is below 0.5.
     */
    data class PathwayScore(
        val id: String,
        val name: String,
        val ssi: Int?,
        val confidence: Double,
        val state: State,
        val blockers: List<String>,
    )

    /**
     * burdenIndex is the method minutes handed out divided by SINGLE_BURDEN_CAP. worstPathway is
     * the confident pathway with the lowest score.
     */
    data class ZongShen(
        val score: Int,
        val confidence: Double,
        val burdenIndex: Double,
        val worstPathway: String?,
        val drivers: List<String>,
        val blockers: List<String>,
        val hdebCoverage: Double,
        val pathwayScores: List<PathwayScore>,
    )

    data class MethodAdvice(
        val method: WuMethod,
        val priority: Int,
        val priorityScore: Double,
        val burden: Int,
        val actions: List<String>,
        val stopConditions: List<String>,
    )

    data class Result(
        val state: State,
        val gate: Gate,
        val indicators: List<Indicator>,
        val zongShen: ZongShen,
        val zhouShen: List<Hypothesis>,
        val methods: List<MethodAdvice>,
        val primaryPathway: String?,
        val primarySsi: Int?,
        val hdeb: HdebReadiness,
        val hdebDetail: HdebDetail,
        val quality: Quality,
    ) {
        val pathwayScores: List<PathwayScore> get() = zongShen.pathwayScores
    }

    /** Change of one indicator between two windows; level 2 = the change continued (confirmed). */
    data class Delta(
        val id: String,
        val name: String,
        val diff: Double?,
        val changed: Boolean,
        val label: String,
        val level: Int = 1,
        val improved: Boolean = false,
        val previous: Double? = null,
        val current: Double? = null,
        val unit: String = "",
    ) {
        /**
         * True only for level 2 or higher.
         */
        val confirmed: Boolean get() = level >= 2
    }

    data class Combined(
        val perDisease: List<Pair<String, Int>>,
        val perDiseaseConfidence: List<Pair<String, Double>>,
        val score: Int,
        val state: State,
        val gate: Gate,
        val sharedDrivers: List<String>,
        val sequence: List<String>,
        val conflicts: List<String>,
        val hardEndpoints: List<String>,
        val burdenMinutes: Int,
    )

    /** A managed chronic pathway: its SSI indicators and the endpoints only a lab or clinic can confirm. */
    data class Disease(
        val id: String,
        val name: String,
        val ssiIndicators: List<String>,
        val hardEndpoints: List<String>,
    )

    /** Keyed by pathway id (the same ids as JourneyCatalog's pathways). */
    val diseases: Map<String, Disease> = listOf(
        Disease("sleep", "睡眠",
            listOf("sleep_eff", "sleep_duration", "sleep_midpoint_sd", "rhr", "nocturnal_dip", "spo2_low_burden", "spo2_night_lowest"),
            listOf("睡眠呼吸问题排查（专科）")),
        Disease("hypertension", "高血压",
            listOf("bp_mean", "pulse_pressure", "rhr", "nocturnal_dip", "sleep_duration", "met_min_week", "body"),
            listOf("袖带血压计校准 / 诊室血压")),
        Disease("glucose", "糖代谢",
            listOf("fasting_glucose", "postprandial", "body", "met_min_week", "sedentary_breaks", "sleep_duration"),
            listOf("医院血糖化验")),
        Disease("uric_acid", "高尿酸",
            listOf("uric", "body", "met_min_week", "sedentary_breaks"),
            listOf("血尿酸化验")),
    ).associateBy { it.id }

    /** Pathway (or "cond-" disease id) → the disease key of [diseases], or null when none fits. */
    fun diseaseForPathway(pathwayId: String): String? =
        pathwayId.takeIf { it in diseases } ?: TcmCatalog.pathwayOfDisease(pathwayId)?.takeIf { it in diseases }

    /**
     * An indicator backed by fewer distinct days than this is marked Insufficient, whatever its
     * value.
     */
    private const val MIN_DAYS = 3
    /**
     * methodAdvice() shares this many minutes across methods, which is at most 5 actions at 5
     * minutes each.
     */
    private const val SINGLE_BURDEN_CAP = 25
    /**
     * Used only in the conflict check of combine() when more than one disease is chosen.
     */
    private const val MULTI_BURDEN_CAP = 35
    private const val MINUTES_PER_ACTION = 5

    /**
     * The ranges are closed. An upper bound of Double.MAX_VALUE means "at least the lower bound".
     */
    private class Spec(
        val id: String, val name: String, val group: String, val unit: String, val grade: Grade,
        val inSsi: Boolean, val methods: List<WuMethod>, val formula: String, val mdc: Double,
        /** Good range and the wider watch range; null = compared only with the own baseline. */
        val good: ClosedFloatingPointRange<Double>?, val watch: ClosedFloatingPointRange<Double>?,
        /** Poor on these counts as a reason to see a doctor first. */
        val red: Boolean = false,
    )

    /**
     * The order of this list is the order of Result.indicators. Grade C specs have no ranges, so
     * they are only ever Observed or Insufficient.
     */
    private val specs: List<Spec> = listOf(
        Spec("rhr", "夜间静息心率", "cardio", "bpm", Grade.A, true, listOf(WuMethod.An, WuMethod.Ding),
            "每日最低心率的平均", 3.0, 50.0..100.0, 45.0..110.0),
        Spec("nocturnal_dip", "夜间心率下降", "cardio", "%", Grade.B, true, listOf(WuMethod.An),
            "(日间均值 − 夜间均值) ÷ 日间均值", 3.0, 10.0..20.0, 5.0..25.0),
        Spec("hrv_baseline", "HRV 基线", "stress", "ms", Grade.C, false, listOf(WuMethod.An, WuMethod.Jie),
            "设备 HRV 均值（厂商算法）", 5.0, null, null),
        Spec("sleep_eff", "睡眠效率", "sleep", "%", Grade.A, true, listOf(WuMethod.An, WuMethod.Ding),
            "睡着分钟 ÷ 卧床分钟", 3.0, 85.0..100.0, 75.0..100.0),
        Spec("sleep_duration", "睡眠时长", "sleep", "小时", Grade.A, true, listOf(WuMethod.An, WuMethod.Ding),
            "每晚睡着时长的平均", 0.5, 7.0..9.0, 6.0..10.0),
        Spec("sleep_midpoint_sd", "入睡中点波动", "sleep", "分钟", Grade.B, true, listOf(WuMethod.Ding),
            "每晚睡眠中点的标准差", 10.0, 0.0..30.0, 0.0..60.0),
        Spec("spo2_low_burden", "夜间低氧占比", "cardio", "%", Grade.B, true, listOf(WuMethod.Kai),
            "夜间血氧 <90% 的读数占比", 1.0, 0.0..1.0, 0.0..5.0, red = true),
        Spec("spo2_night_lowest", "夜间最低血氧", "cardio", "%", Grade.A, true, listOf(WuMethod.Kai),
            "夜间血氧最低值", 2.0, 90.0..100.0, 88.0..100.0, red = true),
        Spec("breath_rate", "夜间呼吸率", "cardio", "次/分", Grade.C, false, listOf(WuMethod.Kai),
            "夜间呼吸率均值（设备推算）", 1.0, null, null),
        Spec("met_min_week", "每周活动量", "activity", "MET·min", Grade.B, true, listOf(WuMethod.Yang),
            "每个 ≥3 梅脱读数按 30 分钟计，折算到 7 天", 150.0, 600.0..Double.MAX_VALUE, 300.0..Double.MAX_VALUE),
        Spec("sedentary_breaks", "活跃时段", "activity", "段/日", Grade.B, true, listOf(WuMethod.Yang, WuMethod.Ding),
            "每日有步数的 30 分钟段数的平均", 1.0, 6.0..Double.MAX_VALUE, 3.0..Double.MAX_VALUE),
        Spec("bp_mean", "平均收缩压", "cardio", "mmHg", Grade.A, true, listOf(WuMethod.Jie, WuMethod.Yang),
            "收缩压读数的平均", 5.0, 90.0..135.0, 85.0..140.0, red = true),
        Spec("pulse_pressure", "脉压差", "cardio", "mmHg", Grade.B, true, listOf(WuMethod.Yang),
            "按时间配对的 收缩压 − 舒张压 的平均", 5.0, 30.0..50.0, 25.0..60.0),
        Spec("fasting_glucose", "空腹血糖", "metabolic", "mmol/L", Grade.B, true, listOf(WuMethod.Yang),
            "空腹血糖读数的平均", 0.3, 3.9..6.1, 3.5..7.0, red = true),
        Spec("postprandial", "餐后血糖", "metabolic", "mmol/L", Grade.B, true, listOf(WuMethod.Yang),
            "餐后血糖读数的平均", 0.5, 3.9..7.8, 3.5..11.1, red = true),
        // 性别未知时取较严的一端：<360 达标，360–420 关注。
        Spec("uric", "血尿酸", "metabolic", "μmol/L", Grade.B, true, listOf(WuMethod.Yang),
            "尿酸读数的平均", 20.0, 0.0..360.0, 0.0..420.0),
        Spec("body", "BMI", "metabolic", "kg/m²", Grade.A, true, listOf(WuMethod.Yang),
            "体重 ÷ 身高²（体成分读数）", 0.3, 18.5..23.9, 17.0..27.9),
        Spec("stress", "压力指数", "stress", "", Grade.C, false, listOf(WuMethod.Jie),
            "设备压力指数均值（厂商算法）", 5.0, null, null),
        Spec("fatigue", "疲劳指数", "stress", "", Grade.C, false, listOf(WuMethod.Jie, WuMethod.Yang),
            "设备疲劳指数均值（厂商算法）", 5.0, null, null),
        Spec("wear", "佩戴时长", "quality", "小时/日", Grade.A, false, listOf(WuMethod.Ding),
            "每日佩戴小时数", 1.0, 8.0..24.0, 6.0..24.0),
        Spec("medication", "用药完成", "quality", "%", Grade.A, false, listOf(WuMethod.Ding),
            "已按医嘱服药次数 ÷ 应服次数", 5.0, 90.0..100.0, 75.0..100.0),
    )

    private val specById = specs.associateBy { it.id }

    /** Hypotheses: (id, text, confounders). */
    private val hypotheses = listOf(
        Triple("sleep_to_rhr", "睡眠时长 ↔ 夜间静息心率", listOf("咖啡因/酒", "用药")),
        Triple("sleep_to_bp", "睡眠时长 ↔ 血压", listOf("用药", "饮食")),
        Triple("steps_to_sleep_eff", "白天活跃时段 ↔ 当晚睡眠效率", listOf("班次", "光照")),
        Triple("stress_to_sleep_eff", "压力指数 ↔ 当晚睡眠效率", listOf("咖啡因/酒", "噪声")),
    )

    /**
     * Read on every call, so a change of the system zone applies to the next evaluation.
     */
    private val zone: ZoneId get() = ZoneId.systemDefault()
    private fun dateOf(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    private fun hourOf(millis: Long): Int = Instant.ofEpochMilli(millis).atZone(zone).hour
    /**
     * Night means local hours 0 to 5.
     */
    private fun isNight(millis: Long): Boolean = hourOf(millis) < 6
    private fun days(points: List<Point>): Int = points.map { dateOf(it.millis) }.distinct().size

    /**
     * Grade C weighs 0, so such indicators never move a score or a confidence, even when flagged.
     */
    private fun weight(grade: Grade): Double = when (grade) {
        Grade.A -> 1.0
        Grade.B -> 0.6
        Grade.C -> 0.0
    }

    private fun points(status: Status): Double? = when (status) {
        Status.Good -> 100.0
        Status.Watch -> 60.0
        Status.Poor -> 20.0
        else -> null
    }

    /**
     * Confidence is checked before score. Score 82 with confidence 0.4 is Insufficient; with
     * confidence 0.9 it is Stable, and 65 is Fluctuating.
     */
    private fun stateOf(score: Int, confidence: Double): State = when {
        confidence < 0.5 -> State.Insufficient
        score >= 80 -> State.Stable
        score >= 60 -> State.Fluctuating
        else -> State.NeedsAttention
    }

    /** Raw value and the number of days it rests on, per indicator. */
    private fun measure(s: Signals): Map<String, Pair<Double?, Int>> {
        val out = mutableMapOf<String, Pair<Double?, Int>>()
        fun mean(list: List<Point>): Double? = list.takeIf { it.isNotEmpty() }?.map { it.value }?.average()

        // 静息心率：每日最低心率的平均
        val hrByDay = s.hr.groupBy { dateOf(it.millis) }
        // Daily minima of 58 and 62 give 60. days counts every date that has any heart-rate
        // reading.
        out["rhr"] = hrByDay.values.map { day -> day.minOf { it.value } }.takeIf { it.isNotEmpty() }?.average() to hrByDay.size
        // 夜间下降
        val dayHr = s.hr.filterNot { isNight(it.millis) }
        val nightHr = s.hr.filter { isNight(it.millis) }
        // A day mean of 80 and a night mean of 64 give (80 − 64) ÷ 80 × 100 = 20%. A window
        // without both day and night readings yields null.
        val dip = if (dayHr.isNotEmpty() && nightHr.isNotEmpty()) {
            val d = dayHr.map { it.value }.average()
            (d - nightHr.map { it.value }.average()) / d * 100.0
        } else null
        out["nocturnal_dip"] = dip to nightHr.map { dateOf(it.millis) }.distinct().size
        out["hrv_baseline"] = mean(s.hrv) to days(s.hrv)

        // 睡眠
        val nights = s.sleep
        // 420 minutes asleep over 480 minutes in bed gives 87.5%. Values are capped at 100, and
        // nights with zero or negative length are skipped.
        val effs = nights.mapNotNull { n ->
            val inBed = (n.sleepEnd.toEpochMilli() - n.sleepStart.toEpochMilli()) / 60_000.0
            if (inBed > 0) (n.totalMinutes / inBed * 100.0).coerceAtMost(100.0) else null
        }
        out["sleep_eff"] = effs.takeIf { it.isNotEmpty() }?.average() to effs.size
        out["sleep_duration"] = nights.takeIf { it.isNotEmpty() }?.map { it.totalMinutes / 60.0 }?.average() to nights.size
        // 中点按分钟计，以正午为界展开，使 23:30 与 00:30 相距 60 分钟
        val mids = nights.map { n ->
            val mid = Instant.ofEpochMilli((n.sleepStart.toEpochMilli() + n.sleepEnd.toEpochMilli()) / 2).atZone(zone)
            // 23:30 becomes 1410, which shifts to −30, and 00:30 stays at 30.
            val m = mid.hour * 60 + mid.minute
            (if (m >= 12 * 60) m - 24 * 60 else m).toDouble()
        }
        // At least two nights are needed. sd() is the population deviation.
        out["sleep_midpoint_sd"] = (if (mids.size >= 2) sd(mids) else null) to mids.size

        // 血氧与呼吸（夜间）
        val nightSpo2 = s.spo2.filter { isNight(it.millis) }
        // The percentage of night readings below 90. It is null when there are no night readings.
        out["spo2_low_burden"] = nightSpo2.takeIf { it.isNotEmpty() }?.let { l -> l.count { it.value < 90.0 } * 100.0 / l.size } to days(nightSpo2)
        out["spo2_night_lowest"] = nightSpo2.minOfOrNull { it.value } to days(nightSpo2)
        // Falls back to all breath readings when none fall at night.
        val nightBreath = s.breath.filter { isNight(it.millis) }.ifEmpty { s.breath }
        out["breath_rate"] = mean(nightBreath) to days(nightBreath)

        // 活动
        val activeMet = s.met.filter { it.value >= 3.0 }
        val coveredDays = s.daysCovered.coerceAtLeast(1)
        // Readings of 4.0, 5.0 and 2.0 MET over 7 covered days give (4 × 30 + 5 × 30) × 7 ÷ 7 =
        // 270. The value is null only when there are no MET readings at all; with readings that
        // are all below 3 it is 0.
        out["met_min_week"] = (if (s.met.isNotEmpty()) activeMet.sumOf { it.value * 30.0 } * 7.0 / coveredDays else null) to days(s.met)
        // Counts the nonzero 30-minute step points per local date. Dates with no active point do
        // not enter the average.
        val activeHalfHoursPerDay = SteadyModelActiveHalfHoursPerDayGrouping(
            s.steps30.filter { it.value > 0.0 }.map { dateOf(it.millis).toString() to it.millis },
        ).eachCount()
        out["sedentary_breaks"] = activeHalfHoursPerDay.values.takeIf { it.isNotEmpty() }?.average() to activeHalfHoursPerDay.size

        // 血压：收缩与舒张按时间排序后逐条配对
        val bpSys = s.bpSys.sortedWith(SteadyModelBpReadingsSortedBy())
        val bpDia = s.bpDia.sortedWith(SteadyModelBpReadingsSortedBy())
        out["bp_mean"] = mean(bpSys) to days(bpSys)
        // Pairs by position after sorting. Extra readings on the longer list are dropped, and the
        // day count uses only the paired systolic readings.
        val pp = bpSys.zip(bpDia).map { (sys, dia) -> sys.value - dia.value }
        out["pulse_pressure"] = pp.takeIf { it.isNotEmpty() }?.average() to days(bpSys.take(pp.size))

        // 代谢
        out["fasting_glucose"] = mean(s.fastingBg) to days(s.fastingBg)
        out["postprandial"] = mean(s.postBg) to days(s.postBg)
        out["uric"] = mean(s.uric) to days(s.uric)
        out["body"] = mean(s.bmi) to days(s.bmi)
        out["stress"] = mean(s.stress) to days(s.stress)
        out["fatigue"] = mean(s.fatigue) to days(s.fatigue)

        // 执行/质量：给定值覆盖整个窗口
        out["wear"] = s.wearHoursPerDay to (if (s.wearHoursPerDay != null) s.daysCovered else 0)
        // A fraction of 0.92 is stored as 92%.
        out["medication"] = s.medicationAdherence?.let { it * 100.0 } to (if (s.medicationAdherence != null) s.daysCovered else 0)
        return out
    }

    /**
     * The checks run in order. With rhr at 105, the value misses 50..100 but falls in 45..110, so
     * the status is Watch; at 115 it is Poor.
     */
    private fun statusOf(spec: Spec, value: Double?, days: Int): Status = when {
        value == null || days < MIN_DAYS -> Status.Insufficient
        spec.grade == Grade.C || spec.good == null -> Status.Observed
        value in spec.good -> Status.Good
        spec.watch != null && value in spec.watch -> Status.Watch
        else -> Status.Poor
    }

    /**
     * Divides by n, not n − 1.
     */
    private fun sd(values: List<Double>): Double {
        val m = values.average()
        return sqrt(values.sumOf { (it - m) * (it - m) } / values.size)
    }

    /**
     * Needs at least 7 pairs, and returns null when either side is constant. Since sd() divides by
     * n, covariance ÷ n ÷ (sx × sy) gives the usual r in −1..1.
     */
    private fun pearson(pairs: List<Pair<Double, Double>>): Double? {
        if (pairs.size < 7) return null
        val xs = pairs.map { it.first }
        val ys = pairs.map { it.second }
        val sx = sd(xs)
        val sy = sd(ys)
        if (sx == 0.0 || sy == 0.0) return null
        val mx = xs.average()
        val my = ys.average()
        return pairs.sumOf { (x, y) -> (x - mx) * (y - my) } / pairs.size / (sx * sy)
    }

    private fun dailyMean(points: List<Point>): Map<LocalDate, Double> =
        points.groupBy { dateOf(it.millis) }.mapValues { (_, l) -> l.map { it.value }.average() }

    private fun hypothesesOf(s: Signals): List<Hypothesis> {
        // Keyed by the night's date; when two nights share a date, the later one wins.
        val sleepByDate = s.sleep.associate { it.date to it.totalMinutes / 60.0 }
        // 睡眠效率记在入睡那天，与当天白天的活动/压力配对
        val effByDate = s.sleep.mapNotNull { n ->
            val inBed = (n.sleepEnd.toEpochMilli() - n.sleepStart.toEpochMilli()) / 60_000.0
            if (inBed > 0) n.date to n.totalMinutes / inBed * 100.0 else null
        }.toMap()
        // The daily minimum heart rate, matching the daily part of rhr in measure().
        val rhrByDate = s.hr.groupBy { dateOf(it.millis) }.mapValues { (_, l) -> l.minOf { it.value } }
        val stepsByDate = dailyMean(s.steps30)
        // Only dates present in both maps form pairs.
        fun pair(a: Map<LocalDate, Double>, b: Map<LocalDate, Double>) = a.keys.intersect(b.keys).map { a.getValue(it) to b.getValue(it) }
        val pairsById = mapOf(
            "sleep_to_rhr" to pair(sleepByDate, rhrByDate),
            "sleep_to_bp" to pair(sleepByDate, dailyMean(s.bpSys)),
            "steps_to_sleep_eff" to pair(stepsByDate, effByDate),
            "stress_to_sleep_eff" to pair(dailyMean(s.stress), effByDate),
        )
        return hypotheses.map { (id, text, confounders) ->
            val pairs = pairsById[id].orEmpty()
            val r = pearson(pairs)
            // An |r| of 0.3 or more is flagged Watch, a smaller r is Observed, and too few pairs
            // give Insufficient.
            val status = when {
                r == null -> Status.Insufficient
                abs(r) >= 0.3 -> Status.Watch
                else -> Status.Observed
            }
            Hypothesis(id, text, r, pairs.size, status, confounders)
        }
    }

    /**
     * Always one decimal with Locale.CHINA, for example 3.0.
     */
    private fun fmt(v: Double): String = String.format(Locale.CHINA, "%.1f", v)

    private fun methodAdvice(indicators: List<Indicator>): List<MethodAdvice> {
        // A linked map keeps the order in which methods were first met.
        val acc = linkedMapOf<WuMethod, SteadyModelMethodAdviceAcc>()
        indicators.filter { it.status == Status.Watch || it.status == Status.Poor }.forEach { ind ->
            val severity = if (ind.status == Status.Poor) 2.0 else 1.0
            ind.methods.forEach { m ->
                val a = acc.getOrPut(m) { SteadyModelMethodAdviceAcc() }
                a.score += severity * weight(ind.grade)
                a.actions += "${m.displayName}：把「${ind.name}」拉回参考范围（当前 ${ind.value?.let(::fmt) ?: "—"} ${ind.unit}）"
                a.stop += "「${ind.name}」持续偏离或出现不适时暂停并就医"
            }
        }
        // 按分数排序后逐法分配负担，总负担不超过单人上限，超出的动作先减掉
        var left = SINGLE_BURDEN_CAP
        return acc.entries.sortedWith(SteadyModelMethodAdviceSortedByDescending()).mapIndexedNotNull { i, (method, a) ->
            val n = minOf(a.actions.size, left / MINUTES_PER_ACTION)
            if (n <= 0) return@mapIndexedNotNull null
            left -= n * MINUTES_PER_ACTION
            // Actions are cut down to the budget, but every stop condition is kept.
            MethodAdvice(method, i + 1, a.score, n * MINUTES_PER_ACTION, a.actions.take(n), a.stop.toList())
        }
    }

    /**
     * Suppose rhr (A) is Good, sleep_eff (A) is Watch and nocturnal_dip (B) is Insufficient. The
     * total weight is 2.6 and the judged weight 2.0, so the score is (100 + 60) ÷ 2 = 80 and the
     * confidence is 2.0 ÷ 2.6 × factor ≈ 0.77 × factor. With nothing judged, both are 0.
     */
    private fun scoreOf(inds: List<Indicator>, hdebFactor: Double): Pair<Int, Double> {
        val ssi = inds.filter { it.inSsi }
        val total = ssi.sumOf { weight(it.grade) }
        val judged = ssi.filter { points(it.status) != null }
        val judgedWeight = judged.sumOf { weight(it.grade) }
        val score = if (judgedWeight > 0) (judged.sumOf { weight(it.grade) * points(it.status)!! } / judgedWeight).roundToInt() else 0
        val confidence = if (total > 0) judgedWeight / total * hdebFactor else 0.0
        return score to confidence
    }

    /**
     * Poor names come first, then Watch names, then SSI indicators that lack records.
     */
    private fun blockersOf(inds: List<Indicator>): List<String> =
        inds.filter { it.status == Status.Poor }.map { it.name } +
            inds.filter { it.status == Status.Watch }.map { it.name } +
            inds.filter { it.inSsi && it.status == Status.Insufficient }.map { "${it.name}（记录不足）" }

    /** Scores one window of signals; [pathwayId] picks the primary pathway. */
    fun evaluate(signals: Signals, pathwayId: String): Result {
        val measured = measure(signals)
        val indicators = specs.map { spec ->
            val (value, days) = measured[spec.id] ?: (null to 0)
            Indicator(
                id = spec.id, name = spec.name, group = spec.group, value = value, unit = spec.unit,
                status = statusOf(spec, value, days), grade = spec.grade, inSsi = spec.inSsi, days = days,
                methods = spec.methods, formula = spec.formula,
                mdc = "变化超过 ${fmt(spec.mdc)} ${spec.unit} 才计为变化",
            )
        }
        val hdebCoverage = signals.hdeb.count / 4.0
        val wearFactor = if ((signals.wearHoursPerDay ?: 24.0) < 8.0) 0.9 else 1.0
        // Two domains give 0.85 + 0.075 = 0.925. A method break multiplies by 0.85 to about 0.786,
        // and under 8 wear hours multiplies by 0.9 to about 0.708.
        val factor = (0.85 + 0.15 * hdebCoverage) * signals.quality.factor() * wearFactor
        val byId = indicators.associateBy { it.id }
        // Null when the id matches no disease, in which case all indicators are scored.
        val primary = diseaseForPathway(pathwayId)
        // The overall state is that of the managed (primary) pathway's indicators; without one,
        // every SSI indicator counts.
        val scored = primary?.let { p -> diseases.getValue(p).ssiIndicators.mapNotNull { byId[it] } } ?: indicators
        val (score, confidence) = scoreOf(scored, factor)
        val pathwayScores = diseases.values.map { d ->
            val inds = d.ssiIndicators.mapNotNull { byId[it] }
            val (ssi, conf) = scoreOf(inds, factor)
            val state = stateOf(ssi, conf)
            PathwayScore(d.id, d.name, if (state == State.Insufficient) null else ssi, conf, state, blockersOf(inds))
        }
        val gate = when {
            // Checks every indicator, not only those of the primary pathway.
            indicators.any { it.status == Status.Poor && specById[it.id]?.red == true } -> Gate.Red
            confidence < 0.5 -> Gate.Unknown
            score >= 80 -> Gate.Green
            else -> Gate.Yellow
        }
        val methods = methodAdvice(indicators)
        // worstPathway skips pathways whose score is null or whose confidence is below 0.5.
        val zongShen = ZongShen(
            score = score,
            confidence = confidence,
            burdenIndex = methods.sumOf { it.burden } / SINGLE_BURDEN_CAP.toDouble(),
            worstPathway = pathwayScores.filter { it.ssi != null && it.confidence >= 0.5 }.minByOrNull { it.ssi!! }?.id,
            drivers = indicators.filter { it.inSsi && it.status == Status.Good }.map { it.name },
            blockers = blockersOf(indicators),
            hdebCoverage = hdebCoverage,
            pathwayScores = pathwayScores,
        )
        return Result(
            state = stateOf(score, confidence),
            gate = gate,
            indicators = indicators,
            zongShen = zongShen,
            zhouShen = hypothesesOf(signals),
            methods = methods,
            primaryPathway = primary,
            primarySsi = pathwayScores.firstOrNull { it.id == primary }?.ssi,
            hdeb = signals.hdeb,
            hdebDetail = signals.hdebDetail,
            quality = signals.quality,
        )
    }

    /** Indicator by indicator change from [before] to [now]; a change within the MDC is noise. */
    fun compare(now: Result, before: Result): List<Delta> {
        // Indicators absent from before produce no Delta.
        val prev = before.indicators.associateBy { it.id }
        return now.indicators.mapNotNull { ind ->
            val p = prev[ind.id] ?: return@mapNotNull null
            val diff = if (ind.value != null && p.value != null) ind.value - p.value else null
            // The change must strictly exceed the MDC. rhr moving from 60 to 63.5 counts as a
            // rise, while a move to 62.9 counts as no change.
            val changed = diff != null && abs(diff) > (specById[ind.id]?.mdc ?: 0.0)
            val label = when {
                diff == null -> "无法比较"
                !changed -> "持平"
                diff > 0 -> "上升"
                else -> "下降"
            }
            Delta(ind.id, ind.name, diff, changed, label, previous = p.value, current = ind.value, unit = ind.unit)
        }
    }

    /** Several diseases at once: each keeps its score, the whole takes the worst one. */
    fun combine(diseaseIds: List<String>, result: Result): Combined {
        // Ids missing from the Result's pathway scores are ignored.
        val scores = diseaseIds.mapNotNull { id -> result.zongShen.pathwayScores.firstOrNull { it.id == id } }
        // A null score is reported as 0 here.
        val perDisease = scores.map { it.id to (it.ssi ?: 0) }
        val perDiseaseConfidence = scores.map { it.id to it.confidence }
        val confident = scores.filter { it.ssi != null && it.confidence >= 0.5 }
        val worst = confident.minOfOrNull { it.ssi!! }
        // Only confident scores reach this line, so confidence is passed as 1.0 and the state
        // follows the worst score alone.
        val state = if (worst == null) State.Insufficient else stateOf(worst, 1.0)
        val issueIds = result.indicators.filter { it.status == Status.Watch || it.status == Status.Poor }.map { it.id }.toSet()
        val chosen = diseaseIds.mapNotNull { diseases[it] }
        // An indicator counts as shared when it is Watch or Poor and sits in the SSI list of at
        // least two chosen diseases, such as body for hypertension and glucose.
        val sharedDrivers = issueIds.filter { id -> chosen.count { id in it.ssiIndicators } >= 2 }
            .mapNotNull { specById[it]?.name }
        // 启动顺序：偏离越大、依据越足的路径越先
        val sequence = scores.map { Triple(it.id, (100 - (it.ssi ?: 100)) * it.confidence, it.name) }
            .sortedWith(SteadyModelCombineSortedByDescending()).map { it.third }
        val burden = result.methods.sumOf { it.burden }
        // Each method of every flagged indicator counts 5 minutes. Six flagged indicators with one
        // method each give 30 minutes, which is over the single cap but within the multi cap.
        val requested = result.indicators.filter { it.id in issueIds }.sumOf { it.methods.size } * MINUTES_PER_ACTION
        // The larger cap applies only when more than one known disease is chosen.
        val cap = if (chosen.size > 1) MULTI_BURDEN_CAP else SINGLE_BURDEN_CAP
        val conflicts = buildList {
            if (requested > cap) add("合并负担 $requested 分钟超过 $cap 分钟上限，先减量")
        }
        return Combined(
            perDisease = perDisease,
            perDiseaseConfidence = perDiseaseConfidence,
            score = worst ?: 0,
            state = state,
            gate = result.gate,
            sharedDrivers = sharedDrivers,
            sequence = sequence,
            conflicts = conflicts,
            hardEndpoints = chosen.flatMap { it.hardEndpoints }.distinct(),
            burdenMinutes = burden,
        )
    }

    /** One line for the card head. */
    fun summary(result: Result): String {
        val shen = result.zongShen
        return buildString {
            append(result.state.label)
            // The score is left out when the state is Insufficient. Confidence is shown as a
            // rounded percentage.
            if (result.state != State.Insufficient) append(" · 综合观测 ${shen.score} 分")
            append(" · 依据 ${(shen.confidence * 100).roundToInt()}%")
            append(" · 启动条件 ${result.gate.label}")
        }
    }
}
