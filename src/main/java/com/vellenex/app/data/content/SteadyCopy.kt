/*
 * Holds the fixed Chinese display text for the steady-state model: explanation lists for the
 * algorithm, a status legend, labels and prompts for each domain, plain-language lines, reference
 * notes for each indicator, device ranges and evidence-grade labels. Each function is a pure
 * mapping, either an exhaustive `when` over an enum or a map lookup by string id. No mutable state
 * is shared and no call order is needed. Because every `when` has no else branch, adding a
 * constant to Domain, Layer, WuMethod, MetricKey or SteadyModel.Grade stops compilation until the
 * matching function here gets a branch.
 */
package com.vellenex.app.data.content

import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.theory.SteadyModel

/**
 * As a Kotlin object, the lists and the REFS map are built once on first access and then shared by
 * every caller through read-only List and Map types.
 */
object SteadyCopy {

    // ── 算法说明 ──
    val layerAlgorithm = listOf(
        "整体状态：21 项指标按证据等级加权（A 级权重最高，C 级不参与），再乘四域完整度系数；可用权重不足 50% 时只给「待补证」，不给稳定/波动结论。",
        "关联假设：两个指标在同一时间窗内做相关分析，记录对数不足或存在混杂因素时只登记假设，不展示为结论。",
        "具体指标：每项与参考范围或个人基线逐项对照，标注达标 / 关注 / 偏离 / 记录不足；缺失值不补 0。",
    )

    /**
     * This is text only: nothing in this object computes or enforces the 0.85–1.0 completeness
     * range it states, so the sentence stays accurate only while it matches the code that applies
     * the factor.
     */
    val hdebAlgorithm = listOf(
        "四位一体（H 神 / D 食 / E 境 / B 体）回答的是「资料够不够」，不是健康分。",
        "四域完整度只调整可信度（0.85–1.0），不改动任何设备测得的数值。",
        "某域暂无数据时该域标「未补资料」，只降低可信度，不推断为异常。",
    )

    /**
     * The 25 and 35 minute daily caps and the five method names live here as prose, and
     * methodPlain repeats the same five names.
     */
    val methodAlgorithm = listOf(
        "五法不是五个疗程，而是五类可执行动作的分组：安神（睡眠情绪）、解郁（压力）、开窍（呼吸缺氧）、定志（作息执行）、养正（饮食活动代谢）。",
        "只有当对应指标出现偏离时，该方法才会生成动作；优先级按偏离程度与每日负担排序。",
        "每日总负担有上限（单人约 25 分钟、多病约 35 分钟），超出时先减量，不按医学最优堆叠。",
    )

    /**
     * The six stages are named only inside this string, so a change to the stage count has to be
     * made in this text as well.
     */
    val rebuildAlgorithm = listOf(
        "稳态重建分 6 个阶段：选目标 → 建基线 → 首版方案 → 按周复盘 → 稳住降负担 → 阶段总结。",
        "阶段由真实业务事件推进（目标确认、设备绑定、处方签署、复盘完成），模型不会自动跳阶段。",
        "每个阶段都标注负责人和进入条件；未满足条件时停留原阶段，不伪造进度。",
    )

    // ── 状态图例 ──
    val statusLegend = listOf(
        "达标" to "在参考范围或个人基线内",
        "关注" to "轻度偏离，先看趋势与佩戴质量",
        "偏离" to "明显超出参考范围，建议复核或就医",
        "观察" to "按设备推算项，只看趋势，不参与判定",
        "记录不足" to "数据不够，不判断稳不稳",
    )

    // ── 域标签 / 名称 ──
    fun domainShort(domain: Domain): String = when (domain) {
        // Each single-character label matches the "H 神 / D 食 / E 境 / B 体" pairing written in
        // hdebAlgorithm, so renaming one means editing both.
        Domain.H -> "神"
        Domain.D -> "食"
        Domain.E -> "境"
        Domain.B -> "体"
    }

