/*
 * Builds the reference descriptions that place a health metric value on a banded axis: each
 * MetricReference carries one or more rows of touching bands, a legend of the tones used, and
 * basis, note and unit text. Metrics with a population range get fixed bands from `of`. For the
 * six keys that `of` maps to null, `personal` chooses unit, text and precision and hands off to
 * `personalBaseline`. `personalBaseline` cuts the axis into below, within and above the user's own
 * interquartile range. The object holds no state, so every call builds a fresh reference.
 */
package com.vellenex.app.data.content

import com.vellenex.app.data.mock.MetricKey
import kotlin.math.max

/**
 * 各指标参考区间目录。
 *
 * 有公认参考区间的指标给出固定分档；无通用区间的指标按个人基线分档。
 */
object MetricReferenceCatalog {

    /**
     * The `when` has no else branch, so a new MetricKey will not compile until it gets a branch
     * here. In every row, the first band starts at the row minimum and the last ends at the row
     * maximum, and neighbouring bands share an endpoint. For example, Hr 100 is both the top of
     * Normal and the bottom of High, so the consumer decides which band it falls in. Blood passes
     * no unit, so the MetricReference default applies to it.
     */
    fun of(key: MetricKey): MetricReference? = when (key) {
        /** 静息心率 60–100 次/分为正常 */
        MetricKey.Hr -> MetricReference(
            rows = listOf(RefRow("", 30.0, 200.0, listOf(RefBand(30.0, 60.0, RefBandTone.Low), RefBand(60.0, 100.0, RefBandTone.Normal), RefBand(100.0, 200.0, RefBandTone.High)), decimals = 0)),
            legend = listOf(
                RefLegend("偏低", RefBandTone.Low),
                RefLegend("正常", RefBandTone.Normal),
                RefLegend("偏高", RefBandTone.High),
            ),
            basis = "成人静息心率通用参考（AHA）",
            note = "单次读数受活动、情绪与咖啡因影响；静息持续 <50 或 >100 次/分并伴心悸、胸闷、头晕请就医。",
            unit = "次/分",
        )

        /** SpO₂ ≥95% 正常，90–95% 偏低，<90% 明显偏低 */
        MetricKey.Spo2 -> MetricReference(
            rows = listOf(RefRow("", 70.0, 100.0, listOf(RefBand(70.0, 90.0, RefBandTone.Critical), RefBand(90.0, 95.0, RefBandTone.Low), RefBand(95.0, 100.0, RefBandTone.Normal)), decimals = 0)),
            legend = listOf(
                RefLegend("明显偏低", RefBandTone.Critical),
                RefLegend("偏低", RefBandTone.Low),
                RefLegend("正常", RefBandTone.Normal),
            ),
            basis = "WHO 脉搏血氧培训手册 · 成人静息血氧分级",
            note = "静息持续 <90% 属明显偏低，应尽快就医；海拔、末梢循环、指甲油与佩戴松动会影响读数。",
            unit = "%",
        )

        /** 收缩压、舒张压分两行分级 */
        MetricKey.Bp -> MetricReference(
            rows = listOf(
                RefRow("收缩压", 70.0, 200.0, listOf(RefBand(70.0, 90.0, RefBandTone.Low), RefBand(90.0, 120.0, RefBandTone.Normal), RefBand(120.0, 140.0, RefBandTone.Alert), RefBand(140.0, 200.0, RefBandTone.High)), decimals = 0),
                RefRow("舒张压", 40.0, 130.0, listOf(RefBand(40.0, 60.0, RefBandTone.Low), RefBand(60.0, 80.0, RefBandTone.Normal), RefBand(80.0, 90.0, RefBandTone.Alert), RefBand(90.0, 130.0, RefBandTone.High)), decimals = 0),
            ),
            legend = listOf(
                RefLegend("偏低", RefBandTone.Low),
                RefLegend("正常", RefBandTone.Normal),
                RefLegend("正常高值", RefBandTone.Alert),
                RefLegend("偏高", RefBandTone.High),
            ),
            basis = "中国高血压防治指南（2024 年修订版）· 诊室/家庭血压分级",
            note = "正常高值 120–139/80–89 mmHg；家庭自测平均值 ≥135/85 mmHg 需专业评估；≥140/90 mmHg 为高血压诊断界值，需不同日期规范复测，设备推算值不用于确诊或调药。",
            unit = "mmHg",
        )

        /** 血糖 mmol/L，按空腹/餐后 1 小时/餐后 2 小时分行 */
        MetricKey.Bg -> MetricReference(
            rows = listOf(
                RefRow("空腹/餐前", 0.0, 15.0, listOf(RefBand(0.0, 3.9, RefBandTone.Low), RefBand(3.9, 6.1, RefBandTone.Normal), RefBand(6.1, 15.0, RefBandTone.High)), decimals = 1),
                RefRow("餐后 1 小时", 0.0, 15.0, listOf(RefBand(0.0, 6.7, RefBandTone.Low), RefBand(6.7, 9.4, RefBandTone.Normal), RefBand(9.4, 15.0, RefBandTone.High)), decimals = 1),
                RefRow("餐后 2 小时", 0.0, 15.0, listOf(RefBand(0.0, 4.4, RefBandTone.Low), RefBand(4.4, 7.8, RefBandTone.Normal), RefBand(7.8, 15.0, RefBandTone.High)), decimals = 1),
            ),
            legend = listOf(
                RefLegend("偏低", RefBandTone.Low),
                RefLegend("正常", RefBandTone.Normal),
                RefLegend("偏高", RefBandTone.High),
            ),
            basis = "官方 HRing 参考说明 · 中国 2 型糖尿病防治指南（2020 年版）",
            note = "设备为无创估算，需指尖血血糖仪校准；参考区间只帮助理解数值，不用于确诊或调整用药。",
            unit = "mmol/L",
        )

        /** 呼吸 正常 12–20 次/分 */
        MetricKey.Breath -> MetricReference(
            rows = listOf(RefRow("", 4.0, 30.0, listOf(RefBand(4.0, 12.0, RefBandTone.Low), RefBand(12.0, 20.0, RefBandTone.Normal), RefBand(20.0, 30.0, RefBandTone.High)), decimals = 0)),
            legend = listOf(
                RefLegend("偏低", RefBandTone.Low),
                RefLegend("正常", RefBandTone.Normal),
                RefLegend("偏高", RefBandTone.High),
            ),
            basis = "成人静息呼吸率通用参考（MedlinePlus）",
            note = "设备为间接推算；静息持续 >24 或 <10 次/分并伴气促、胸痛请就医。",
            unit = "次/分",
        )

        /** 血液 尿酸/总胆固醇/甘油三酯/HDL-C/LDL-C 分档 */
        MetricKey.Blood -> MetricReference(
            rows = listOf(
                RefRow("尿酸（男 <420 / 女 <360 μmol/L）", 0.0, 600.0, listOf(RefBand(0.0, 360.0, RefBandTone.Normal), RefBand(360.0, 420.0, RefBandTone.Alert), RefBand(420.0, 600.0, RefBandTone.High)), decimals = 0),
                RefRow("总胆固醇（mmol/L）", 0.0, 8.0, listOf(RefBand(0.0, 5.2, RefBandTone.Normal), RefBand(5.2, 6.2, RefBandTone.Alert), RefBand(6.2, 8.0, RefBandTone.High)), decimals = 1),
                RefRow("甘油三酯（mmol/L）", 0.0, 4.0, listOf(RefBand(0.0, 1.7, RefBandTone.Normal), RefBand(1.7, 2.3, RefBandTone.Alert), RefBand(2.3, 4.0, RefBandTone.High)), decimals = 1),
                RefRow("HDL-C（mmol/L）", 0.0, 3.0, listOf(RefBand(0.0, 1.0, RefBandTone.Low), RefBand(1.0, 3.0, RefBandTone.Normal)), decimals = 1),
                RefRow("LDL-C（mmol/L）", 0.0, 6.0, listOf(RefBand(0.0, 3.4, RefBandTone.Normal), RefBand(3.4, 4.1, RefBandTone.Alert), RefBand(4.1, 6.0, RefBandTone.High)), decimals = 1),
            ),
            legend = listOf(
                RefLegend("偏低", RefBandTone.Low),
                RefLegend("参考内", RefBandTone.Normal),
                RefLegend("临界/边缘升高", RefBandTone.Alert),
                RefLegend("偏高", RefBandTone.High),
            ),
            basis = "中国血脂管理指南（2023 年）· 中国高尿酸血症与痛风诊疗指南（2019 年）",
            note = "血脂目标需按心血管风险分层：糖尿病、冠心病/脑卒中等患者的 LDL-C 目标更低；设备为无创推算，需实验室校准，不能用于确诊或调整药物。",
        )

        /** BMI 中国成人 <18.5/18.5–23.9/24–27.9/>=28 */
        MetricKey.Body -> MetricReference(
            rows = listOf(RefRow("BMI", 12.0, 40.0, listOf(RefBand(12.0, 18.5, RefBandTone.Low), RefBand(18.5, 24.0, RefBandTone.Normal), RefBand(24.0, 28.0, RefBandTone.Alert), RefBand(28.0, 40.0, RefBandTone.High)), decimals = 1)),
            legend = listOf(
                RefLegend("偏低", RefBandTone.Low),
                RefLegend("正常", RefBandTone.Normal),
                RefLegend("超重", RefBandTone.Alert),
                RefLegend("肥胖", RefBandTone.High),
            ),
            basis = "中国成人 BMI 分类标准",
            note = "体脂率为设备推算，无统一实验室参考区间，按个人基线观察；BMI 需结合身高体重计算。",
            unit = "kg/m²",
        )

        /** 运动强度 MET 低<3 中=3–6 高>=6 */
        MetricKey.Met -> MetricReference(
            rows = listOf(RefRow("", 0.0, 12.0, listOf(RefBand(0.0, 3.0, RefBandTone.Low), RefBand(3.0, 6.0, RefBandTone.Normal), RefBand(6.0, 12.0, RefBandTone.High)), decimals = 1)),
            legend = listOf(
                RefLegend("低强度", RefBandTone.Low),
                RefLegend("中等强度", RefBandTone.Normal),
                RefLegend("高强度", RefBandTone.High),
            ),
            basis = "WHO 身体活动指南 · ACSM 运动强度分级",
            note = "1 MET ≈ 静息耗氧；梅脱为设备推算，强度分级只帮助理解活动量。",
            unit = "MET",
        )

        /** 睡眠 建议 7–9 小时/晚 */
        MetricKey.Sleep -> MetricReference(
            rows = listOf(RefRow("", 0.0, 12.0, listOf(RefBand(0.0, 7.0, RefBandTone.Low), RefBand(7.0, 9.0, RefBandTone.Normal), RefBand(9.0, 12.0, RefBandTone.High)), decimals = 1)),
            legend = listOf(
                RefLegend("偏少", RefBandTone.Low),
                RefLegend("建议", RefBandTone.Normal),
                RefLegend("偏多", RefBandTone.High),
            ),
            basis = "AASM/SRS 2015 睡眠时长共识",
            note = "睡眠需求存在个体差异，需结合白天功能与主观感受；设备分期为按设备推算。",
            unit = "小时/晚",
        )

        /** 心电 正常心率 60–100 bpm */
        MetricKey.Ecg -> MetricReference(
            rows = listOf(RefRow("心率（bpm）", 30.0, 200.0, listOf(RefBand(30.0, 60.0, RefBandTone.Low), RefBand(60.0, 100.0, RefBandTone.Normal), RefBand(100.0, 200.0, RefBandTone.High)), decimals = 0)),
            legend = listOf(
                RefLegend("偏低", RefBandTone.Low),
                RefLegend("正常", RefBandTone.Normal),
                RefLegend("偏高", RefBandTone.High),
            ),
            basis = "AHA 心率参考 · 单导联心电健康观察说明",
            note = "单导联心电波形不套用单一参考区间；HRV、SDNN、RMSSD、QTc 等设备指标请查看 ECG 报告卡，全部仅作健康观察，不构成诊断。",
            unit = "bpm",
        )

        // 无通用参考区间的指标不提供固定分档
        MetricKey.Temp, MetricKey.Hrv, MetricKey.Stress, MetricKey.Fatigue,
        MetricKey.Gsr, MetricKey.Steps -> null
    }

