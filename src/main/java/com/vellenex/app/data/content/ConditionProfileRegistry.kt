/*
 * Holds four fixed condition profiles as private constants, built when the object is first
 * accessed, and exposes one lookup that returns a profile by its conditionId. Each
 * ConditionProfile is built positionally from two identifier strings, a display title, a summary
 * paragraph and seven string lists, so every constructor call here must keep the same argument
 * order. Nothing changes after initialization, and callers only read the returned profiles. Adding
 * a profile means defining it here and also appending it to ALL, because of searches only ALL.
 */
package com.vellenex.app.data.content

/** Static registry of the built-in condition profiles. */
object ConditionProfileRegistry {

    /**
     * The inline comments mark the positional order of the seven lists, from diagnosis notes to
     * references. The three profiles below reuse that same order without labels, so a list placed
     * in the wrong slot would still compile but appear under the wrong section.
     */
    private val SLEEP = ConditionProfile(
        "cond-501",
        "sleep",
        "睡眠障碍（以失眠为主）",
        "失眠通常指尽管有合适的睡眠机会与环境，仍反复出现入睡困难、维持睡眠困难或早醒，并造成白天功能受损。偶尔一两晚睡不好不等于失眠，持续时间、频率与白天影响是关键。",
        // Diagnosis notes
        listOf(
            "以临床访谈与睡眠日记为基础，评估入睡潜伏期、夜醒、早醒、卧床时间与白天功能。",
            "慢性失眠常见说明：每周至少 3 晚、持续至少 3 个月，并伴明显白天损害（ICSD-3）。",
            "需排查睡眠呼吸暂停、不宁腿综合征、抑郁/焦虑、疼痛、药物或酒精等因素。",
            "设备睡眠分期为按设备推算，可看趋势，不能替代多导睡眠监测（PSG）或临床诊断。",
        ),
        // Control goals
        listOf(
            "改善睡眠效率与连续性，恢复白天功能，而不是追求固定的「8 小时」。",
            "减少对睡眠的过度关注与床上清醒时间，建立稳定的睡眠-觉醒节律。",
            "合并焦虑、抑郁、疼痛或呼吸问题时同步处理，不把失眠孤立看待。",
        ),
        // Lifestyle and non-drug measures
        listOf(
            "CBT-I（失眠认知行为治疗）是成人慢性失眠的一线非药物干预，包括睡眠限制、刺激控制、认知调整与放松训练。",
            "固定起床时间、白天获得足够光照、睡前降低光线与刺激；下午后限制咖啡因，避免用酒精助眠。",
            "刺激控制：困了再上床；床上不刷手机；睡不着超过一段时间就离床做安静的事，困了再回床。",
        ),
        // Medication cautions
        listOf(
            "镇静催眠药需由医生评估获益与风险，按处方短期、按需使用，不自行加量或长期依赖。",
            "平台不提供安眠药推荐；合并用药、老年人、呼吸疾病患者尤其需要专业评估。",
        ),
        // Red flags
        listOf(
            "响亮打鼾、夜间憋醒、晨起头痛、白天嗜睡或驾驶时打瞌睡，需排查睡眠呼吸暂停。",
            "失眠伴明显抑郁、焦虑、躁动、幻觉或自伤念头，应尽快寻求专业帮助。",
            "长期依赖安眠药、出现耐受或停药反跳时，应由医生评估调整。",
        ),
        // Follow-up
        listOf(
            "CBT-I 期间通常每 2–4 周复评睡眠日记与白天功能。",
            "慢性失眠建议按医生安排随访；合并情绪或呼吸问题者同步专科随访。",
        ),
        // References
        listOf(
            "中华医学会神经病学分会睡眠障碍学组. 中国成人失眠诊断与治疗指南（2017版）. 2018. DOI:10.3760/cma.j.issn.1006-7876.2018.05.002",
            "中华医学会神经病学分会等. 中国成人失眠伴抑郁焦虑诊治专家共识. 2020. DOI:10.3760/cma.j.cn113694-20190701-00398",
            "中华医学会等. 成人阻塞性睡眠呼吸暂停基层诊疗指南（2018年）. 2019. DOI:10.3760/cma.j.issn.1671-7368.2019.01.007",
        ),
    )

