/*
 * Holds a fixed set of guidance records, one per listed metric, each a MetricGuidance built from a
 * MetricKey plus a definition, ordered string lists for measurement method, reference, influencing
 * factors, warning signs and evidence, and in some records an explicit evidence level. The records
 * are private vals of a singleton object, gathered into one list that the public lookup of()
 * searches by key. The object's own properties are all vals, so lookups need no setup and no
 * particular call order. A key with no record gives null, which every caller has to handle.
 */
package com.vellenex.app.data.content

import com.vellenex.app.data.mock.MetricKey

// Guidance copy for every metric. Each metric's guidance text lives in its own constant below;
// screens look it up by key through of().
object MetricGuidanceRegistry {

    /**
     * of() matches on the key field, not on the constant's name, so the key set here decides which
     * metric gets this copy. evidenceLevel is left out, so MetricGuidance's default applies. SPO2,
     * BP, HRV and SLEEP rely on the same default.
     */
    private val HR = MetricGuidance(
        key = MetricKey.Hr,
        definition = "心率是每分钟心脏搏动的次数，反映心脏泵血节律与自主神经调节状态。静息心率需在安静、清醒、未运动状态下读取。",
        method = listOf(
            "测量前静坐 5 分钟，避免刚运动、饮酒、吸烟、喝咖啡或情绪激动。",
            "坐姿、双脚平放、手臂放松；戒指/手链需贴合皮肤，避免松动漏光。",
            "单次读数受呼吸与瞬时活动影响，建议在同一时点连续观察 3–7 天趋势。",
        ),
        reference = listOf(
            "成人静息心率通常为 60–100 次/分；长期规律运动者可能低于 60 次/分。",
            "发热、疼痛、焦虑、贫血、甲状腺功能异常等都可引起心率变化，单次偏高不等于疾病。",
        ),
        factors = listOf(
            "运动、情绪、咖啡因、酒精、发热、睡眠不足、药物（如 β 受体阻滞剂）均可影响读数。",
            "佩戴松动、手部移动、环境光干扰会造成短时波动，应取稳定段趋势。",
        ),
        redFlags = listOf(
            "静息心率持续 >100 次/分或 <50 次/分，并伴心悸、胸闷、头晕、黑矇或活动耐量下降。",
            "心率忽快忽慢、明显不规则，或伴晕厥、胸痛、呼吸困难。",
        ),
        evidence = listOf(
            "American Heart Association. All About Heart Rate (Pulse).",
            "https://www.heart.org/en/health-topics/high-blood-pressure/the-facts-about-high-blood-pressure/all-about-heart-rate-pulse",
        ),
    )

    /**
     * Record returned for MetricKey.Spo2. Its method list holds three strings and each other list
     * holds two. Entries stay in the order written here, and of() hands the record back as built,
     * so reordering a list here reorders it for every reader.
     */
    private val SPO2 = MetricGuidance(
        key = MetricKey.Spo2,
        definition = "血氧饱和度（SpO₂）是血红蛋白与氧结合的比例，反映外周血氧合状态；设备采用光学 PPG 估算。",
        method = listOf(
            "静息状态下测量，手部保暖、避免冰冷手指导致末梢灌注不足。",
            "佩戴位置贴合、避免强光直射与手部移动；读数稳定后再记录。",
            "单次偏低可复测 1–2 次，取稳定读数；不要只看一个瞬时值。",
        ),
        reference = listOf(
            "海平面、静息状态下成人 SpO₂ 通常为 95%–100%。",
            "海拔升高、末梢循环差、指甲油/假指甲、手部冰冷可使读数偏低。",
        ),
        factors = listOf(
            "低灌注、贫血、一氧化碳中毒等情况下，SpO₂ 读数可能不可靠。",
            "设备为消费级光学估算，不能替代医用脉搏血氧仪的诊断用途。",
        ),
        redFlags = listOf(
            "静息 SpO₂ 持续 <90%，或较个人基线明显下降并伴气促、胸闷、口唇发绀。",
            "夜间打鼾伴憋醒、晨起头痛、白天嗜睡，建议排查睡眠呼吸问题。",
        ),
        evidence = listOf(
            "World Health Organization. Pulse Oximetry Training Manual.",
            "https://www.who.int/patientsafety/safesurgery/pulse_oximetry/en/",
        ),
    )