    /**
     * This returns the long form of the same four domains; domainShort gives the one-character
     * form.
     */
    fun domainName(domain: Domain): String = when (domain) {
        Domain.H -> "心神与情绪"
        Domain.D -> "饮食与习惯"
        Domain.E -> "环境与作息"
        Domain.B -> "身体与体征"
    }

    // ── 每域提问 ──
    fun domainQuestion(domain: Domain): String = when (domain) {
        // It returns what the user is asked to provide for each domain, phrased as a list of
        // topics rather than a question sentence.
        Domain.H -> "你的目标、压力、情绪、家人支持和执行障碍"
        Domain.D -> "你吃什么、什么时候吃、咖啡因与酒精、补充剂"
        Domain.E -> "作息班次、光照、噪声、卧室条件"
        Domain.B -> "设备测到的体征、症状、检查化验、用药与过敏"
    }

    // ── 缺资料引导 ──
    fun domainMissingAction(domain: Domain): String = when (domain) {
        // This is the prompt for a domain marked as missing data, and each entry mirrors the
        // topics in domainQuestion for that same domain.
        Domain.H -> "补目标、压力自评、家人支持与执行障碍"
        Domain.D -> "补饮食记录、进餐时间、咖啡因/酒精"
        Domain.E -> "补班次、卧室光照/噪声与运动条件"
        Domain.B -> "同步设备、补症状/检查化验/用药"
    }

    // ── 层级解释（白话） ──
    fun layerPlain(layer: Layer): Pair<String, String> = when (layer) {
        // The function returns title to description. Each title equals the prefix before "：" in
        // the matching layerAlgorithm entry, e.g. Zongshen gives "整体状态", the prefix of the first
        // entry.
        Layer.Zongshen -> "整体状态" to "把所有指标合起来看：现在稳不稳、负担重不重、要不要先处理风险"
        Layer.Zhoushen -> "关联假设" to "两个指标是否真的互相影响；记录不够时只登记假设，不下结论"
        Layer.Cangshen -> "具体指标" to "逐项对照参考范围，指出哪一项达标、哪一项要关注"
    }

    // ── 五法一句话（白话） ──
    fun methodPlain(method: WuMethod): String = when (method) {
        // Every string begins with the method name and a full-width colon, using the same five
        // names listed in methodAlgorithm.
        WuMethod.An -> "安神：先把睡眠与情绪稳住"
        WuMethod.Jie -> "解郁：减少压力与情绪负荷"
        WuMethod.Kai -> "开窍：改善呼吸、鼻通气与缺氧"
        WuMethod.Ding -> "定志：建立规律作息与执行习惯"
        WuMethod.Yang -> "养正：饮食、活动与代谢支持"
    }

    // ── 指标级 参考 / 意义 / 依据 ──
    data class IndicatorRef(val range: String, val meaning: String, val basis: String)