    /** 睡眠时长（分钟）参考：7–9 小时 = 420–540 分钟，刻度上限 12 小时 */
    fun sleepMinutes(): MetricReference = MetricReference(
        rows = listOf(RefRow("", 0.0, 12 * 60.0, listOf(RefBand(0.0, 420.0, RefBandTone.Low), RefBand(420.0, 540.0, RefBandTone.Normal), RefBand(540.0, 12 * 60.0, RefBandTone.High)), decimals = 0)),
        legend = listOf(
            RefLegend("偏少", RefBandTone.Low),
            RefLegend("建议", RefBandTone.Normal),
            RefLegend("偏多", RefBandTone.High),
        ),
        basis = "AASM/SRS 2015 睡眠时长共识（7–9 小时/晚）",
        note = "7–9 小时等于 420–540 分钟；睡眠需求存在个体差异，需结合白天功能与主观感受。",
        unit = "分钟/晚",
    )

    /** 睡眠效率（%）参考：≥85% 正常，<85% 偏低；刻度 0–100% */
    fun sleepEfficiency(): MetricReference = MetricReference(
        rows = listOf(RefRow("", 0.0, 100.0, listOf(RefBand(0.0, 85.0, RefBandTone.Low), RefBand(85.0, 100.0, RefBandTone.Normal)), decimals = 0)),
        legend = listOf(
            RefLegend("偏低", RefBandTone.Low),
            RefLegend("正常", RefBandTone.Normal),
        ),
        basis = "睡眠医学通用说明 · 睡眠效率 ≥85%",
        note = "睡眠效率 = 总睡眠时长 / 卧床时间；设备未同步时间窗时显示「—」，不以缺失值计算。",
        unit = "%",
    )