    /**
     * Record for MetricKey.Temp. Unlike HR and SPO2 it passes evidenceLevel, so the given string
     * replaces the MetricGuidance default. Its evidence list has three entries, and the first is a
     * plain note rather than a title paired with a link.
     */
    private val TEMP = MetricGuidance(
        key = MetricKey.Temp,
        definition = "设备采集的是皮肤表面温度（体表温度），不等同于腋下、口腔或直肠测得的核心体温。",
        method = listOf(
            "在室温稳定、未刚洗澡/运动/进食热饮时测量；佩戴贴合但不要过紧。",
            "固定同一部位、同一时点观察，重点看个人基线之上的变化趋势。",
            "怀疑发热时，应以医用体温计复测核心体温。",
        ),
        reference = listOf(
            "体表温度受环境与末梢循环影响，不能直接套用核心体温的发热阈值。",
            "若需判断发热，请使用医用体温计：腋温通常 36.0–37.0℃，口腔/直肠略高。",
        ),
        factors = listOf(
            "环境温度、手部冷暖、洗澡、运动、饮酒、女性月经周期都会影响体表温度。",
            "设备算法与佩戴松紧变化会造成基线漂移，跨设备读数不可直接比较。",
        ),
        redFlags = listOf(
            "医用体温计测得高热（腋温 ≥37.3℃ 或口温 ≥37.8℃）并伴寒战、意识改变、呼吸困难。",
            "持续低体温（核心体温 <35℃）或伴明显乏力、反应迟钝。",
        ),
        evidence = listOf(
            "设备厂商说明：戒指/手链为体表温度趋势监测，非核心体温计。",
            "NHS. High temperature (fever) in adults.",
            "https://www.nhs.uk/conditions/fever-in-adults/",
        ),
        evidenceLevel = "厂商说明 + 公开健康科普",
    )

    /**
     * Record for MetricKey.Bp. Its method, reference and factors lists each hold three strings,
     * while FATIGUE's reference list holds one. List lengths therefore differ from record to
     * record, and code reading these fields cannot assume a fixed count.
     */
    private val BP = MetricGuidance(
        key = MetricKey.Bp,
        definition = "血压是血液对血管壁的压力，记录为收缩压/舒张压（mmHg）。设备血压为 PPG 趋势推算，不是袖带式血压计。",
        method = listOf(
            "首次使用先用上臂式电子血压计校准；未校准前仅作趋势参考。",
            "测前静坐 5 分钟，避免咖啡因、吸烟、运动；坐姿背靠椅背、双脚平放。",
            "袖带与心脏同高；每次测 2 遍、间隔 1 分钟，取平均值并记录。",
        ),
        reference = listOf(
            "诊室血压：收缩压 ≥140 mmHg 和/或舒张压 ≥90 mmHg 需专业评估。",
            "家庭自测血压：平均值 ≥135/85 mmHg 需专业评估（《中国高血压防治指南（2024年修订版）》）。",
            "单次偏高不能确诊高血压，需不同日期、规范测量后由医生判断。",
        ),
        factors = listOf(
            "情绪、疼痛、憋尿、咖啡因、吸烟、寒冷、睡眠不足都会使读数升高。",
            "佩戴松动、手部位置低于心脏、说话或移动会造成偏差。",
            "设备为趋势推算，不能用于确诊、调药或判断降压疗效。",
        ),
        redFlags = listOf(
            "血压 ≥180/120 mmHg，或伴剧烈头痛、胸痛、气促、视物模糊、肢体无力、言语不清。",
            "反复头晕、晕厥、心悸，或家庭自测持续偏高/偏低。",
        ),
        evidence = listOf(
            "中国高血压防治指南修订委员会等. 中国高血压防治指南（2024年修订版）.",
            "http://zhgxyzz.xml-journal.net/article/2024/7",
        ),
    )