    /**
     * Declared second, although its first identifier is numbered after the glucose and uric-acid
     * profiles. Declaration order has no effect on lookup; only the order inside ALL matters. Its
     * references list holds a single entry, as do the glucose and uric-acid profiles, while the
     * sleep profile has three.
     */
    private val HYPERTENSION = ConditionProfile(
        "cond-504",
        "hypertension",
        "高血压",
        "高血压是以动脉血压持续升高为主要表现的慢性疾病，多数早期无明显症状，但长期会增加心、脑、肾、血管事件风险。单次偏高不能确诊，需要规范测量与重复评估。",
        listOf(
            "诊室血压：非同日多次测量，收缩压 ≥140 mmHg 和/或舒张压 ≥90 mmHg 需专业评估。",
            "家庭自测血压：连续 5–7 天早晚测量，平均值 ≥135/85 mmHg 需专业评估。",
            "动态血压：24 小时平均 ≥130/80 mmHg、白天 ≥135/85 mmHg、夜间 ≥120/70 mmHg 需专业评估（具体以医生判断为准）。",
            "需排除白大衣性高血压、隐蔽性高血压与继发性高血压；设备 PPG 血压仅为趋势参考，不能用于确诊。",
        ),
        listOf(
            "一般成人血压目标通常 <140/90 mmHg；能耐受者可进一步 <130/80 mmHg。",
            "合并糖尿病、慢性肾病、冠心病等患者的目标由医生个体化设定。",
            "同时管理血脂、血糖、体重、吸烟与睡眠，降低总体心血管风险。",
        ),
        listOf(
            "限盐：每日食盐摄入建议 <5 g，减少酱油、腌制品、加工食品等隐形盐。",
            "规律有氧运动：每周至少 150 分钟中等强度，配合 2–3 次抗阻训练（需专业评估）。",
            "控制体重、限制饮酒、戒烟、保证睡眠、管理压力。",
            "家庭血压记录：固定时点、规范姿势、每次 2 遍取平均，就诊时带给医生。",
        ),
        listOf(
            "是否用药、用哪种药、剂量调整均由医生决定；不得依据穿戴设备读数自行停药或改量。",
            "出现药物不良反应（头晕、乏力、水肿、干咳等）应联系医生，不自行换药。",
            "血压突然显著升高或伴急性症状时按急症处理，而不是加服降压药后观察。",
        ),
        listOf(
            "血压 ≥180/120 mmHg，或伴剧烈头痛、胸痛、气促、视物模糊、肢体无力、言语不清。",
            "胸痛持续、呼吸困难、晕厥、意识改变，应立即就医或呼叫急救。",
            "妊娠期血压升高、蛋白尿或头痛视物模糊，需尽快产科评估。",
        ),
        listOf(
            "血压未达标时通常每 2–4 周复诊，稳定后每 3 个月复评。",
            "每年评估心、脑、肾等靶器官与代谢指标；家庭血压日志是随访的重要依据。",
        ),
        listOf(
            "中国高血压防治指南修订委员会等. 中国高血压防治指南（2024年修订版）. http://zhgxyzz.xml-journal.net/article/2024/7",
        ),
    )

    /**
     * Has four diagnosis notes, three control goals and four lifestyle items. List lengths differ
     * between profiles, so code reading them must not assume a fixed number of entries per
     * section.
     */
    private val GLUCOSE = ConditionProfile(
        "cond-502",
        "glucose",
        "糖代谢异常（糖尿病前期/2型糖尿病）",
        "糖代谢异常包括糖尿病前期与糖尿病。早期常无明显症状，长期高血糖可损害眼、肾、神经与心血管。诊断必须依据静脉血检测，设备无创血糖仅为趋势参考。",
        listOf(
            "空腹血糖 ≥7.0 mmol/L，或口服葡萄糖耐量试验 2 小时血糖 ≥11.1 mmol/L，或 HbA1c ≥6.5%，需重复确认（除非典型症状 + 随机血糖 ≥11.1 mmol/L）。",
            "糖尿病前期常见说明：空腹血糖 6.1–6.9 mmol/L（IFG）和/或 OGTT 2 小时 7.8–11.0 mmol/L（IGT）。",
            "需结合病史、体重、血脂、血压与家族史评估总体风险。",
            "设备无创血糖为厂商算法估算，必须用指尖血校准，不能用于确诊或调药。",
        ),
        listOf(
            "HbA1c 目标通常 <7.0%，空腹 4.4–7.0 mmol/L、餐后峰值 <10.0 mmol/L（需医生个体化）。",
            "老年人、低血糖风险高、合并严重疾病者的目标会适当放宽。",
            "同时管理体重、血压、血脂与吸烟，降低大血管与微血管并发症风险。",
        ),
        listOf(
            "医学营养治疗：控制总能量与精制碳水，增加膳食纤维、优质蛋白与不饱和脂肪。",
            "减重：超重/肥胖者减重 5%–10% 可显著改善血糖与代谢指标。",
            "运动：每周至少 150 分钟中等强度有氧活动，配合 2–3 次抗阻训练（需评估并发症）。",
            "规律监测与记录：按医生建议进行指尖血或动态血糖监测，记录饮食、运动与用药。",
        ),
        listOf(
            "降糖药与胰岛素的选择、剂量调整由医生决定；不得依据设备估算值自行加减药。",
            "需识别低血糖：心慌、出汗、手抖、饥饿感、意识模糊时立即补充含糖食物并复测。",
            "合并感染、手术、妊娠或肾功能变化时，用药方案需专科重新评估。",
        ),
        listOf(
            "明显口渴、多尿、乏力、恶心呕吐、腹痛、呼吸深快或呼气有烂苹果味（警惕酮症酸中毒）。",
            "严重低血糖、意识改变、抽搐或昏迷，应立即急救。",
            "足部溃疡、视力突然下降、胸痛或肢体无力，应尽快就医。",
        ),
        listOf(
            "HbA1c 一般每 3 个月复查，达标稳定后可每 6 个月。",
            "每年筛查眼底、尿白蛋白/肾功能、足部与血脂、血压；按医生安排调整。",
        ),
        listOf(
            "中华医学会糖尿病学分会. 中国2型糖尿病防治指南（2020年版）. 2021. DOI:10.3760/cma.j.cn115791-20210221-00095",
        ),
    )