    /** 体脂率无统一人群阈值，按个人基线分档。 */
    fun bodyFat(values: List<Double>): MetricReference = personalBaseline(
        values, unit = "%", basis = "设备生物阻抗推算说明 · 中国成人超重和肥胖症预防控制指南",
        note = "体脂率无统一人群阈值（随年龄、性别变化），按个人基线观察；需以医院体成分检测为准。",
    )

    /** 脉压差（收缩压−舒张压）参考：30–50 mmHg 为正常 */
    fun pulsePressure(): MetricReference = MetricReference(
        rows = listOf(RefRow("", 0.0, 100.0, listOf(RefBand(0.0, 30.0, RefBandTone.Low), RefBand(30.0, 50.0, RefBandTone.Normal), RefBand(50.0, 100.0, RefBandTone.High)), decimals = 0)),
        legend = listOf(
            RefLegend("偏低", RefBandTone.Low),
            RefLegend("正常", RefBandTone.Normal),
            RefLegend("偏高", RefBandTone.High),
        ),
        basis = "血压测量通用说明",
        note = "脉压差 = 收缩压 − 舒张压；>60 mmHg 建议复测并复诊。",
        unit = "mmHg",
    )

    /**
     * 按指标取单位、依据与说明，以该指标的历史测量值形成个人基线分档。
     */
    fun personal(key: MetricKey, values: List<Double>): MetricReference {
        // Stress, Fatigue and Gsr are treated as index scores, so their axis is pinned to 0–100
        // instead of growing from the data. Their bands are still cut at the quartiles of the
        // readings.
        val score100 = key == MetricKey.Stress || key == MetricKey.Fatigue || key == MetricKey.Gsr
        // 取值精度：心电/HRV/压力/疲劳/皮电/步数为整数，其余保留 1 位；指数类指标轴固定为 [0,100]
        val decimals = when (key) {
            // Ecg, Hrv, Stress, Fatigue, Gsr and Steps show whole numbers. Every other key,
            // including any fixed-range key passed in here, shows one decimal place.
            MetricKey.Ecg, MetricKey.Hrv, MetricKey.Stress, MetricKey.Fatigue,
            MetricKey.Gsr, MetricKey.Steps -> 0
            else -> 1
        }
        // The min and max for the scale are passed only for the index keys. Passing null lets
        // personalBaseline size the axis from the readings plus a margin.
        return personalBaseline(
            values, unit = personalUnit(key), basis = personalBasis(key), note = personalNote(key),
            scaleMin = if (score100) 0.0 else null, scaleMax = if (score100) 100.0 else null,
            decimals = decimals,
        )
    }