    /**
     * Record for MetricKey.Hrv. Unlike HR, SPO2 or BREATH, its reference list gives no numeric
     * range. Both reference strings explain why no general normal value applies, so a reader
     * expecting a range in every reference list gets prose here instead.
     */
    private val HRV = MetricGuidance(
        key = MetricKey.Hrv,
        definition = "心率变异性（HRV）反映相邻心搏间期的波动，常用 RMSSD/SDNN 等指标描述自主神经调节；没有适用于所有人的统一正常值。",
        method = listOf(
            "尽量在夜间睡眠或静息状态下比较，固定时间段、固定设备与算法版本。",
            "避免在饮酒、发热、剧烈运动后或情绪波动时解读单次 HRV。",
            "看 7–30 天趋势与个人基线，不用单日数值给自己下结论。",
        ),
        reference = listOf(
            "HRV 随年龄、性别、体能、睡眠、压力与疾病状态变化，不存在通用「正常范围」。",
            "设备算法、采样窗口与佩戴状态不同，跨设备数值不可直接比较。",
        ),
        factors = listOf(
            "酒精、咖啡因、熬夜、感染、剧烈运动、心理压力会短期降低 HRV。",
            "按设备推算算法与夜间采样覆盖度会影响结果，需结合睡眠与症状看。",
        ),
        redFlags = listOf(
            "HRV 持续明显低于个人基线，并伴心悸、胸痛、气促、晕厥或明显乏力。",
            "已知心血管疾病、糖尿病自主神经病变者，应由医生结合其他检查评估。",
        ),
        evidence = listOf(
            "Task Force of the European Society of Cardiology and the North American Society of Pacing and Electrophysiology. Heart rate variability: standards of measurement, physiological interpretation, and clinical use. Circulation. 1996;93(5):1043–1065.",
            "https://doi.org/10.1161/01.CIR.93.5.1043",
        ),
    )

    /**
     * Record for MetricKey.Bg, with an explicit evidenceLevel. Its second evidence entry is not a
     * web link as in HR. Evidence items are free-form strings whose kind varies between records,
     * and nothing here marks which entry is a title and which is a link.
     */
    private val BG = MetricGuidance(
        key = MetricKey.Bg,
        definition = "血糖是血液中的葡萄糖浓度。设备的无创血糖为厂商算法估算，不是指尖血或静脉血的实验室检测值。",
        method = listOf(
            "必须用指尖血血糖仪定期校准；未校准前仅作趋势参考。",
            "固定测量时点（空腹、餐前、餐后 2 小时），并记录进食内容与时间。",
            "怀疑低血糖或高血糖时，以指尖血/静脉血复测为准。",
        ),
        reference = listOf(
            "空腹血糖通常 3.9–6.1 mmol/L；餐后 2 小时血糖通常 <7.8 mmol/L（一般成人参考）。",
            "糖尿病诊断需依据静脉血检测与临床判断，设备估算值不能用于确诊。",
        ),
        factors = listOf(
            "进食、运动、饮酒、感染、应激、药物与睡眠都会影响血糖。",
            "无创估算受佩戴、末梢循环、肤色与算法版本影响，个体偏差可能较大。",
        ),
        redFlags = listOf(
            "出现心慌、出汗、手抖、饥饿感、意识模糊等低血糖表现，应立即补充含糖食物并复测。",
            "明显口渴、多尿、乏力、恶心呕吐、呼吸深快，或血糖持续偏高，应尽快就医。",
        ),
        evidence = listOf(
            "中华医学会糖尿病学分会. 中国2型糖尿病防治指南（2020年版）.",
            "10.3760/cma.j.cn115791-20210221-00095",
        ),
        evidenceLevel = "指南 + 厂商说明",
    )

