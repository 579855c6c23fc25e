/*
 * Holds a fixed catalog of package tier profiles and resolves one by package id through of(). Each
 * entry is built once, in declaration order, when the object is first used, and several reference
 * and rule lists are reused across tiers of the same line. of() first looks for an exact match in
 * ALL. A match whose monitoring list is empty gets a default list chosen by id prefix in
 * monitoringFor. An unregistered id ending in "-full" is built from the same line's "-core" entry,
 * and any other unknown id yields null.
 */
package com.vellenex.app.data.content

/** 各套餐档位画像；通过 [of] 按 packageId 查询。 */
object PackageProfileRegistry {

    /**
     * Used whole as the evidence list of SLEEP_LITE and SLEEP_CORE, and as the head of
     * SLEEP_FULL's evidence. SLEEP_FULL appends one item with +, which builds a new list and
     * leaves this two-item list as it is.
     */
    private val SLEEP_REF = listOf(
        "中华医学会神经病学分会睡眠障碍学组. 中国成人失眠诊断与治疗指南（2017版）. 2018. DOI:10.3760/cma.j.issn.1006-7876.2018.05.002",
        "AASM/SRS. Recommended Amount of Sleep for a Healthy Adult. Sleep. 2015;38(6):843–844."
    )

    /**
     * Entry for "pkg-sleep-lite", built with the PackageProfile constructor and no monitoring
     * argument. If its monitoring comes out empty, of() fills it at lookup time from the
     * "pkg-sleep" branch of monitoringFor. The id's prefix selects that branch, so renaming the id
     * changes which defaults this tier receives.
     */
    private val SLEEP_LITE = PackageProfile(
        packageId = "pkg-sleep-lite",
        tierLabel = "睡眠基础组合",
        positioning = "14 天建立期：用设备趋势 + 五法生活任务先建立作息与睡眠记录的最小循环，适合首次尝试、预算有限或只想先验证执行意愿的人。",
        suitableFor = listOf(
            "自报入睡困难、夜醒或作息不规律，但白天功能尚可的成人。",
            "愿意连续 14 天记录睡眠日记并执行固定起床时间的人。",
            "无急性症状、无明确睡眠呼吸暂停警示的人。"
        ),
        notSuitableFor = listOf(
            "响亮打鼾、夜间憋醒、白天嗜睡或驾驶打瞌睡者，应先排查睡眠呼吸暂停。",
            "伴明显抑郁、焦虑、躁动或自伤念头者，应优先精神心理专业评估。",
            "长期依赖安眠药、需要减停药物者，本档位不替代医生管理。"
        ),
        stageGoals = listOf(
            "识别：完成睡眠自报最小集与 14 天作息记录。",
            "理解：看清入睡时间、夜醒、咖啡因/酒精与白天状态的关联。",
            "干预：固定起床时间、睡前降光、限制晚间咖啡因，建立 1–2 个可执行动作。",
            "复盘：14 天后复评执行率与趋势，决定是否进入巩固或升级。"
        ),
        deliverables = listOf(
            "设备趋势接入（已绑定设备的数据服务，不含设备本体）。",
            "14 天五法生活任务包与每日提醒。",
            "14 天节点复盘 1 次，输出执行率、趋势与下一步建议。"
        ),
        professionalBoundary = listOf(
            "不做失眠诊断、不开药、不调整镇静催眠药。",
            "设备睡眠分期为按设备推算，只作趋势，不替代 PSG。"
        ),
        stopRules = listOf(
            "出现睡眠呼吸暂停警示、明显情绪危机或自伤念头：暂停任务，转专业评估。",
            "连续 14 天执行率过低且原因未明：先复盘障碍，不盲目升级档位。"
        ),
        reviewCadence = "14 天节点复盘 1 次",
        evidence = SLEEP_REF,
        evidenceLevel = "指南/共识"
    )

    /**
     * Core tier of the sleep line. It is returned for its own id but is never used to derive
     * "pkg-sleep-full", because SLEEP_FULL is registered and the exact match in of() wins first.
     */
    private val SLEEP_CORE = PackageProfile(
        packageId = "pkg-sleep-core",
        tierLabel = "睡眠标准组合",
        positioning = "8 周稳态重建：以 CBT-I 原则组织睡眠限制、刺激控制、认知调整与放松训练，配合每周复盘，适合慢性失眠或需要持续行为干预的人。",
        suitableFor = listOf(
            "每周多次、持续数周以上，并影响白天功能的失眠人群。",
            "愿意按周执行睡眠日记与行为任务、接受每周复盘的人。",
            "无急性精神危机、无未处理的睡眠呼吸暂停警示者。"
        ),
        notSuitableFor = listOf(
            "睡眠呼吸暂停、不宁腿综合征、严重抑郁/焦虑未评估者，需先专业评估。",
            "轮班工作者需个体化调整，不能直接套用标准睡眠限制。",
            "孕产妇、老年人合并多种用药者，需医生参与。"
        ),
        stageGoals = listOf(
            "识别：建立睡眠日记、设备趋势与白天功能基线。",
            "理解：区分睡眠机会不足、行为性失眠与共病因素。",
            "干预：在专业指导下逐步压缩卧床时间、提高睡眠效率，再延长睡眠窗口。",
            "服务：每周复盘执行率、睡眠效率与白天状态，动态调整任务。",
            "复盘：8 周后评估是否进入维持期或转专业治疗。"
        ),
        deliverables = listOf(
            "8 周五法生活任务包（睡眠限制、刺激控制、放松训练等）。",
            "每周 1 次数据解读与执行复盘。",
            "OPC 在线支持（按档位约定频次），识别执行障碍并调整。",
            "8 周阶段复盘报告（标注数据覆盖与混杂因素）。"
        ),
        professionalBoundary = listOf(
            "CBT-I 为行为干预，不替代医生对共病与药物的管理。",
            "睡眠限制需专业指导，癫痫、双相障碍、严重日间嗜睡者慎用。"
        ),
        stopRules = listOf(
            "出现明显日间嗜睡、驾驶打瞌睡、情绪恶化或自伤念头：暂停并转诊。",
            "执行 2 周仍无法维持基本睡眠窗口：复评方案，不强行加码。"
        ),
        reviewCadence = "每周复盘 + 8 周阶段复盘",
        evidence = SLEEP_REF,
        evidenceLevel = "指南/共识"
    )