    /**
     * 无通用医学正常区间的指标统一用个人分级：
     * 以历史测量值的 Q1/Q3 把轴分为「低于 / 基线内 / 高于」；有效记录不足 3 条时不分档。
     */
    fun personalBaseline(
        values: List<Double>,
        unit: String,
        basis: String,
        note: String,
        scaleMin: Double? = null,
        scaleMax: Double? = null,
        decimals: Int = 1,
    ): MetricReference {
        // 过滤非有限（NaN/∞）与非正值
        val v = values.filter { it.isFinite() && it > 0 }.sorted()
        // Readings are only counted if they are finite and positive. For example, [0.0, 5.0, NaN,
        // 7.0] leaves two values, so no bands are built, and the caller gets the "not enough
        // records" note in front of the metric's own note.
        if (v.size < 3) {
            // A result with no bands is still flagged personalBaseline, the same as a built
            // baseline.
            return MetricReference(
                rows = emptyList(), legend = emptyList(),
                basis = basis, note = "记录不足 3 条，暂不形成个人基线；$note", unit = unit, personalBaseline = true,
            )
        }
        // Both quartiles come from the same sorted list. For example, v = [2, 4, 6, 8, 10] gives
        // q1 = 4 (position 0.25 × 4 = 1) and q3 = 8 (position 3).
        val q1 = quantile(v, 0.25)
        val q3 = quantile(v, 0.75)
        // 轴范围 = 固定范围（scaleMin/scaleMax）或实际最小/最大向外留 15% 裕量
        val span = (v.last() - v.first()).takeIf { it > 0 } ?: max(1.0, v.last() * 0.2)
        // The span is max − min. When every reading is equal, it falls back to the larger of 1 and
        // 20% of the value. For example, all 50s gives span 10, margin 1.5, axis 48.5–51.5, and q1
        // = q3 = 50, so the Normal band has zero width. For [2, 4, 6, 8, 10], span 8 gives margin
        // 1.2 and axis 0.8–11.2. The 0.1 floor keeps a little space at each end.
        val margin = max(span * 0.15, 0.1)
        // A fixed scaleMin replaces the lower margin completely. With no fixed value, the lower
        // end can go below zero when the smallest reading is smaller than the margin.
        val from = scaleMin ?: (v.first() - margin)
        // The upper end works the same way: a fixed scaleMax is used as given, and otherwise the
        // end sits a margin above the largest reading.
        val to = scaleMax ?: (v.last() + margin)
        // There are three contiguous bands from `from` to `to`, with cut points at q1 and q3. The
        // row's min and max are the same `from` and `to`, so the bands fill the row exactly.
        val bands = listOf(
            RefBand(from, q1, RefBandTone.Low),
            RefBand(q1, q3, RefBandTone.Normal),
            RefBand(q3, to, RefBandTone.High),
        )
        // personalBaseline marks bands derived from the user's own readings rather than a population
        // reference.
        return MetricReference(
            rows = listOf(RefRow("", from, to, bands, decimals = decimals)),
            legend = listOf(
                RefLegend("低于基线", RefBandTone.Low),
                RefLegend("个人基线", RefBandTone.Normal),
                RefLegend("高于基线", RefBandTone.High),
            ),
            basis = basis, note = note, unit = unit, personalBaseline = true,
        )
    }