    /**
     * Record for MetricKey.Stress. It sets evidenceLevel explicitly, keeps two strings in each of
     * method, reference, factors and redFlags, and ends its evidence list with a link after two
     * plain-text entries.
     */
    private val STRESS = MetricGuidance(
        key = MetricKey.Stress,
        definition = "压力指数是厂商基于心率变异等信号推算的 0–100 相对评分，用于观察个人压力负荷趋势，不是临床诊断指标。",
        method = listOf(
            "在相对安静的时点观察，结合当时的工作、睡眠与情绪记录。",
            "固定设备与算法版本，比较个人基线，而不是与他人比较分数。",
        ),
        reference = listOf(
            "不同厂商的评分算法不同，没有统一的临床正常值。",
            "分数升高提示交感神经负荷可能增加，需结合症状与生活事件理解。",
        ),
        factors = listOf(
            "运动、咖啡因、睡眠不足、急性应激、发热都会影响评分。",
            "算法版本更新会改变基线，跨版本不可直接比较。",
        ),
        redFlags = listOf(
            "持续高压状态并伴明显失眠、心悸、焦虑、抑郁或影响日常工作生活。",
            "出现自伤念头、惊恐发作或无法自我调节时，应尽快寻求专业帮助。",
        ),
        evidence = listOf(
            "设备厂商说明：压力指数为消费级趋势评分。",
            "World Health Organization. Stress.",
            "https://www.who.int/news-room/questions-and-answers/item/stress",
        ),
        evidenceLevel = "厂商说明 + 公开健康科普",
    )

    /**
     * Record for MetricKey.Fatigue. Its reference list holds a single string, which shows that a
     * list field may have just one entry, and it sets evidenceLevel explicitly.
     */
    private val FATIGUE = MetricGuidance(
        key = MetricKey.Fatigue,
        definition = "疲劳度是厂商基于生理信号推算的相对评分，用于观察疲劳累积趋势，不等同于临床疲劳评估。",
        method = listOf(
            "在相似时段比较（如晨起、午后），并记录睡眠、运动与工作负荷。",
            "固定设备与算法版本，重点看连续多日趋势。",
        ),
        reference = listOf(
            "没有统一临床正常值；评分变化需结合睡眠时长、运动量与主观感受。",
        ),
        factors = listOf(
            "睡眠不足、感染、贫血、甲状腺功能异常、抑郁、药物等都可导致疲劳。",
            "剧烈运动后短期升高属常见现象，恢复后应回落。",
        ),
        redFlags = listOf(
            "疲劳持续数周、休息后不缓解，并影响工作、学习或日常活动。",
            "伴不明原因体重下降、发热、淋巴结肿大、气促、心悸或情绪明显低落。",
        ),
        evidence = listOf(
            "设备厂商说明：疲劳度为消费级趋势评分。",
            "NHS. Tiredness and fatigue.",
            "https://www.nhs.uk/conditions/tiredness-and-fatigue/",
        ),
        evidenceLevel = "厂商说明 + 公开健康科普",
    )

    /**
     * Record for MetricKey.Breath. Each of its lists holds two strings, and it sets evidenceLevel
     * explicitly rather than relying on the default.
     */
    private val BREATH = MetricGuidance(
        key = MetricKey.Breath,
        definition = "呼吸率是每分钟呼吸次数，反映呼吸与代谢状态；设备在静息/睡眠场景下推算。",
        method = listOf(
            "静息状态下观察，避免刚运动、说话、进食或情绪激动。",
            "以设备连续趋势为主，单次读数受呼吸深浅与佩戴状态影响。",
        ),
        reference = listOf(
            "成人静息呼吸率通常为 12–20 次/分。",
            "发热、疼痛、焦虑、贫血、肺部疾病可使呼吸率升高。",
        ),
        factors = listOf(
            "运动、说话、鼻塞、佩戴松动与环境温度会影响读数。",
            "设备为间接推算，不能替代医用呼吸监测。",
        ),
        redFlags = listOf(
            "静息呼吸率持续 >24 次/分或 <10 次/分，并伴气促、胸痛、口唇发绀或意识改变。",
            "夜间呼吸暂停、憋醒或白天嗜睡，建议排查睡眠呼吸问题。",
        ),
        evidence = listOf(
            "MedlinePlus. Vital signs.",
            "https://medlineplus.gov/ency/article/003193.htm",
        ),
        evidenceLevel = "公开健康科普 + 厂商说明",
    )