    /**
     * Its control-goals list holds only two entries, against three in each of the other profiles.
     * This is another reason consumers should iterate over lists rather than index into them.
     */
    private val URIC_ACID = ConditionProfile(
        "cond-503",
        "uric_acid",
        "高尿酸血症与痛风",
        "高尿酸血症是血尿酸水平持续升高；痛风是尿酸盐结晶沉积引起的炎症性关节病。并非所有高尿酸都会发展为痛风，但持续高尿酸与痛风石、肾结石、肾功能损害相关。",
        listOf(
            "高尿酸血症常见说明：正常嘌呤饮食下，非同日两次空腹血尿酸 >420 µmol/L（男性）或 >360 µmol/L（女性）。",
            "痛风诊断需结合典型关节表现与血尿酸；关节液发现尿酸盐结晶是金标准，影像学可辅助。",
            "需评估肾功能、结石、饮酒、代谢综合征与相关药物（如利尿剂）。",
        ),
        listOf(
            "痛风患者血尿酸通常控制在 <360 µmol/L；严重痛风/痛风石者可 <300 µmol/L（需医生设定）。",
            "减少急性发作、痛风石形成与肾脏损害，同时管理血压、血糖、血脂与体重。",
        ),
        listOf(
            "限制高嘌呤食物：动物内脏、浓肉汤、部分海鲜；限制啤酒与烈酒。",
            "减少含果糖饮料与高糖食品；保证饮水（无禁忌时每日约 2 L）。",
            "超重/肥胖者逐步减重，避免快速减重与长期饥饿诱发发作。",
            "急性发作期休息、抬高患肢、局部冷敷，尽早按医生建议处理。",
        ),
        listOf(
            "降尿酸药（别嘌醇、非布司他、苯溴马隆等）的启动与剂量由医生决定；不在急性发作期自行加药或停药。",
            "急性期抗炎药（秋水仙碱、NSAIDs、糖皮质激素）需评估肾功能、胃肠与心血管风险。",
            "出现皮疹、发热、肝功能异常等药物不良反应应立即联系医生。",
        ),
        listOf(
            "单个关节红肿热痛伴发热、寒战，需排除化脓性关节炎。",
            "腰腹绞痛、血尿、少尿或无尿，警惕泌尿系结石或肾损伤。",
            "痛风石破溃、感染，或肾功能明显异常，应尽快就医。",
        ),
        listOf(
            "降尿酸治疗初期通常每 2–4 周复查血尿酸与肾功能，稳定后每 3–6 个月。",
            "每年评估肾功能、泌尿系结石与代谢合并症；急性发作频率需记录。",
        ),
        listOf(
            "中华医学会内分泌学分会. 中国高尿酸血症与痛风诊疗指南（2019）. 2020. DOI:10.3760/cma.j.issn.1000-6699.2020.01.001",
        ),
    )

    /**
     * Relies on the four profiles above being initialized first, because object properties are
     * initialized top to bottom. Keep this line after their declarations. The order here is the
     * order in which of searches, so it decides precedence.
     */
    private val ALL = listOf(SLEEP, HYPERTENSION, GLUCOSE, URIC_ACID)

    /**
     * A linear scan with exact, case-sensitive equality on conditionId, returning the first
     * matching profile in ALL. If two profiles ever shared an id, the earlier one would always
     * win. An unknown or empty id yields null rather than an exception, so callers must handle the
     * missing case; for example, of("x") compares against all four profiles and returns null.
     */
    fun of(conditionId: String): ConditionProfile? = ALL.firstOrNull { it.conditionId == conditionId }
}