    /**
     * Gives the unit label for the keys that have no fixed range, plus Ecg. Any other key gets an
     * empty unit.
     */
    private fun personalUnit(key: MetricKey): String = when (key) {
        MetricKey.Ecg -> "bpm"
        MetricKey.Temp -> "℃"
        MetricKey.Hrv -> "毫秒"
        // The three index keys share one unit label, which matches the 0–100 axis that `personal`
        // gives them.
        MetricKey.Stress, MetricKey.Fatigue, MetricKey.Gsr -> "指数"
        MetricKey.Steps -> "步/天"
        else -> ""
    }

    /**
     * Gives the basis text for each key. Keys not listed get the generic device-maker line.
     */
    private fun personalBasis(key: MetricKey): String = when (key) {
        MetricKey.Ecg -> "单导联心电健康观察说明"
        MetricKey.Temp -> "设备体表温度说明"
        MetricKey.Hrv -> "ESC/NASPE 心率变异性标准"
        MetricKey.Stress -> "厂商压力指数说明"
        MetricKey.Fatigue -> "厂商疲劳度说明"
        MetricKey.Gsr -> "厂商皮肤电活动说明"
        MetricKey.Steps -> "WHO 身体活动指南"
        else -> "设备厂商说明"
    }

    /**
     * Gives the note that personalBaseline shows, also after the "not enough records" prefix.
     * Unlisted keys get the generic "observe against your own baseline" sentence.
     */
    private fun personalNote(key: MetricKey): String = when (key) {
        MetricKey.Ecg -> "单导联心电仅作健康观察参考；心率与 HRV 的参考区间见报告卡，不构成诊断。"
        MetricKey.Temp -> "体表温度无通用参考区间，按个人基线观察；判断发热请用医用体温计（腋温 36.0–37.0℃）。"
        MetricKey.Hrv -> "HRV 无通用正常值，只与个人基线比较；跨设备、跨算法版本不可直接比较。"
        MetricKey.Stress -> "厂商 0–100 相对评分，无统一临床阈值，只与个人基线比较。"
        MetricKey.Fatigue -> "厂商相对评分，无统一临床阈值，只与个人基线比较。"
        MetricKey.Gsr -> "厂商交感神经活跃度指数（1–99），无统一临床阈值，只与个人基线比较。"
        MetricKey.Steps -> "步数无统一医学正常值；按个人日常基线观察，并关注每周 ≥150 分钟中等强度活动。"
        else -> "无通用参考区间，按个人基线观察。"
    }

    /** 升序 [sorted] 的分位点（线性插值，q∈[0,1]）。 */
    private fun quantile(sorted: List<Double>, q: Double): Double {
        // A one-element list returns its only value. personalBaseline only calls this with at
        // least three values, so this guard matters only for other callers.
        if (sorted.size == 1) return sorted.first()
        // The fractional position runs from 0 (q = 0) to size − 1 (q = 1).
        val pos = q * (sorted.size - 1)
        // `pos` is never negative when q is in [0, 1], so toInt rounds it down to the lower
        // neighbour's index.
        val lo = pos.toInt()
        // The fraction is the weight for the upper neighbour. For example, q = 0.75 with four
        // values gives pos 2.25, lo 2 and frac 0.25.
        val frac = pos - lo
        // With four values the result is 0.75 × sorted[2] + 0.25 × sorted[3]. The else branch is
        // reached only when pos is the last index (q = 1), and there it returns the maximum.
        return if (lo + 1 < sorted.size) sorted[lo] * (1 - frac) + sorted[lo + 1] * frac else sorted.last()
    }
}