    /**
     * Record for MetricKey.Blood. Its reference and evidence lists hold one string each, and no
     * evidence entry is a link. The definition string names which value is the primary one and
     * says the rest appear in measurement details.
     */
    private val BLOOD = MetricGuidance(
        key = MetricKey.Blood,
        definition = "血液成分监测是设备基于光学/生理信号推算的多项指标集合（本设备主值=尿酸，单位 μmol/L；总胆固醇/甘油三酯/HDL/LDL 见测量明细），属于按设备推算，不是实验室血液检验。",
        method = listOf(
            "首次使用需用实测血液指标校准；未校准前仅作趋势参考。",
            "固定测量时点与佩戴状态，结合近期饮食、运动与用药记录。",
        ),
        reference = listOf(
            "设备不提供可用于诊断的实验室参考范围；任何异常提示都需以医院检验为准。",
        ),
        factors = listOf(
            "饮食、饮水、运动、感染、药物与佩戴状态都会影响推算结果。",
            "个体差异与算法版本会造成偏差，不能用于确诊或调整药物。",
        ),
        redFlags = listOf(
            "出现明显乏力、面色苍白、出血倾向、黄疸、持续发热或体重下降。",
            "设备提示异常且伴不适症状时，应尽快到医院做血常规/生化检查。",
        ),
        evidence = listOf(
            "设备厂商说明：血液成分为消费级推算，需实测校准且不用于诊断。",
        ),
        evidenceLevel = "厂商说明",
    )

    /**
     * Record for MetricKey.Body, with an explicit evidenceLevel. Its evidence list has three
     * entries, and only the last is a link, so links do not sit at a fixed position in the list.
     */
    private val BODY = MetricGuidance(
        key = MetricKey.Body,
        definition = "身体成分通过生物电阻抗等方法估算体脂率、肌肉量等（本设备主值=体脂率 %，BMI/肌肉量等见测量明细）；BMI 只是身高与体重的比值，不区分脂肪与肌肉。",
        method = listOf(
            "固定同一时点（建议晨起排空后）、相似饮水与进食状态下测量。",
            "赤脚/佩戴状态按设备说明保持一致；运动后、饮酒后、桑拿后不宜立即测量。",
        ),
        reference = listOf(
            "中国成人 BMI 分类：18.5–23.9 正常，24.0–27.9 超重，≥28.0 肥胖。",
            "体脂率与肌肉量因年龄、性别差异较大，设备估算值仅供趋势参考。",
        ),
        factors = listOf(
            "饮水、进食、运动、出汗、月经周期与设备算法都会影响阻抗估算。",
            "水肿、植入式电子设备（如起搏器）人群不宜依赖此类估算。",
        ),
        redFlags = listOf(
            "短期内体重明显下降或增加，并伴乏力、食欲改变、水肿或其他不适。",
            "BMI 明显偏离正常范围并伴代谢指标异常，建议营养/内分泌专业评估。",
        ),
        evidence = listOf(
            "中国肥胖问题工作组. 中国成人超重和肥胖症预防控制指南（试行）.",
            "World Health Organization. Obesity and overweight.",
            "https://www.who.int/news-room/fact-sheets/detail/obesity-and-overweight",
        ),
        evidenceLevel = "指南 + 公开健康科普",
    )