    /**
     * The only "pkg-" full tier stored explicitly, so "pkg-sleep-full" resolves to these
     * hand-written fields and not to the generic core-based derivation. Its evidence is SLEEP_REF
     * plus one more string, three items in all, and its evidenceLevel is the only one among the
     * sleep tiers to add a regulatory part.
     */
    private val SLEEP_FULL = PackageProfile(
        packageId = "pkg-sleep-full",
        tierLabel = "睡眠全程组合",
        positioning = "覆盖「非医疗服务 → 中医复诊 → 处方/调配/代煎」的全过程档位；适合在行为与生活干预基础上，需要医生评估并可能进入中医药治疗的人。",
        suitableFor = listOf(
            "已完成基础评估，仍希望由医生进一步判断是否需要中医药干预的人。",
            "理解处方药必须在有效处方与审方后另行服务、费用不随套餐预付的人。",
            "愿意按医嘱复诊、并能配合代煎/用药安全要求的人。"
        ),
        notSuitableFor = listOf(
            "希望「包治失眠」或拒绝医学评估者。",
            "孕产妇、儿童、肝肾功能异常、正在使用多种药物者，需医生个体化评估。",
            "急性精神危机、睡眠呼吸暂停未处理者，不进入本档位。"
        ),
        stageGoals = listOf(
            "识别：完成行为、设备与医学资料的最小集。",
            "理解：由医生判断是否需要中医药干预及适宜性。",
            "干预：在行为任务基础上，按医嘱进入处方/调配/代煎服务。",
            "服务：复诊、用药安全与代煎质量节点全程可追溯。",
            "复盘：按医生与协调计划节点复评，决定维持、调整或结束。"
        ),
        deliverables = listOf(
            "含标准组合的行为任务、每周复盘与 OPC 支持。",
            "合作医疗机构复诊协调（资质以实际接入为准）。",
            "处方审核通过后的调配/代煎服务与用药安全提示。",
            "阶段复盘与跨机构记录引用（处方状态全链共享）。"
        ),
        professionalBoundary = listOf(
            "平台不根据病种标签推荐处方药；处方由医生开具、药师审方。",
            "代煎为受托服务，工艺版本与质量节点留痕；不承诺疗效。",
            "任何药物调整、减停均由医生决定。"
        ),
        stopRules = listOf(
            "出现药物不良反应、过敏、肝肾功能异常：立即停药并联系医生。",
            "处方无效、审方不通过或机构资质变化：暂停相关服务，转其他路径。",
            "用户要求退出：按已交付服务明细核算，未发生部分按政策处理。"
        ),
        reviewCadence = "按复诊与阶段节点复盘（至少每 4 周一次）",
        evidence = SLEEP_REF + listOf("《中华人民共和国药品管理法》及互联网诊疗相关规定（处方与审方要求）。"),
        evidenceLevel = "指南/共识 + 法规要求"
    )

    /**
     * Single-item list shared by both blood pressure tiers. A derived "pkg-htn-full" carries it
     * too, because that derivation keeps HTN_CORE's evidence.
     */
    private val HTN_REF = listOf(
        "中国高血压防治指南修订委员会等. 中国高血压防治指南（2024年修订版）. http://zhgxyzz.xml-journal.net/article/2024/7"
    )

    /**
     * Lite tiers are returned only for their own ids. of() never reads one as a base for a "-full"
     * tier, since it looks only for the "-core" sibling. Empty monitoring here is replaced with
     * the "pkg-htn" defaults.
     */
    private val HTN_LITE = PackageProfile(
        packageId = "pkg-htn-lite",
        tierLabel = "血压基础组合",
        positioning = "4 周规范测量打底：先把家庭血压测量、限盐与作息做对，再谈趋势判断；适合血压关注初期或想先建立测量习惯的人。",
        suitableFor = listOf(
            "已确认血压管理目标、无急性症状的成人。",
            "愿意连续记录家庭血压并学习规范测量方法的人。",
            "希望先以生活方式干预为主、暂不需要高频随访的人。"
        ),
        notSuitableFor = listOf(
            "血压 ≥180/120 mmHg 或伴胸痛、气促、神经症状者，按急症就医。",
            "妊娠期血压升高、疑似继发性高血压者，需专科评估。",
            "需要频繁调药或合并严重心肾疾病者，本档位不替代专科随访。"
        ),
        stageGoals = listOf(
            "识别：完成规范家庭血压测量与心血管风险资料最小集。",
            "理解：区分诊室/家庭血压说明，理解设备 PPG 仅为趋势。",
            "干预：限盐、规律运动、体重与睡眠管理，建立每日测量节律。",
            "复盘：4 周后复评测量质量、执行率与血压趋势。"
        ),
        deliverables = listOf(
            "4 周五法生活任务包（测量、限盐、活动与作息）。",
            "设备趋势接入与测量方法指导（不含设备本体）。",
            "季度复盘 1 次（按档位约定）。"
        ),
        professionalBoundary = listOf(
            "不诊断高血压、不调整降压药；药物由医生决定。",
            "设备血压为 PPG 趋势推算，不能用于确诊或判断疗效。"
        ),
        stopRules = listOf(
            "出现急症血压或急性症状：立即就医，暂停套餐任务。",
            "连续规范测量仍无法获得可靠读数：先解决测量方法/设备问题。"
        ),
        reviewCadence = "季度复盘（每 3 个月 1 次）",
        evidence = HTN_REF,
        evidenceLevel = "指南"
    )

    /**
     * Base for a requested "pkg-htn-full": of() strips "-full", appends "-core", finds this entry
     * and copies it. Any edit to the lists here therefore also changes what that derived tier
     * returns.
     */
    private val HTN_CORE = PackageProfile(
        packageId = "pkg-htn-core",
        tierLabel = "血压标准组合",
        positioning = "8 周强化管理：在规范测量基础上叠加高频 OPC 随访、营养支持与月度复盘，适合血压波动明显、需要持续行为支持的人。",
        suitableFor = listOf(
            "家庭血压反复偏高、需要密集行为随访的成人。",
            "愿意接受每周数据解读与月度复盘的人。",
            "无急性症状、无未控制的严重合并症者。"
        ),
        notSuitableFor = listOf(
            "高血压急症/亚急症、妊娠期高血压、疑似继发性高血压。",
            "需要医生频繁调药或合并严重心肾疾病者，应以专科随访为主。",
            "无法保证基本测量与记录的人，先降低档位或先解决执行障碍。"
        ),
        stageGoals = listOf(
            "识别：建立家庭血压、心率、睡眠与活动的多域基线。",
            "理解：识别钠摄入、体重、饮酒、睡眠与压力的影响。",
            "干预：强化限盐与运动，按周调整任务，必要时转医生评估用药。",
            "服务：高频随访与月度复盘，处理执行障碍。",
            "复盘：阶段条件评审，决定维持、升级或转诊。"
        ),
        deliverables = listOf(
            "8 周五法生活任务包。",
            "OPC 高频随访（按档位约定次数）与每周数据解读。",
            "实物单品：酸枣仁百合饮（p-01）+ 功能鸡蛋 30 枚（p-04），经安全筛查后启动。",
            "月度复盘 + 每 3 个月阶段条件评审。"
        ),
        professionalBoundary = listOf(
            "不调整降压药；出现药物不良反应由医生处理。",
            "实物单品为普通食品，不涉疗效宣称；合并用药者需药师复核。"
        ),
        stopRules = listOf(
            "血压持续 ≥180/120 mmHg 或出现靶器官损害症状：立即转急诊。",
            "连续两个月执行率低且障碍未解决：降档或暂停，避免无效消耗。"
        ),
        reviewCadence = "月度复盘 + 每 3 个月阶段条件评审",
        evidence = HTN_REF,
        evidenceLevel = "指南"
    )

    /**
     * Shared unchanged by both glucose tiers and carried into a derived "pkg-glu-full".
     */
    private val GLU_REF = listOf(
        "中华医学会糖尿病学分会. 中国2型糖尿病防治指南（2020年版）. 2021. DOI:10.3760/cma.j.cn115791-20210221-00095"
    )