    /**
     * The map holds 21 entries, matching the "21 项指标" stated in layerAlgorithm. Its keys contain
     * underscores, which matters for indicatorRefBySubId, since that function matches ids ending
     * in "_" plus a key.
     */
    private val REFS: Map<String, IndicatorRef> = mapOf(
        "rhr" to IndicatorRef(
            range = "成人静息心率 60–100 次/分；长期规律运动者可 50–60 次/分",
            meaning = "夜里最低心率，通常越低说明恢复越充分；低于 50 且伴头晕、乏力时应评估",
            basis = "AHA 心率科普 + 设备夜间实测",
        ),
        "nocturnal_dip" to IndicatorRef(
            range = "夜间心率较日间下降 10%–20% 为常见",
            meaning = "下降太少说明夜间交感神经没放松；下降过多需结合症状看",
            basis = "昼夜心率节律公开说明",
        ),
        "hrv_baseline" to IndicatorRef(
            range = "无通用正常范围，只与自己的历史基线比较",
            meaning = "HRV 受年龄、体能、睡眠和压力影响；厂商算法黑箱，只看趋势",
            basis = "厂商说明（C 级证据）",
        ),
        "sleep_eff" to IndicatorRef(
            range = "睡眠效率 ≥85% 为常见参考；低于 75% 提示入睡困难或频繁醒来",
            meaning = "躺床时间里有几成真的睡着了；小睡不计入",
            basis = "睡眠医学通用说明",
        ),
        "sleep_duration" to IndicatorRef(
            range = "成人建议 7–9 小时/晚",
            meaning = "长期少于 6 小时或超过 10 小时都与代谢和情绪风险相关",
            basis = "AASM/SRS 睡眠时长建议",
        ),
        "sleep_midpoint_sd" to IndicatorRef(
            range = "入睡中点波动 ≤30 分钟为规律；>60 分钟为不规律",
            meaning = "每天入睡时间是否稳定；作息漂移会让其他指标一起波动",
            basis = "睡眠规律性公开说明",
        ),
        "spo2_low_burden" to IndicatorRef(
            range = "夜间血氧低于 90% 的时间占比 <1% 为常见参考；≥5% 建议专科评估",
            meaning = "夜里有多少时间处于低氧；持续偏高需排查睡眠呼吸问题",
            basis = "CT90 说明（非诊断）",
        ),
        "spo2_night_lowest" to IndicatorRef(
            range = "夜间最低血氧 ≥90%",
            meaning = "整夜最低点；单次低值先复测，持续 <90% 伴憋醒应就医",
            basis = "脉搏血氧科普说明",
        ),
        "breath_rate" to IndicatorRef(
            range = "成人静息呼吸 12–20 次/分，夜间略低",
            meaning = "夜间呼吸次数；明显升高可能与发热、焦虑或呼吸问题有关",
            basis = "按设备推算（C 级证据）",
        ),
        "met_min_week" to IndicatorRef(
            range = "每周 600–1200 MET·min（约等于 150–300 分钟中等强度运动）",
            meaning = "一周的活动总量；低于 300 说明活动明显不足",
            basis = "WHO 身体活动建议",
        ),
        "sedentary_breaks" to IndicatorRef(
            range = "每天 ≥6 个活跃 30 分钟段为常见参考",
            meaning = "白天有多少段时间真的在动；久坐打断越多越好",
            basis = "久坐行为研究说明",
        ),
        "bp_mean" to IndicatorRef(
            range = "家庭自测血压 <135/85 mmHg 为常见参考",
            meaning = "早晚血压的平均水平；设备为推算值，需袖带血压计校准",
            basis = "中国高血压防治指南（家庭血压）",
        ),
        "pulse_pressure" to IndicatorRef(
            range = "脉压差 30–50 mmHg 为常见；>60 mmHg 建议复测复诊",
            meaning = "收缩压减舒张压，反映血管弹性；单次异常先复测",
            basis = "血压测量通用说明",
        ),
        "fasting_glucose" to IndicatorRef(
            range = "静脉空腹血糖 3.9–6.1 mmol/L；设备值只作趋势",
            meaning = "空腹血糖偏高提示糖代谢压力；确诊必须靠医院化验",
            basis = "糖尿病诊断标准（化验）",
        ),
        "postprandial" to IndicatorRef(
            range = "餐后 2 小时静脉血糖 <7.8 mmol/L；设备值只作趋势",
            meaning = "吃完饭血糖升多少；波动过大比单点更值得关注",
            basis = "糖尿病诊断标准（化验）",
        ),
        "uric" to IndicatorRef(
            range = "血尿酸参考：男性 <420 μmol/L，女性 <360 μmol/L（化验）",
            meaning = "尿酸偏高与痛风、代谢综合征相关；设备值需实验室校准",
            basis = "高尿酸血症共识（化验）",
        ),
        "body" to IndicatorRef(
            range = "中国成人 BMI 18.5–23.9 kg/m² 为正常；24–27.9 超重",
            meaning = "体重与身高的比例；体脂率没有统一阈值，只看个人趋势",
            basis = "中国成人 BMI 分类标准",
        ),
        "stress" to IndicatorRef(
            range = "厂商压力指数 0–100，无通用阈值，只与个人基线比较",
            meaning = "压力负荷的趋势；不能据此判断焦虑症或抑郁",
            basis = "厂商说明（C 级证据）",
        ),
        "fatigue" to IndicatorRef(
            range = "厂商疲劳指数，无通用阈值，只与个人基线比较",
            meaning = "疲劳趋势；持续偏高建议排查睡眠、贫血、甲状腺等",
            basis = "厂商说明（C 级证据）",
        ),
        "wear" to IndicatorRef(
            range = "每天佩戴 ≥8 小时，数据才足以支撑判定",
            meaning = "戴得越久，结论越可靠；不足 8 小时会主动下调可信度",
            basis = "平台数据质量规则",
        ),
        "medication" to IndicatorRef(
            range = "按医嘱服药完成情况 ≥90% 为良好",
            meaning = "有没有按医嘱吃药；这是执行指标，不评价疗效",
            basis = "用药完成情况通用说明",
        ),
    )