    /**
     * Record for MetricKey.Gsr. Both of its evidence entries are plain titles with no link. The
     * definition string says the synced value is an index rather than an absolute conductance
     * reading.
     */
    private val GSR = MetricGuidance(
        key = MetricKey.Gsr,
        definition = "皮肤电活动（EDA/GSR）反映汗腺活动引起的小汗液变化，常作为交感神经唤醒的相对指标。本设备同步的是厂商交感神经活跃度指数（1–99），不是皮肤电导（μS）绝对值。",
        method = listOf(
            "在安静、室温稳定、手部干燥的状态下测量。",
            "避免刚运动、洗手、涂抹护肤品或情绪激动时测量。",
        ),
        reference = listOf(
            "没有统一的临床正常值；个体间差异大，适合看个人基线变化。",
        ),
        factors = listOf(
            "环境温湿度、手部出汗、运动、咖啡因与情绪都会影响读数。",
            "设备为消费级趋势观察，不用于诊断焦虑症或其他疾病。",
        ),
        redFlags = listOf(
            "焦虑、心悸、出汗等症状明显并影响日常生活，建议心理/精神专业评估。",
            "出现不明原因的持续多汗、手抖、体重下降，需排查甲状腺等疾病。",
        ),
        evidence = listOf(
            "设备厂商说明：皮肤电活动为消费级趋势观察。",
            "Society for Psychophysiological Research. Publication recommendations for electrodermal measurements.",
        ),
        evidenceLevel = "厂商说明 + 方法学共识",
    )

    /**
     * Record for MetricKey.Met, with an explicit evidenceLevel. Its evidence list holds three
     * entries, with a link in the middle between two titles.
     */
    private val MET = MetricGuidance(
        key = MetricKey.Met,
        definition = "梅脱（MET）是代谢当量：1 MET 约等于静息状态下的耗氧量（3.5 mL O₂/kg/min），用于描述活动强度。",
        method = listOf(
            "结合设备的活动识别与心率趋势理解，单次读数受运动类型影响。",
            "关注全天活动结构：久坐时间、轻中强度活动与规律运动。",
        ),
        reference = listOf(
            "一般划分：<3 MET 为低强度活动，3–6 MET 为中等强度，>6 MET 为高强度活动。",
            "成人每周建议至少 150 分钟中等强度有氧活动（WHO 2020 指南）。",
        ),
        factors = listOf(
            "设备推算受佩戴、运动类型与个体体能影响，不能替代运动心肺试验。",
            "心血管疾病、关节疾病人群应在专业评估后制定运动方案。",
        ),
        redFlags = listOf(
            "活动时出现胸痛、胸闷、气促、头晕、心悸或异常乏力，应立即停止并就医。",
            "已知心肺疾病者，运动强度调整需遵循医生运动处方。",
        ),
        evidence = listOf(
            "World Health Organization. WHO Guidelines on Physical Activity and Sedentary Behaviour. 2020.",
            "https://www.who.int/publications/i/item/9789240015128",
            "ACSM's Guidelines for Exercise Testing and Prescription, 11th ed.",
        ),
        evidenceLevel = "指南 + 专业教材",
    )

    /**
     * Record for MetricKey.Sleep. Each of its lists holds two strings, and its evidence list pairs
     * one title with one link, the same shape as HR and HRV.
     */
    private val SLEEP = MetricGuidance(
        key = MetricKey.Sleep,
        definition = "睡眠监测通过体动、心率等信号推算睡眠时长与分期；设备分期为按设备推算，适合看趋势。",
        method = listOf(
            "整夜佩戴、保持设备电量充足与佩戴贴合。",
            "固定上床与起床时间，记录咖啡因、酒精、晚间屏幕使用与夜醒情况。",
        ),
        reference = listOf(
            "成人通常建议每晚 7–9 小时睡眠（AASM/SRS 2015 共识）。",
            "睡眠需求存在个体差异，需结合白天功能与主观感受判断。",
        ),
        factors = listOf(
            "设备分期与医院多导睡眠监测（PSG）不可直接等同。",
            "打鼾、憋醒、白天嗜睡提示可能存在睡眠呼吸问题，需专业评估。",
        ),
        redFlags = listOf(
            "持续失眠、夜间憋醒、响亮打鼾伴白天嗜睡，或驾驶时打瞌睡。",
            "睡眠问题伴明显情绪低落、焦虑或自伤念头。",
        ),
        evidence = listOf(
            "AASM/SRS. Recommended Amount of Sleep for a Healthy Adult: A Joint Consensus Statement. Sleep. 2015;38(6):843–844.",
            "https://doi.org/10.5665/sleep.4716",
        ),
    )