    /**
     * Entry for "pkg-glu-lite". As with the other "pkg-" entries, empty monitoring is filled from
     * the matching prefix branch, here "pkg-glu".
     */
    private val GLU_LITE = PackageProfile(
        packageId = "pkg-glu-lite",
        tierLabel = "糖代谢基础组合",
        positioning = "4 周记录规律打底：先建立空腹/餐后记录、饮食与活动的最小循环，适合糖尿病前期或刚关注血糖的人。",
        suitableFor = listOf(
            "糖尿病前期或血糖关注人群，无急性症状。",
            "愿意记录饮食、活动与指尖血/设备趋势的人。",
            "希望先以营养与运动干预为主的人。"
        ),
        notSuitableFor = listOf(
            "1 型糖尿病、妊娠糖尿病、酮症酸中毒或高渗状态。",
            "需要胰岛素/多药联合调整者，应由内分泌专科管理。",
            "合并严重并发症（足溃疡、视力骤降、肾功能异常）者。"
        ),
        stageGoals = listOf(
            "识别：完成血糖、饮食、活动与体重基线。",
            "理解：识别精制碳水、进食顺序、餐后活动对血糖的影响。",
            "干预：调整餐盘结构、增加餐后步行、规律作息。",
            "复盘：4 周后复评记录覆盖率与血糖趋势。"
        ),
        deliverables = listOf(
            "4 周五法生活任务包（饮食、活动、记录）。",
            "设备趋势接入与指尖血校准指导（不含设备本体）。",
            "季度复盘 1 次。"
        ),
        professionalBoundary = listOf(
            "不诊断糖尿病、不调整降糖药或胰岛素。",
            "设备无创血糖为厂商估算，不能用于确诊或调药。"
        ),
        stopRules = listOf(
            "出现低血糖症状或酮症警示：立即处理/就医，暂停任务。",
            "血糖持续明显偏高或波动大：转内分泌专科评估。"
        ),
        reviewCadence = "季度复盘（每 3 个月 1 次）",
        evidence = GLU_REF,
        evidenceLevel = "指南"
    )

    /**
     * Base for a derived "pkg-glu-full". The product codes inside its deliverables, such as p-12
     * and p-01, are plain text; nothing in this registry resolves them.
     */
    private val GLU_CORE = PackageProfile(
        packageId = "pkg-glu-core",
        tierLabel = "糖代谢标准组合",
        positioning = "8 周强化管理：营养、运动、记录与高频随访组合，适合需要持续行为支持、血糖波动明显或合并超重的人。",
        suitableFor = listOf(
            "2 型糖尿病稳定期或糖尿病前期，需要密集行为干预者。",
            "愿意接受每周数据解读与月度复盘的人。",
            "无急性并发症、无严重合并症者。"
        ),
        notSuitableFor = listOf(
            "1 型糖尿病、妊娠糖尿病、急性代谢紊乱。",
            "需要频繁调整胰岛素/多药方案者，以专科随访为主。",
            "严重肾病、活动受限或需专业运动处方者。"
        ),
        stageGoals = listOf(
            "识别：建立血糖、饮食、活动、体重与睡眠多域基线。",
            "理解：识别餐后血糖峰值、夜间低血糖与执行障碍。",
            "干预：强化医学营养治疗、餐后活动与抗阻训练（评估后）。",
            "服务：高频随访、月度复盘，按需转医生调整药物。",
            "复盘：阶段条件评审，决定维持、降档或转诊。"
        ),
        deliverables = listOf(
            "8 周五法生活任务包。",
            "OPC 高频随访与每周数据解读。",
            "推荐实物：控糖主食 RS3 大米（p-12）+ 酸枣仁百合饮（p-01）；可选功能鸡蛋（p-04）/遮光眼罩（p-25）；经安全筛查后启动；食品不宣称疗效。",
            "月度复盘 + 每 3 个月阶段条件评审。"
        ),
        professionalBoundary = listOf(
            "不调整降糖药/胰岛素；低血糖处理按医生方案。",
            "运动处方需评估心血管与足部风险。"
        ),
        stopRules = listOf(
            "反复低血糖、酮症警示或血糖急剧恶化：立即就医。",
            "出现足部溃疡、视力骤降、胸痛等并发症信号：转专科。"
        ),
        reviewCadence = "月度复盘 + 每 3 个月阶段条件评审",
        evidence = GLU_REF,
        evidenceLevel = "指南"
    )

    /**
     * Shared unchanged by both uric acid tiers and carried into a derived "pkg-ua-full".
     */
    private val UA_REF = listOf(
        "中华医学会内分泌学分会. 中国高尿酸血症与痛风诊疗指南（2019）. 2020. DOI:10.3760/cma.j.issn.1000-6699.2020.01.001"
    )

    /**
     * Entry for "pkg-ua-lite". Its monitoring defaults come from the "pkg-ua" branch when the
     * stored list is empty.
     */
    private val UA_LITE = PackageProfile(
        packageId = "pkg-ua-lite",
        tierLabel = "尿酸基础组合",
        positioning = "4 周饮食与记录打底：先建立低嘌呤饮食、饮水与发作记录习惯，适合无症状高尿酸或痛风间歇期的人。",
        suitableFor = listOf(
            "无症状高尿酸血症或痛风间歇期，无急性发作。",
            "愿意记录饮食、饮酒、饮水与关节症状的人。",
            "希望先以生活方式干预为主的人。"
        ),
        notSuitableFor = listOf(
            "急性痛风发作期、疑似化脓性关节炎。",
            "痛风石破溃、泌尿系结石绞痛、肾功能明显异常。",
            "需要降尿酸药启动/调整者，应由医生决定。"
        ),
        stageGoals = listOf(
            "识别：完成血尿酸、饮食、饮酒与发作史基线。",
            "理解：识别高嘌呤食物、酒精与含糖饮料的影响。",
            "干预：低嘌呤饮食、足量饮水、逐步减重。",
            "复盘：4 周后复评执行率与发作情况。"
        ),
        deliverables = listOf(
            "4 周五法生活任务包（饮食、饮水、体重）。",
            "设备趋势接入（不含设备本体）。",
            "季度复盘 1 次。"
        ),
        professionalBoundary = listOf(
            "不启动/调整降尿酸药或抗炎药。",
            "急性发作的处理以医生方案为准。"
        ),
        stopRules = listOf(
            "急性发作、发热或关节红肿热痛加重：就医，暂停任务。",
            "出现腰腹绞痛/血尿/少尿：立即就医。"
        ),
        reviewCadence = "季度复盘（每 3 个月 1 次）",
        evidence = UA_REF,
        evidenceLevel = "指南"
    )

    /**
     * Base for a derived "pkg-ua-full". That tier starts from these four deliverables and ends up
     * with five.
     */
    private val UA_CORE = PackageProfile(
        packageId = "pkg-ua-core",
        tierLabel = "尿酸标准组合",
        positioning = "8 周强化管理：饮食、饮水、体重与高频随访组合，适合反复发作或需要持续行为支持的人。",
        suitableFor = listOf(
            "痛风反复发作或血尿酸持续偏高，无急性发作。",
            "愿意接受每周数据解读与月度复盘的人。",
            "无严重肾功能不全或需专科处理的合并症。"
        ),
        notSuitableFor = listOf(
            "急性发作期、化脓性关节炎、痛风石破溃。",
            "CKD 4–5 期、严重心衰或需复杂用药调整者。",
            "无法配合饮食记录与随访的人。"
        ),
        stageGoals = listOf(
            "识别：建立血尿酸、饮食、饮酒、体重与发作多域基线。",
            "理解：识别高嘌呤/酒精/果糖与脱水的影响。",
            "干预：强化低嘌呤饮食、饮水与减重，制定发作应对计划。",
            "服务：高频随访与月度复盘，按需转医生启动降尿酸治疗。",
            "复盘：阶段条件评审，决定维持、降档或转诊。"
        ),
        deliverables = listOf(
            "8 周五法生活任务包。",
            "OPC 高频随访与每周数据解读。",
            "低嘌呤营养支持（经药师复核后；可去除并重算）。",
            "月度复盘 + 每 3 个月阶段条件评审。"
        ),
        professionalBoundary = listOf(
            "降尿酸药与抗炎药由医生决定；不在急性期自行加减。",
            "营养支持为食品，不替代药物与实验室监测。"
        ),
        stopRules = listOf(
            "急性发作频繁或出现痛风石/肾损害信号：转风湿/肾内科。",
            "药物不良反应（皮疹、发热、肝功异常）：立即联系医生。"
        ),
        reviewCadence = "月度复盘 + 每 3 个月阶段条件评审",
        evidence = UA_REF,
        evidenceLevel = "指南"
    )

