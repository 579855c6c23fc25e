package com.vellenex.app.data.tcm

/**
 * The catalog is fixed data held in the companion object. It is built once when the companion is
 * first initialized and shared by every TcmCatalog instance, and both members are private, so only
 * code inside this class can read them. In the entries below, every SKU with standardCode
 * "medical" has prescription = true, and every "mall" or "clinic" SKU has it false. Keep that
 * pairing when adding entries so the flag and the code do not disagree. H-006 is the only entry
 * that passes toxic, so every other SKU takes whatever default TcmSku declares for it. Product
 * SKUs use source "pending", and test or supplement SKUs use "none".
 */
class TcmCatalog {
    /**
     * Both tables use the same SKU id strings as keys, so renaming an id in baseSkus also means
     * renaming it in skuCategories, or its tags will no longer match. Only H-001 to H-004 and
     * T-001 to T-004 have category entries. A Map lookup for H-005 to H-010 returns null, while
     * T-001 returns an empty set, so a caller that treats "no entry" and "no tags" the same way
     * must handle both cases. mapOf and setOf keep insertion order, so iterating either table
     * yields ids and tags in the order written here. Nothing enforces unique ids in baseSkus
     * because a List accepts duplicates, and a repeated id would be seen twice by anything that
     * scans the list.
     */
    companion object {
        // Health category tags for each SKU id.
        private val skuCategories: Map<String, Set<String>> =
            mapOf(
                "H-001" to setOf("代谢内分泌", "呼吸耳鼻喉", "妇科生殖", "皮肤", "神经精神睡眠", "泌尿男科", "眼耳口", "免疫血液"),
                "H-002" to setOf("代谢内分泌", "消化肝胆", "妇科生殖", "骨关节运动", "神经精神睡眠", "免疫血液", "老年康复"),
                "H-003" to setOf("心脑血管", "呼吸耳鼻喉", "皮肤", "眼耳口"),
                "H-004" to setOf("心脑血管", "消化肝胆"),
                "T-001" to emptySet(),
                "T-002" to setOf("妇科生殖", "免疫血液"),
                "T-003" to setOf("代谢内分泌", "呼吸耳鼻喉", "泌尿男科"),
                "T-004" to setOf("心脑血管", "骨关节运动", "神经精神睡眠", "老年康复"),
            )

        // Built-in SKUs; only H-006 sets the toxic flag explicitly.
        private val baseSkus: List<TcmSku> =
            listOf(
                TcmSku(
                    id = "H-001",
                    name = "枸杞子",
                    standardName = "药食同源食材",
                    standardCode = "mall",
                    origin = "宁夏中宁",
                    source = "pending",
                    batchId = "特级 / 250g / 无硫",
                    aiSummary = "批次报告待补充",
                    aiInsight = "硒、锌、铁等项目；数值以批次报告为准",
                    prescription = false,
                    condition = "普通食品，不宣称疗效。",
                    caution = "与抗凝药同服需咨询；感冒发热期适量。",
                ),
                TcmSku(
                    id = "H-002",
                    name = "铁棍山药",
                    standardName = "药食同源食材",
                    standardCode = "mall",
                    origin = "河南温县",
                    source = "pending",
                    batchId = "鲜品 / 干片 / 500g",
                    aiSummary = "批次报告待补充",
                    aiInsight = "钾、镁等项目；数值以批次报告为准",
                    prescription = false,
                    condition = "普通食品，不替代主食计量。",
                    caution = "糖尿病按主食替换；腹胀者少量。",
                ),
                TcmSku(
                    id = "H-003",
                    name = "杭白菊",
                    standardName = "药食同源食材",
                    standardCode = "mall",
                    origin = "浙江桐乡",
                    source = "pending",
                    batchId = "胎菊 / 50g",
                    aiSummary = "批次报告待补充",
                    aiInsight = "硒、锌等项目；数值以批次报告为准",
                    prescription = false,
                    condition = "普通食品，不宣称清热治病。",
                    caution = "花粉过敏者慎用；脾胃虚寒者少量。",
                ),
                TcmSku(
                    id = "H-004",
                    name = "新会陈皮",
                    standardName = "药食同源食材",
                    standardCode = "mall",
                    origin = "广东新会",
                    source = "pending",
                    batchId = "三年陈 / 50g",
                    aiSummary = "批次报告待补充",
                    aiInsight = "硒、铜等项目；数值以批次报告为准",
                    prescription = false,
                    condition = "普通食品，不宣称化痰治病。",
                    caution = "胃酸过多者慎用；服药者咨询医师。",
                ),
                TcmSku(
                    id = "H-005",
                    name = "当归",
                    standardName = "中药饮片",
                    standardCode = "medical",
                    origin = "甘肃岷县",
                    source = "pending",
                    batchId = "全归片 / 统货 / 500g",
                    aiSummary = "批次报告待补充",
                    aiInsight = "铁、锌等项目；数值以批次报告为准",
                    prescription = true,
                    condition = "按饮片管理，需医师处方与药师审方。",
                    caution = "抗凝、孕期、出血倾向慎用；不与藜芦同用。",
                ),
                TcmSku(
                    id = "H-006",
                    name = "附子（制）",
                    standardName = "毒性饮片",
                    standardCode = "medical",
                    origin = "四川江油",
                    source = "pending",
                    batchId = "炮制规格按药典",
                    aiSummary = "批次报告待补充",
                    aiInsight = "不作营养展示；按毒理与批次安全报告管理",
                    prescription = true,
                    toxic = true,
                    condition = "毒性饮片，不得零售、自购或邮寄个人。",
                    caution = "需处方与双人复核；心律失常、妊娠禁用。",
                ),
                TcmSku(
                    id = "H-007",
                    name = "三七",
                    standardName = "中药饮片",
                    standardCode = "medical",
                    origin = "云南文山",
                    source = "pending",
                    batchId = "粉 / 片 / 规格按药典",
                    aiSummary = "批次报告待补充",
                    aiInsight = "铁、锌等项目；数值以批次报告为准",
                    prescription = true,
                    condition = "按饮片管理，不替代抗血小板药。",
                    caution = "抗凝、出血倾向慎用；需医师评估。",
                ),
                TcmSku(
                    id = "H-008",
                    name = "人参",
                    standardName = "中药饮片",
                    standardCode = "medical",
                    origin = "吉林抚松",
                    source = "pending",
                    batchId = "生晒参 / 红参 / 规格按药典",
                    aiSummary = "批次报告待补充",
                    aiInsight = "硒、锌等项目；数值以批次报告为准",
                    prescription = true,
                    condition = "饮片需处方；药食同源品种另按食品目录管理。",
                    caution = "高血压、失眠、感染期慎用；不与藜芦同用。",
                ),
                TcmSku(
                    id = "H-009",
                    name = "白芍",
                    standardName = "中药饮片",
                    standardCode = "medical",
                    origin = "安徽亳州",
                    source = "pending",
                    batchId = "片 / 规格按药典",
                    aiSummary = "批次报告待补充",
                    aiInsight = "铁、锌等项目；数值以批次报告为准",
                    prescription = true,
                    condition = "按饮片管理，需医师处方。",
                    caution = "不与藜芦同用；脾胃虚寒者需评估。",
                ),
                TcmSku(
                    id = "H-010",
                    name = "浙贝母",
                    standardName = "中药饮片",
                    standardCode = "medical",
                    origin = "浙江磐安",
                    source = "pending",
                    batchId = "片 / 规格按药典",
                    aiSummary = "批次报告待补充",
                    aiInsight = "硒、锌等项目；数值以批次报告为准",
                    prescription = true,
                    condition = "按饮片管理，需医师处方。",
                    caution = "不与乌头类同用；脾胃虚寒者慎用。",
                ),
                TcmSku(
                    id = "T-001",
                    name = "微量元素检测（静脉血）",
                    standardName = "检测服务",
                    standardCode = "clinic",
                    origin = "合作实验室",
                    source = "none",
                    batchId = "铁/锌/硒/铜/镁/钙/碘等按项目",
                    aiSummary = "按医疗机构开单",
                    aiInsight = "报告由医师或检验解释；不展示推算值",
                    prescription = false,
                    condition = "检测服务，不凭单次结果直接推荐补充剂。",
                    caution = "采样方式与参考区间以实验室方法学为准。",
                ),
                TcmSku(
                    id = "T-002",
                    name = "铁 + 叶酸复合补充剂",
                    standardName = "保健食品",
                    standardCode = "mall",
                    origin = "按产品标签",
                    source = "none",
                    batchId = "元素铁含量 / 规格按标签",
                    aiSummary = "按产品批准证书",
                    aiInsight = "铁、叶酸等项目；数值以标签与报告为准",
                    prescription = false,
                    condition = "不能替代药物，不宣称治疗贫血。",
                    caution = "需评估缺铁原因；不得掩盖消化道出血。",
                ),
                TcmSku(
                    id = "T-003",
                    name = "锌硒复合补充剂",
                    standardName = "保健食品",
                    standardCode = "mall",
                    origin = "按产品标签",
                    source = "none",
                    batchId = "元素锌/硒含量按标签",
                    aiSummary = "按产品批准证书",
                    aiInsight = "锌、硒等项目；数值以标签与报告为准",
                    prescription = false,
                    condition = "不能替代药物，不宣称治病或防癌。",
                    caution = "不得超上限；与铜、铁有相互作用；硒过量有毒。",
                ),
                TcmSku(
                    id = "T-004",
                    name = "镁补充剂",
                    standardName = "保健食品",
                    standardCode = "mall",
                    origin = "按产品标签",
                    source = "none",
                    batchId = "元素镁含量 / 剂型按标签",
                    aiSummary = "按产品批准证书",
                    aiInsight = "镁等项目；数值以标签与报告为准",
                    prescription = false,
                    condition = "不能替代药物，不宣称治疗失眠或抽筋。",
                    caution = "肾功能不全慎用；与部分药物需间隔服用。",
                ),
            )
    }
}