    /**
     * Record for MetricKey.Ecg, with an explicit evidenceLevel. Its method list has three strings,
     * its reference list one, and its evidence list three, ending with a link.
     */
    private val ECG = MetricGuidance(
        key = MetricKey.Ecg,
        definition = "单导联心电图记录心脏电活动，用于观察心律与波形；消费级单导联设备不能替代医院十二导联心电图。",
        method = listOf(
            "静息、坐姿或平卧，双手/手指按说明贴合电极，保持不动、不说话。",
            "采集 60–90 秒；避免运动、情绪激动、饮酒咖啡因后立即测量。",
            "波形质量差时复测；不要依据单次波形自行诊断。",
        ),
        reference = listOf(
            "单导联心电仅作健康观察参考，不构成诊断；心律失常需由医生结合十二导联心电、动态心电等确认。",
        ),
        factors = listOf(
            "手部移动、电极接触不良、皮肤干燥、环境干扰会造成基线漂移与伪差。",
            "设备算法与导联位置不同，波形不可与医院心电图直接逐拍比较。",
        ),
        redFlags = listOf(
            "胸痛、胸闷、压迫感、放射痛、气促、冷汗、晕厥或心悸持续不缓解，应立即就医/呼叫急救。",
            "已知心脏病、起搏器植入者，应按医生要求复查，不以消费级设备替代随访。",
        ),
        evidence = listOf(
            "设备厂商说明：单导联 ECG 为健康观察用途。",
            "American Heart Association. Electrocardiogram (ECG or EKG).",
            "https://www.heart.org/en/health-topics/heart-attack/diagnosing-a-heart-attack/electrocardiogram-ecg-or-ekg",
        ),
        evidenceLevel = "厂商说明 + 公开健康科普",
    )

    /**
     * Record for MetricKey.Steps. Each of its list fields holds exactly one string, which makes it
     * the shortest record in the registry, and it sets evidenceLevel explicitly.
     */
    private val STEPS = MetricGuidance(
        key = MetricKey.Steps,
        definition = "计步通过加速度传感器统计步行步数，用于观察日常活动量。",
        method = listOf(
            "随身佩戴，保持设备电量与佩戴稳定；以全天累计为主。",
        ),
        reference = listOf(
            "步数没有统一医学正常值；成人每周至少 150 分钟中等强度活动的指南目标更值得关注。",
        ),
        factors = listOf(
            "手部摆动的非步行活动可能被计入；骑行、游泳等不一定计步。",
        ),
        redFlags = listOf(
            "活动量骤降并伴气促、乏力、疼痛或心悸，应评估原因。",
        ),
        evidence = listOf(
            "World Health Organization. WHO Guidelines on Physical Activity and Sedentary Behaviour. 2020.",
            "https://www.who.int/publications/i/item/9789240015128",
        ),
        evidenceLevel = "指南 + 厂商说明",
    )

    /**
     * All sixteen records, each with a different MetricKey member. This list must stay below the
     * constants because object properties initialize top to bottom, and a list built earlier would
     * not hold the initialized records. A new record has to be added both as a constant and here;
     * otherwise of() never finds it. If two entries ever shared a key, the one listed first would
     * win.
     */
    private val ALL = listOf(
        HR, SPO2, TEMP, BP, HRV, BG, STRESS, FATIGUE, BREATH,
        BLOOD, BODY, GSR, MET, SLEEP, ECG, STEPS,
    )

    /**
     * Scans ALL in order and returns the first record whose key equals the argument. For example,
     * of(MetricKey.Temp) compares against HR, then SPO2, then TEMP, and returns TEMP on the third
     * comparison. A key that no entry carries runs all sixteen comparisons and returns null.
     */
    fun of(key: MetricKey): MetricGuidance? = ALL.firstOrNull { it.key == key }
}