    /**
     * Single references kept as compile-time constants so catalog entries can compose their
     * evidence lists from them. SLEEP_INSOMNIA_REF is a different string from the first SLEEP_REF
     * item, so the two never compare equal.
     */
    private const val DIET_REF = "中国营养学会. 中国居民膳食指南（2022）."
    private const val PA_REF = "WHO. WHO Guidelines on Physical Activity and Sedentary Behaviour. 2020."
    private const val SLEEP_INSOMNIA_REF = "中华医学会神经病学分会睡眠障碍学组. 中国成人失眠诊断与治疗指南（2017版）. 2018."
    private const val DEMENTIA_REF = "中华医学会神经病学分会. 中国痴呆与认知障碍诊治指南（2015年版）."
    private const val LIPID_REF = "中国血脂管理指南修订联合专家委员会. 中国血脂管理指南（2023年）."
    private const val AR_REF = "中华医学会耳鼻咽喉头颈外科学分会鼻科学组. 中国变应性鼻炎诊断和治疗指南（2022年，修订版）. 2022."

    /**
     * Evidence for all three male tiers. Its last two items are PA_REF and DIET_REF, so by value
     * it overlaps with the female, senior and lipid evidence lists.
     */
    private val MALE_REF = listOf(
        "中华医学会男科学分会. 中国男科疾病诊断治疗指南（2013版）. 人民卫生出版社, 2013.",
        "Burnett AL, et al. Erectile Dysfunction: AUA Guideline. J Urol. 2018;200(2):423–432.",
        "Salonia A, et al. EAU Guidelines on Sexual and Reproductive Health. European Association of Urology, 2024.",
        "Rosen RC, et al. Development and evaluation of the abridged 5-item International Index of Erectile Function (IIEF-5). Int J Impot Res. 1999;11(6):319–326.",
        "Symonds T, et al. Development and validation of a premature ejaculation diagnostic tool. Eur Urol. 2007;52(2):565–573.",
        "Kroenke K, et al. The Patient Health Questionnaire-2. Med Care. 2003;41(11):1284–1292.",
        PA_REF,
        DIET_REF
    )

    /**
     * Seven shared exclusions. Each male tier adds one tier-specific item with +, which yields a
     * new eight-item list per tier and leaves this base at seven.
     */
    private val MALE_NOT_SUITABLE = listOf(
        "胸痛、活动后气促、心悸、晕厥或下肢水肿：先心内科/急诊评估",
        "阴茎异常勃起超过 4 小时、阴茎外伤或弯曲疼痛：立即泌尿外科急诊",
        "睾丸肿块、血精、血尿、排尿困难、会阴痛或发热：先泌尿外科评估",
        "性欲骤降、乳房发育、溢乳或体毛脱落：先内分泌评估",
        "中重度抑郁/焦虑、自伤念头，或正在调整抗抑郁药：先精神心理评估",
        "正在使用硝酸酯类药物，或正自行使用睾酮/合成代谢类固醇：先由医生核对",
        "未控制的高血压、糖尿病或严重肝肾疾病；18 岁以下"
    )

    /**
     * Passed as-is to every male tier as its seven-item boundary list. A change here alters all
     * three tiers at once, unlike notSuitableFor, which each tier extends on its own.
     */
    private val MALE_BOUNDARY = listOf(
        "不诊断勃起功能障碍、早泄、性欲低下或睾酮缺乏",
        "不判断睾酮水平，不推荐/开具或调整 PDE5i、SSRI、睾酮等药物",
        "不承诺勃起硬度、持续时间、性欲、生育能力或肌肉量改善",
        "IIEF-5 / PEDT / PHQ-2 与设备数据只作自评筛查或背景趋势，不构成诊断或疗效证据",
        "设备不具备勃起或夜间阴茎胀大（NPT）监测能力",
        "盆底肌训练为辅助行为训练，须专业指导；急性盆底疼痛/肛肠术后先就医",
        "伴侣参与须双方同意；不采集伴侣个人健康数据"
    )

    /**
     * Four stop rules shared unchanged by the three male tiers.
     */
    private val MALE_STOP = listOf(
        "胸痛、晕厥、异常勃起超过 4 小时或睾丸肿块等警示：立即就医并暂停任务",
        "PHQ-2 ≥3 或出现自伤念头：暂停任务，转精神心理评估",
        "执行障碍无法解决：先复盘与降级任务，不把未执行写成不完成情况",
        "退出时未开始的服务按服务规则退款，已发生的服务按实际核销处理"
    )

    /**
     * First entry built through catalogProfile, which supplies the default evidenceLevel and an
     * empty monitoring list. Because that list is always empty, of() always returns a copy
     * carrying the "cat-female" defaults for this id.
     */
    private val FEMALE_LITE = catalogProfile(
        packageId = "cat-female-antiaging-lite",
        tierLabel = "女性抗衰基础组合",
        positioning = "4 周生活方式打底：先稳睡眠、压力与饮食记录，适合首次尝试或预算有限的人；不提供激素治疗。",
        suitableFor = listOf(
            "女性成人，关注精力与皮肤/骨骼状态",
            "愿意记录睡眠、压力与饮食的人",
            "无急性症状、无未评估的乳腺/妇科病史"
        ),
        notSuitableFor = listOf(
            "备孕、妊娠或哺乳期",
            "需要激素治疗或正在使用激素类药物",
            "乳腺/妇科病史未完成医疗评估",
            "进食障碍或严重骨质疏松需专科"
        ),
        stageGoals = listOf(
            "识别：建立睡眠、压力与饮食最小集",
            "理解：看清作息与饮食结构对精力的影响",
            "干预：先做 1–2 个可执行动作",
            "复盘：4 周复评执行率与趋势"
        ),
        deliverables = listOf(
            "4 周睡眠与压力任务包",
            "OPC 基础支持 + 季度复盘 1 次",
            "大豆异黄酮营养粉（p-19，可选；须安全筛查）"
        ),
        professionalBoundary = listOf(
            "不诊断、不调节激素、不替代妇科/内分泌诊疗",
            "营养支持为食品/保健食品，不宣称疗效"
        ),
        stopRules = listOf(
            "异常出血或乳腺/妇科急性症状：立即就医",
            "安全筛查未通过：移除对应商品并重算"
        ),
        reviewCadence = "季度复盘（每 3 个月 1 次）",
        evidence = listOf(DIET_REF, PA_REF, SLEEP_INSOMNIA_REF)
    )