    /**
     * Only exact keys are looked up here, and any unknown id returns null. For an id such as
     * "user_sleep_eff", this returns null, while indicatorRefBySubId falls back to suffix matching
     * and returns the "sleep_eff" entry.
     */
    fun indicatorRef(id: String): IndicatorRef? = REFS[id]

    /**
     * These range strings are kept apart from the REFS entries, so the same threshold written in
     * both places must be edited twice, e.g. Hr here and "rhr" there both state 60–100.
     */
    fun deviceRange(key: MetricKey): String = when (key) {
        MetricKey.Hr -> "60–100 次/分"
        MetricKey.Hrv -> "无通用正常范围，只与个人基线比较"
        MetricKey.Spo2 -> "95%–100%"
        MetricKey.Temp -> "体表温度无通用正常范围，只与个人基线比较"
        MetricKey.Bp -> "家庭自测 <135/85 mmHg"
        MetricKey.Bg -> "空腹 3.9–6.1 mmol/L"
        MetricKey.Stress -> "无通用正常范围，只与个人基线比较"
        MetricKey.Fatigue -> "无通用正常范围，只与个人基线比较"
        MetricKey.Breath -> "12–20 次/分"
        MetricKey.Steps -> "无通用正常范围，只与个人基线比较"
        MetricKey.Sleep -> "7–9 小时/晚"
        MetricKey.Body -> "BMI 18.5–23.9"
        // Blood and Ecg return a disclaimer instead of a numeric range, so any place that shows
        // this as a range will show that sentence.
        MetricKey.Blood -> "设备推算，以医院化验为准"
        MetricKey.Gsr -> "无通用正常范围，只与个人基线比较"
        MetricKey.Met -> "3–6 MET 为中等强度"
        MetricKey.Ecg -> "仅健康观察，不构成诊断"
    }

    // 先精确匹配；否则按键长降序找以 "_键" 结尾的最长匹配
    fun indicatorRefBySubId(id: String): IndicatorRef? =
        REFS[id] ?: REFS.entries
            .sortedByDescending { it.key.length }
            .firstOrNull { id.endsWith("_" + it.key) }
            ?.value

    /**
     * This is the label for each grade. The C text says it only shows a trend, which matches the
     * "观察" legend entry.
     */
    fun gradeName(grade: SteadyModel.Grade): String = when (grade) {
        SteadyModel.Grade.A -> "A 级 · 指南/共识或设备实测"
        SteadyModel.Grade.B -> "B 级 · 公开公式推算"
        SteadyModel.Grade.C -> "C 级 · 按设备推算，只看趋势"
    }

    /**
     * The C note says the grade does not enter the decision, which agrees with the exclusion of C
     * in layerAlgorithm.
     */
    fun gradeNote(grade: SteadyModel.Grade): String = when (grade) {
        SteadyModel.Grade.A -> "可直接用于判断稳定与否"
        SteadyModel.Grade.B -> "参与判断，但需结合佩戴与校准状态"
        SteadyModel.Grade.C -> "不进入判定，只用于观察趋势"
    }
}