    /**
     * Base for a derived "cat-female-antiaging-full". Its monitoring is empty, and the full id
     * keeps the "cat-female" prefix, so the derived tier also gets the "cat-female" defaults.
     */
    private val FEMALE_CORE = catalogProfile(
        packageId = "cat-female-antiaging-core",
        tierLabel = "女性抗衰标准组合",
        positioning = "8 周强化：在生活方式基础上叠加营养支持、OPC 高频随访与月度复盘；不承诺抗衰疗效。",
        suitableFor = listOf(
            "已确认抗衰与精力目标、愿意按周复盘的人",
            "可配合营养支持安全筛查的人",
            "无急性症状与未评估的乳腺/妇科病史"
        ),
        notSuitableFor = listOf(
            "备孕、妊娠或哺乳期",
            "需要激素治疗或正在使用激素类药物",
            "乳腺/妇科病史未完成医疗评估"
        ),
        stageGoals = listOf(
            "识别：睡眠、压力、饮食与活动基线",
            "理解：区分睡眠机会不足与行为/环境因素",
            "干预：按周调整任务与营养支持",
            "复盘：阶段条件评审，决定维持或转诊"
        ),
        deliverables = listOf(
            "8 周睡眠与压力任务包",
            "OPC 高频支持（12 次/季）+ 月度复盘",
            "大豆异黄酮营养粉（p-19）+ 钙维生素D片（p-20）",
            "每 3 个月阶段条件评审"
        ),
        professionalBoundary = listOf(
            "不诊断、不调节激素、不替代妇科/内分泌诊疗",
            "激素相关干预属医疗决定"
        ),
        stopRules = listOf(
            "异常出血或乳腺/妇科急性症状：立即就医",
            "连续执行率低且障碍未解决：先复盘，不盲目升级"
        ),
        reviewCadence = "月度复盘 + 每 3 个月阶段条件评审",
        evidence = listOf(DIET_REF, PA_REF, SLEEP_INSOMNIA_REF)
    )

    /**
     * Evidence is built from two shared constants. Monitoring is left empty, so lookups fill it
     * from the "cat-senior" branch.
     */
    private val SENIOR_LITE = catalogProfile(
        packageId = "cat-senior-cog-lite",
        tierLabel = "银发防老年痴呆基础组合",
        positioning = "4 周认知训练与社交/环境支持打底，照护者协同保证执行；不诊断认知障碍。",
        suitableFor = listOf(
            "银发人群本人或经授权的照护者",
            "已确认认知保护目标",
            "无急性意识/行为异常"
        ),
        notSuitableFor = listOf(
            "急性意识改变、谵妄或明显行为异常",
            "未评估的认知障碍或严重精神行为症状",
            "无授权照护者"
        ),
        stageGoals = listOf(
            "识别：活动、睡眠与社交基线",
            "理解：区分可改变的生活方式因素",
            "干预：认知训练与社交支持",
            "复盘：4 周复评执行与安全"
        ),
        deliverables = listOf(
            "4 周认知训练任务包",
            "社交/环境支持任务",
            "照护者协同（家庭授权）",
            "设备观察（活动/睡眠背景）"
        ),
        professionalBoundary = listOf(
            "不诊断认知障碍、不承诺延缓或逆转",
            "认知训练不是治疗"
        ),
        stopRules = listOf(
            "急性意识/行为异常：先就医，暂停任务",
            "照护者授权撤回：停止共享与协同"
        ),
        reviewCadence = "季度复盘（每 3 个月 1 次）",
        evidence = listOf(DEMENTIA_REF, PA_REF)
    )

    /**
     * Base for a derived "cat-senior-cog-full": removing "-full" from that id and appending
     * "-core" gives exactly this packageId.
     */
    private val SENIOR_CORE = catalogProfile(
        packageId = "cat-senior-cog-core",
        tierLabel = "银发防老年痴呆标准组合",
        positioning = "8 周认知训练 + 社交支持 + OPC 高频随访 + 月度复盘；仍不诊断、不承诺疗效。",
        suitableFor = listOf(
            "需要持续随访与照护者协同的家庭",
            "愿意按周复盘并记录安全事件",
            "无急性意识/行为异常"
        ),
        notSuitableFor = listOf(
            "急性意识改变、谵妄或严重精神行为症状",
            "需要认知障碍药物治疗者（医疗主体）",
            "无授权照护者"
        ),
        stageGoals = listOf(
            "识别：认知、活动、睡眠与社交多域基线",
            "理解：识别影响执行的环境与照护因素",
            "干预：训练、社交支持与随访",
            "复盘：阶段条件评审，转诊或维持"
        ),
        deliverables = listOf(
            "8 周认知训练任务包",
            "OPC 高频支持（12 次/季）+ 月度复盘",
            "MCT 易消化营养粉（p-21）+ 认知营养组合（p-22）",
            "每 3 个月阶段条件评审"
        ),
        professionalBoundary = listOf(
            "不诊断认知障碍、不承诺延缓或逆转",
            "诊断与用药由医疗主体负责"
        ),
        stopRules = listOf(
            "急性意识/行为异常：先就医",
            "照护者授权撤回：停止协同"
        ),
        reviewCadence = "月度复盘 + 每 3 个月阶段条件评审",
        evidence = listOf(DEMENTIA_REF, PA_REF)
    )

    /**
     * Entry for "cat-lipids-lite". It uses the default evidenceLevel and gets the "cat-lipids"
     * monitoring defaults at lookup.
     */
    private val LIPIDS_LITE = catalogProfile(
        packageId = "cat-lipids-lite",
        tierLabel = "血脂异常管理基础组合",
        positioning = "4 周饮食与运动打底：先完成报告建档与行为循环，不替代调脂药。",
        suitableFor = listOf(
            "血脂关注或异常、无急性症状的成人",
            "可补传最近一次血脂报告的人",
            "愿意记录饮食与运动的人"
        ),
        notSuitableFor = listOf(
            "急性冠脉综合征、急性胰腺炎等急症",
            "妊娠或哺乳期",
            "未控制的甲状腺疾病或严重肝肾功能异常",
            "需要启动/调整调脂药者"
        ),
        stageGoals = listOf(
            "识别：报告来源时间与饮食运动基线",
            "理解：区分可改变因素与药物边界",
            "干预：饮食结构与运动任务",
            "复盘：4 周复评执行率与报告"
        ),
        deliverables = listOf(
            "血脂报告建档与解读",
            "4 周饮食与运动任务包",
            "OPC 基础支持 + 季度复盘",
            "可选用药引用（须处方/审方）"
        ),
        professionalBoundary = listOf(
            "不诊断、不承诺降脂疗效、不替代他汀等治疗",
            "调脂用药属医疗决定"
        ),
        stopRules = listOf(
            "胸痛或急性胰腺炎症状：立即就医",
            "报告来源不明/过期：先补资料，不据此调整任务"
        ),
        reviewCadence = "季度复盘（每 3 个月 1 次）",
        evidence = listOf(LIPID_REF, DIET_REF)
    )

    /**
     * Base for a derived "cat-lipids-full". That tier has six deliverables, these five plus one,
     * and the "cat-lipids" monitoring defaults, because nothing is stored here.
     */
    private val LIPIDS_CORE = catalogProfile(
        packageId = "cat-lipids-core",
        tierLabel = "血脂异常管理标准组合",
        positioning = "8 周强化：报告建档 + 饮食运动 + 营养支持 + 月度复盘；不承诺降脂疗效。",
        suitableFor = listOf(
            "需要持续行为支持与复查复盘的人",
            "可配合营养支持安全筛查的人",
            "无急性症状与严重合并症"
        ),
        notSuitableFor = listOf(
            "急性冠脉综合征、急性胰腺炎等急症",
            "妊娠或哺乳期",
            "需要启动/调整调脂药者"
        ),
        stageGoals = listOf(
            "识别：血脂、饮食、活动与体重多域基线",
            "理解：识别饮食结构与运动执行障碍",
            "干预：强化饮食运动与营养支持",
            "复盘：阶段条件评审，必要时转诊"
        ),
        deliverables = listOf(
            "血脂报告建档与解读",
            "8 周饮食与运动任务包",
            "OPC 高频支持 + 月度复盘",
            "植物甾醇膳食纤维粉（p-15）+ 深海鱼油软胶囊（p-16）",
            "每 3 个月阶段条件评审"
        ),
        professionalBoundary = listOf(
            "不诊断、不承诺降脂疗效、不替代他汀等治疗",
            "营养支持不替代药物与实验室复查"
        ),
        stopRules = listOf(
            "胸痛、急性胰腺炎症状：立即就医",
            "药物不良反应：联系医生"
        ),
        reviewCadence = "月度复盘 + 每 3 个月阶段条件评审",
        evidence = listOf(LIPID_REF, DIET_REF)
    )

    /**
     * Its evidence pairs AR_REF with an inline string that RHINITIS_CORE repeats literally instead
     * of sharing through a constant. Editing one copy does not update the other.
     */
    private val RHINITIS_LITE = catalogProfile(
        packageId = "cat-rhinitis-lite",
        tierLabel = "鼻炎管理基础组合",
        positioning = "4 周症状记录与鼻腔护理打底：先看诱因与环境，不诊断、不承诺根治。",
        suitableFor = listOf(
            "年满 18 岁，关注鼻塞/流涕/喷嚏/鼻痒",
            "愿意记录症状与诱因的人",
            "无急性感染或鼻部警示症状"
        ),
        notSuitableFor = listOf(
            "急性鼻窦炎、发热或脓性分泌物",
            "单侧持续鼻塞、反复鼻出血、面部疼痛/麻木或嗅觉明显下降",
            "近期鼻部手术或创伤",
            "需要启动/调整鼻用激素或抗组胺者"
        ),
        stageGoals = listOf(
            "识别：症状与诱因最小集",
            "理解：区分环境、过敏与感染因素",
            "干预：鼻腔护理与环境控制",
            "复盘：4 周复评执行与症状记录"
        ),
        deliverables = listOf(
            "4 周鼻腔护理与环境控制任务",
            "OPC 基础支持 + 季度复盘",
            "鼻腔护理用品安全与适用性筛查（可选）"
        ),
        professionalBoundary = listOf(
            "不诊断过敏性鼻炎、不检测过敏原",
            "不提供脱敏/手术/处方药启动",
            "不承诺治愈或根治"
        ),
        stopRules = listOf(
            "鼻出血、单侧持续鼻塞、面部疼痛/麻木或发热：先就医",
            "急性感染期暂停任务"
        ),
        reviewCadence = "季度复盘（每 3 个月 1 次）",
        evidence = listOf(AR_REF, "Bousquet J, et al. ARIA 2019.")
    )

    /**
     * Base for a derived "cat-rhinitis-full". That id still starts with "cat-rhinitis", so the
     * derived tier receives the same prefix defaults as this one.
     */
    private val RHINITIS_CORE = catalogProfile(
        packageId = "cat-rhinitis-core",
        tierLabel = "鼻炎管理标准组合",
        positioning = "8 周症状管理：护理任务 + 鼻腔护理/环境支持 + 月度复盘；仍不诊断、不承诺根治。",
        suitableFor = listOf(
            "需要持续随访与复盘的人",
            "愿意记录症状与诱因并执行护理任务",
            "无急性感染或鼻部警示症状"
        ),
        notSuitableFor = listOf(
            "急性鼻窦炎、发热或脓性分泌物",
            "单侧持续鼻塞、反复鼻出血、面部疼痛/麻木或嗅觉明显下降",
            "需要启动/调整处方药者"
        ),
        stageGoals = listOf(
            "识别：症状、诱因与环境基线",
            "理解：识别可改变的环境与行为因素",
            "干预：8 周护理与环境控制",
            "复盘：阶段条件评审，必要时转诊"
        ),
        deliverables = listOf(
            "8 周鼻腔护理与环境控制任务",
            "OPC 高频支持 + 月度复盘",
            "等渗鼻腔冲洗套装（p-17）+ 防螨环境控制支持包（p-18）",
            "每 3 个月阶段条件评审"
        ),
        professionalBoundary = listOf(
            "不诊断、不检测过敏原、不提供脱敏/手术",
            "鼻用激素/抗组胺须医生评估",
            "鼻腔冲洗不替代药物"
        ),
        stopRules = listOf(
            "鼻出血、单侧鼻塞、面部疼痛/麻木或发热：先就医",
            "药物不良反应：联系医生"
        ),
        reviewCadence = "月度复盘 + 每 3 个月阶段条件评审",
        evidence = listOf(AR_REF, "Bousquet J, et al. ARIA 2019.")
    )

    /**
     * Supplies its own monitoring through maleMonitoring, so of() returns this entry unchanged. No
     * branch in monitoringFor matches "cat-men", so without this argument the list would stay
     * empty even after lookup.
     */
    private val MALE_LITE = catalogProfile(
        packageId = "cat-men-vitality-lite",
        tierLabel = "男性活力 · 基础组合",
        positioning = "4 周性活力基础组合：以 IIEF-5 / PEDT / PHQ-2 自评建档 + 心血管/用药风险筛查开场，用 4 周五法任务建立睡眠、活动、久坐、饮酒与盆底肌训练的最小循环；不诊断、不治疗性功能障碍。",
        suitableFor = listOf(
            "年满 18 岁男性，关注勃起硬度、性欲、射精控制或性满意度，但无警示症状",
            "能完成 4 周自评与行为记录的人",
            "无未控制慢病，近 6 个月无急性心脑血管事件"
        ),
        notSuitableFor = MALE_NOT_SUITABLE + "希望直接获得壮阳药或睾酮处方者：请先就医",
        stageGoals = listOf(
            "建档：IIEF-5 / PEDT / PHQ-2 基线与心血管/用药风险筛查",
            "识别：睡眠、活动、久坐、饮酒与体重基线",
            "干预：盆底肌入门 + 有氧/抗阻与作息任务",
            "复盘：第 4 周复评，给出是否转医疗评估的建议"
        ),
        deliverables = listOf(
            "性功能自评与风险筛查档案（含缺项 unknown 标注）",
            "4 周五法生活任务包（性活力基础版）",
            "盆底肌训练指导 2 次（教学 + 复核）",
            "第 4 周复评报告（只作个体趋势，不作诊断）",
            "男科/内分泌检查引用（可选，不计价）"
        ),
        professionalBoundary = MALE_BOUNDARY,
        stopRules = MALE_STOP,
        reviewCadence = "第 4 周 1 次复盘（含是否转医疗评估的建议）",
        evidence = MALE_REF,
        evidenceLevel = "指南/共识（自评量表仅作筛查）",
        monitoring = maleMonitoring("基线、第 4 周")
    )

    /**
     * notSuitableFor holds eight items, the seven shared ones plus one. The cadence text "基线、第 4/8
     * 周" is spliced into the first three monitoring items.
     */
    private val MALE_CORE = catalogProfile(
        packageId = "cat-men-vitality-core",
        tierLabel = "男性活力 · 标准组合",
        positioning = "8 周性活力标准组合：在自评建档与风险筛查之上，加入 OPC 1 对 1（12 次/季）、锌硒营养组合（p-23）和第 4/8 周复评；重点处理睡眠不足、久坐、超重、应酬饮酒、吸烟与压力/焦虑等可改变因素。",
        suitableFor = listOf(
            "年满 18 岁男性，已确认性功能相关目标且无警示症状",
            "存在睡眠不足、久坐、超重、应酬饮酒、吸烟或压力/焦虑等可改变因素",
            "愿意执行 8 周任务并按第 4/8 周复评的人"
        ),
        notSuitableFor = MALE_NOT_SUITABLE + "正在计划妊娠或需要生育力评估者：转男科/生殖医学",
        stageGoals = listOf(
            "建档：自评量表基线与风险筛查",
            "识别：睡眠、活动、体重与饮酒吸烟基线",
            "干预：8 周任务 + OPC 1 对 1 + 盆底肌与伴侣沟通",
            "复盘：第 4/8 周复评与第 8 周阶段条件（维持/续档/转诊）"
        ),
        deliverables = listOf(
            "性功能自评与风险筛查档案",
            "8 周五法生活任务包（性活力强化版）",
            "OPC 1 对 1 支持（12 次/季 + 每两周数据解读）",
            "锌硒营养组合（p-23，安全筛查后启动）",
            "第 4/8 周复评 + 第 8 周阶段条件评审"
        ),
        professionalBoundary = MALE_BOUNDARY,
        stopRules = MALE_STOP,
        reviewCadence = "第 4/8 周复盘 + 第 8 周阶段条件评审",
        evidence = MALE_REF,
        evidenceLevel = "指南/共识（自评量表仅作筛查）",
        monitoring = maleMonitoring("基线、第 4/8 周")
    )

    /**
     * Registered explicitly, so "cat-men-vitality-full" is an exact hit and the core-based
     * derivation never runs for it. Its twelve-week cadence and monitoring come from here, not
     * from MALE_CORE.
     */
    private val MALE_FULL = catalogProfile(
        packageId = "cat-men-vitality-full",
        tierLabel = "男性活力 · 全程组合",
        positioning = "12 周性活力全程组合：高频 OPC（24 次/季）、盆底肌与伴侣沟通专项指导 6 次、第 4/8/12 周复评与第 12 周阶段条件；含医疗检查结果回填与复诊协同（检查与用药仍由医疗主体负责）。",
        suitableFor = listOf(
            "年满 18 岁男性，存在睡眠、体重、代谢、应酬、吸烟或伴侣沟通等多项可改变因素",
            "愿意执行 12 周任务并按第 4/8/12 周复评的人",
            "希望有更高频随访与阶段维持计划的人"
        ),
        notSuitableFor = MALE_NOT_SUITABLE + "近 6 个月急性心脑血管事件后未获医生运动许可者",
        stageGoals = listOf(
            "建档：自评量表基线、检查结果回填与用药核对",
            "识别：睡眠、活动、体重、代谢与关系因素基线",
            "干预：12 周任务 + 高频 OPC + 盆底/伴侣沟通专项",
            "复盘：第 4/8/12 周复评；第 12 周输出维持计划或转诊建议"
        ),
        deliverables = listOf(
            "性功能自评与风险筛查档案",
            "12 周五法生活任务包（性活力全程版）",
            "OPC 高频 1 对 1（24 次/季 + 每周数据解读）",
            "盆底肌与伴侣沟通专项指导 6 次",
            "锌硒营养组合（p-23） + 第 12 周阶段条件评审"
        ),
        professionalBoundary = MALE_BOUNDARY,
        stopRules = MALE_STOP,
        reviewCadence = "每 4 周复盘 + 第 12 周阶段条件评审",
        evidence = MALE_REF,
        evidenceLevel = "指南/共识（自评量表仅作筛查）",
        monitoring = maleMonitoring("基线、第 4/8/12 周")
    )

    /**
     * Twenty entries searched front to back with firstOrNull, so if two entries ever shared an id
     * the earlier one would win. The list is declared after every entry it names because object
     * properties initialize in textual order.
     */
    private val ALL = listOf(
        SLEEP_LITE, SLEEP_CORE, SLEEP_FULL, HTN_LITE, HTN_CORE,
        GLU_LITE, GLU_CORE, UA_LITE, UA_CORE, FEMALE_LITE, FEMALE_CORE, SENIOR_LITE, SENIOR_CORE, LIPIDS_LITE,
        LIPIDS_CORE, RHINITIS_LITE, RHINITIS_CORE, MALE_LITE, MALE_CORE, MALE_FULL
    )

    /**
     * Forwards every argument to the PackageProfile constructor unchanged. Its only added behavior
     * is the two defaults: evidenceLevel "指南/共识" and an empty monitoring list. That empty default
     * is what lets of() supply prefix-based monitoring for catalog entries that omit it.
     */
    private fun catalogProfile(
        packageId: String,
        tierLabel: String,
        positioning: String,
        suitableFor: List<String>,
        notSuitableFor: List<String>,
        stageGoals: List<String>,
        deliverables: List<String>,
        professionalBoundary: List<String>,
        stopRules: List<String>,
        reviewCadence: String,
        evidence: List<String>,
        evidenceLevel: String = "指南/共识",
        monitoring: List<String> = emptyList()
    ): PackageProfile = PackageProfile(
        packageId = packageId,
        tierLabel = tierLabel,
        positioning = positioning,
        suitableFor = suitableFor,
        notSuitableFor = notSuitableFor,
        stageGoals = stageGoals,
        deliverables = deliverables,
        professionalBoundary = professionalBoundary,
        stopRules = stopRules,
        reviewCadence = reviewCadence,
        evidence = evidence,
        evidenceLevel = evidenceLevel,
        monitoring = monitoring
    )

    /** 男性活力各档共用的监测项；scaleCadence 为自评量表的复评节点。 */
    private fun maleMonitoring(scaleCadence: String): List<String> = listOf(
        "IIEF-5 勃起功能自评（5–25 分）：" + scaleCadence + "；≤21 分建议就医评估，不构成 ED 诊断",
        "PEDT 射精控制自评（0–20 分）：" + scaleCadence + "；≥11 分建议就医评估，不构成早泄诊断",
        "PHQ-2 情绪自评（0–6 分）：" + scaleCadence + "；≥3 分建议精神心理评估，不作抑郁诊断",
        "性欲与性满意度 0–10 自评：每周 1 次；只看个体趋势，不单独原因",
        "晨勃次数（次/周，自报）：每周 1 次；设备不具备勃起/NPT 监测能力",
        "睡眠时长与规律性：每夜（设备 + 自报）；睡眠分期为按设备推算，仅趋势参考",
        "中高强度活动分钟与抗阻次数：每周汇总；对照 WHO 原则性建议评价执行",
        "久坐时长与打断次数：每日；行为执行指标",
        "饮酒（克酒精/周）与吸烟（支/日）：每日/每周；依赖或戒断困难转戒酒/戒烟门诊",
        "体重、腰围、血压（自报或医疗点）：每周；设备血压为按设备推算，以医用袖带为准",
        "打鼾、夜间憋醒、白天嗜睡：每周 1 次；阳性建议睡眠专科评估（OSA）"
    )

    /** 未自带监测项的档位按 packageId 前缀补默认监测项。 */
    private fun monitoringFor(packageId: String): List<String> = when {
        // Branches are tested top to bottom and the first startsWith match wins. None of the
        // prefixes is a prefix of another, so their order does not change any result today. For
        // example, "pkg-sleep-core" matches here and gets six items.
        packageId.startsWith("pkg-sleep") -> listOf(
            "睡眠日记（入睡/醒来/夜醒）：每夜；与设备记录分别标注",
            "设备睡眠时长与效率：每夜（按设备推算，不替代 PSG）",
            "咖啡因/酒精：每日；依赖或戒断困难转专业",
            "PHQ-2 情绪自评：基线、复评；≥3 分建议精神心理评估",
            "OSA 警示（打鼾/憋醒/嗜睡）：每周；阳性转睡眠专科",
            "日间活动与光照：每周；行为执行指标"
        )
        // Also matches a derived "pkg-htn-full", because the requested id keeps the "pkg-htn"
        // prefix and is what gets passed in.
        packageId.startsWith("pkg-htn") -> listOf(
            "家庭血压（早晚，静坐 5 分钟，2 次取均值）：每日或每周 ≥3 天；以医用袖带为准",
            "静息心率：与血压同步；异常转医疗评估",
            "用药清单与服药时间：每日；仅记录，不调整剂量",
            "钠摄入/外卖频次：每周；行为执行指标",
            "体重与腰围：每周；超重者目标由专业人员确认",
            "打鼾/憋醒/嗜睡：每周；阳性转睡眠专科（OSA）"
        )
        packageId.startsWith("pkg-glu") -> listOf(
            "空腹/餐后血糖：按医疗方案；不据单次读数调整药物",
            "糖化血红蛋白：按医生安排；由医疗主体解释",
            "饮食记录与碳水结构：每日；行为执行指标",
            "餐后活动：每日（按安全筛查个体化）",
            "体重与腰围：每周；目标由专业人员确认",
            "低血糖症状：随时；伴意识改变立即就医"
        )
        packageId.startsWith("pkg-ua") -> listOf(
            "血尿酸：按医嘱；由医疗主体解释",
            "关节症状/急性发作：每日；红肿热痛或发热先就医",
            "高嘌呤食物/酒精/含糖饮料：每日；行为执行指标",
            "饮水量：每日；心肾功能受限者按医生建议",
            "体重与腰围：每周；避免快速减重诱发发作",
            "肾功能：按医嘱；由医疗主体解释"
        )
        // Covers every "cat-female-antiaging-..." id. A "cat-men-vitality-..." id matches no
        // branch and falls to else, which returns an empty list.
        packageId.startsWith("cat-female") -> listOf(
            "睡眠时长与规律性：每夜（设备分期为按设备推算）",
            "压力/情绪自评：每周；持续低落或自伤念头转精神心理",
            "中高强度活动分钟：每周；行为执行指标",
            "饮食结构与营养摄入：每日；营养支持为食品，不宣称疗效",
            "体重与腰围：每周；目标由专业人员个体化确认",
            "精力/皮肤状态 0–10 自评：每周；只看个体趋势"
        )
        packageId.startsWith("cat-senior") -> listOf(
            "认知训练完成情况：每日；不以打卡数量替代认知评估",
            "社交/户外活动：每周；行为执行指标",
            "睡眠时长与夜醒：每夜（按设备推算）",
            "步数与活动：每周；结合跌倒风险",
            "照护者负担自评：每周；照护者授权单独核验",
            "跌倒/安全事件：随时；发生即记录并就医评估"
        )
        packageId.startsWith("cat-lipids") -> listOf(
            "血脂报告：基线、按医嘱复查；来源/时间/版本可追溯",
            "饮食脂肪与膳食纤维：每日；行为执行指标",
            "中高强度活动分钟：每周；对照 WHO 原则性建议",
            "体重与腰围：每周；超重者目标由专业人员确认",
            "饮酒与吸烟：每日/每周；依赖或戒断困难转专科",
            "调脂药与服用时间：每日；仅记录，不调整剂量"
        )
        // For example, "cat-rhinitis-full" matches here, so a derived rhinitis full tier gets
        // these six items.
        packageId.startsWith("cat-rhinitis") -> listOf(
            "鼻部症状评分（0–10）：每日；只作个体趋势",
            "诱因与暴露（花粉/尘螨/宠物/温差）：每日；不替代过敏原检测",
            "鼻腔冲洗/护理执行：每日；护理支持，不替代药物",
            "用药与使用时间：按医嘱；仅记录，不调整剂量",
            "夜间症状与睡眠影响：每夜；影响日间功能转医疗评估",
            "卧室湿度/尘螨控制：每周；环境执行指标"
        )
        else -> emptyList()
    }

    /**
     * Resolves in three stages: exact match, then a "-full" suffix guard, then derivation from the
     * core sibling. Null comes back for an unregistered id without that suffix, or for a "-full"
     * id whose core is absent, as in "pkg-x-full" → "pkg-x-core" → not found.
     */
    fun of(packageId: String): PackageProfile? {
        // Exact match takes priority, so a registered full tier such as "pkg-sleep-full" is
        // returned as stored and never derived.
        val profile = ALL.firstOrNull { it.packageId == packageId }
        if (profile != null) {
            // An entry with its own monitoring comes back as the same stored instance. One with an
            // empty list comes back as a copy holding the prefix defaults, while the entry in ALL
            // stays empty, so that copy and its list are built again on every call.
            return if (profile.monitoring.isEmpty()) profile.copy(monitoring = monitoringFor(packageId)) else profile
        }
        // Unregistered ids without the "-full" suffix stop here. Lite and core ids reach this
        // point only if they are missing from ALL.
        if (!packageId.endsWith("-full")) {
            return null
        }
        // 未登记的 "-full" 档位由同线的 "-core" 档位派生
        val core = ALL.firstOrNull { it.packageId == packageId.removeSuffix("-full") + "-core" } ?: return null
        // Builds the missing "-full" tier from the stored core entry. For example,
        // "cat-lipids-full" is not in ALL, so it resolves to "cat-lipids-core" and is returned
        // under the requested id. Only positioning, tierLabel and reviewCadence are replaced.
        // suitableFor, deliverables and professionalBoundary keep the core items and append one
        // more. notSuitableFor, stageGoals, stopRules, evidence and evidenceLevel carry over from
        // core unchanged. monitoring is the core entry's stored list, or, when that is empty, the
        // same prefix default that registered entries get.
        return core.copy(
            packageId = packageId,
            tierLabel = "全程组合 · 12 周全程",
            positioning = "在标准组合基础上延长到 12 周，增加 1 对 1 全程陪伴与医疗协同节点；医疗与药事按次结算，不随套餐预付。",
            suitableFor = core.suitableFor + listOf("需要医疗复诊与药事服务衔接，但希望非医疗任务先打底的人"),
            deliverables = core.deliverables + listOf("每周 1 对 1 复盘；医疗复诊与药事服务按次预约"),
            professionalBoundary = core.professionalBoundary + listOf("套餐不承诺开方、审方结论或药物调整；是否复诊由医师判断"),
            reviewCadence = "每周复盘 + 月度阶段复盘 + 每 3 个月条件评审",
            monitoring = core.monitoring.ifEmpty { monitoringFor(packageId) }
        )
    }
}
