/*
 * Holds the app's built-in catalog of health-food and herbal SKUs, self-care formulas, diseases
 * and example clinics as in-memory lists. It serves them through getters that lay runtime
 * operations overrides on top. applyOpsOverrides stores status, channel, licence and bookability
 * maps in Compose state, and each read of diseases, formulas, skus or clinics then copies only the
 * matching entries with the overridden field, so composables that read them recompose after a new
 * call. Cross-references are plain string ids: skuCategories and formulaRefsByCategory tie SKUs
 * and formulas to category names, and packageRefsByDisease and serviceDiseaseRefs tie diseases to
 * packages and clinic services. pathwayOfDisease and diseaseOfPathway translate between condition
 * ids and the four legacy pathway names, while d assembles each disease's texts from its tier and
 * category.
 */
package com.vellenex.app.data.tcm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * As a Kotlin object there is one instance, and its properties are initialized in declaration
 * order on first access. That order matters: packageRefsByDisease reads diseases, and through it
 * baseDiseases and diseaseStatusOverride, while it is being initialized, so those must stay
 * declared above it. The base lists never change after initialization; the only reassigned state
 * is the four private override maps, and only applyOpsOverrides writes them.
 */
object TcmCatalog {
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
    // Health category tags for each SKU id.
    val skuCategories: Map<String, Set<String>> =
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

    /**
     * Holds a fixed, built-in list of 20 TcmFormula entries, five for each category string: "food",
     * "external", "routine" and "acupoint". The entries are built once, when the object is first used.
     * Ids follow the pattern "F-<CATEGORY>-NN" and no two are alike, so a new entry should get an id
     * not already in the list. Categories are plain strings, not an enum, so a misspelled category
     * still compiles and just forms a group of its own. The grade letter passed as the fifth argument
     * is always "A", "B" or "C" here. Every entry passes the same disclaimer text and "published" for the
     * eleventh argument (status). All arguments are positional, and many neighbouring ones share a type, either
     * String or List<String>. If the TcmFormula parameters are ever reordered, these calls would still
     * compile while text moves silently into the wrong fields. Named arguments would be needed to
     * catch that.
     */


    // ---- 内置基础示例库 ----
    private val baseFormulas: List<TcmFormula> = listOf(
        // ===== 国风药膳 =====
        TcmFormula(
            "F-FOOD-01", "山药莲子粥", "food", listOf("食欲一般", "餐后腹胀", "大便偏稀", "乏力"),
            "B", "示例模板 · 须专业审核",
            listOf("对山药/莲子过敏者禁用", "急性呕吐腹泻期暂停"),
            listOf("腹胀、便秘等不适时减量或暂停"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "山药、莲子、小米", "published", "煮粥；1 小碗（约 200ml）；每日 1 次；连续 2 周后评估"
        ),
        TcmFormula(
            "F-FOOD-02", "百合银耳羹", "food", listOf("咽干", "干咳少痰", "睡眠不安", "口干"),
            "C", "示例模板 · 须专业审核",
            listOf("对百合/银耳过敏者禁用", "痰湿重、腹泻明显者不宜"),
            listOf("腹胀、便溏时减量"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "百合、银耳、冰糖", "published", "炖煮至软糯；1 小碗；每周 3–4 次；2 周后评估"
        ),
        TcmFormula(
            "F-FOOD-03", "陈皮生姜饮", "food", listOf("餐后胀满", "嗳气", "恶心感", "畏寒"),
            "C", "示例模板 · 须专业审核",
            listOf("胃食管反流明显者慎用", "对柑橘/姜过敏者禁用"),
            listOf("烧心、口干、咽痛时暂停"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "陈皮、生姜、温水", "published", "沸水冲泡 10 分钟；300ml；每日 1 次；连续 1 周后评估"
        ),
        TcmFormula(
            "F-FOOD-04", "菊花枸杞茶", "food", listOf("用眼疲劳", "眼干", "轻度头晕", "口干"),
            "C", "示例模板 · 须专业审核",
            listOf("菊科/花粉过敏者禁用", "腹泻明显者不宜长期饮用"),
            listOf("胃部不适、腹泻时暂停"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "杭白菊、枸杞子、温水", "published", "冲泡代茶饮；300ml；每日 1 次；连续 2 周后评估"
        ),
        TcmFormula(
            "F-FOOD-05", "黑豆核桃粥", "food", listOf("腰膝酸软", "乏力", "头发干枯", "夜尿偏多"),
            "B", "示例模板 · 须专业审核",
            listOf("大豆/坚果过敏者禁用", "慢性肾病限蛋白者需医师评估", "痛风急性期暂停"),
            listOf("腹胀、消化不良时减量"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "黑豆、核桃仁、大米", "published", "煮粥；1 小碗；每周 3 次；2–4 周后评估"
        ),

        // ===== 外治 / 简单操作 =====
        TcmFormula(
            "F-EXT-01", "艾叶足浴", "external", listOf("手足发凉", "入睡困难", "轻度疲劳"),
            "B", "示例模板 · 须专业审核",
            listOf("糖尿病足/感觉障碍者禁用", "足部皮肤破损或感染禁用", "严重静脉曲张/血栓禁用", "孕期禁用"),
            listOf("皮肤发红、瘙痒、烫伤样不适立即停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "艾叶、温水", "published", "煮水后兑温，浸泡双足；水位至踝上 10cm；每周 2–3 次；连续 2 周后评估"
        ),
        TcmFormula(
            "F-EXT-02", "温热敷包（颈肩/腰背）", "external", listOf("颈肩僵硬", "腰背酸痛", "受凉后加重"),
            "B", "示例模板 · 须专业审核",
            listOf("急性外伤 48 小时内禁用", "皮肤破损/感染禁用", "感觉障碍者禁用", "发热/急性炎症禁用"),
            listOf("烫伤、皮疹立即停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "温热敷袋、干毛巾", "published", "隔毛巾温热敷；每次 15 分钟；每日 1–2 次；3–5 天后评估"
        ),
        TcmFormula(
            "F-EXT-03", "生理盐水漱口", "external", listOf("口腔溃疡", "咽部不适", "口腔异味"),
            "A", "示例模板 · 须专业审核",
            listOf("吞咽困难/误吸风险者须有人协助", "严重限盐者咨询医师"),
            listOf("刺激感明显或症状加重时停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "食盐、温水", "published", "充分漱口后吐出，不吞咽；250ml；每日 2–3 次；5–7 天"
        ),
        TcmFormula(
            "F-EXT-04", "鼻腔冲洗", "external", listOf("鼻塞", "鼻涕多", "鼻痒", "嗅觉下降"),
            "A", "示例模板 · 须专业审核",
            listOf("鼻出血活动期禁用", "鼓膜穿孔/耳部感染禁用", "无法配合者禁用"),
            listOf("耳闷、鼻痛、出血立即停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "洗鼻器、生理盐水/专用冲洗盐", "published", "身体前倾，张口呼吸，轻柔冲洗；每侧 120–240ml；每日 1–2 次；1–2 周后评估"
        ),
        TcmFormula(
            "F-EXT-05", "菊花热敷眼罩", "external", listOf("眼干", "眼疲劳", "眼周紧张"),
            "C", "示例模板 · 须专业审核",
            listOf("眼部感染/急性结膜炎禁用", "眼部术后禁用", "菊科过敏者禁用", "青光眼急性发作禁用"),
            listOf("眼红、刺痛、视物模糊立即停止并就医"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "杭白菊、热敷眼罩", "published", "闭眼隔层热敷；每次 10 分钟；每日 1 次；1 周后评估"
        ),

        // ===== 日常功法 / 习惯微调 / 生活节律 =====
        TcmFormula(
            "F-ROUTINE-01", "睡前光照管理", "routine", listOf("入睡困难", "睡前大脑兴奋", "夜间易醒"),
            "A", "示例模板 · 须专业审核",
            listOf("夜间值守/驾驶等特殊作息须个体化"),
            listOf("情绪明显低落或失眠加重时就医"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "", "published", "睡前 60 分钟调暗灯光、减少屏幕；环境照度降低；每日；连续 2 周"
        ),
        TcmFormula(
            "F-ROUTINE-02", "餐后步行", "routine", listOf("餐后困倦", "餐后血糖波动", "久坐"),
            "A", "示例模板 · 须专业审核",
            listOf("不稳定心绞痛/急性感染时暂停", "跌倒高风险者须有人陪同"),
            listOf("胸闷、头晕、心悸立即停止并就医"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "", "published", "平地缓步走；10–15 分钟；每日 2–3 次；持续 4 周"
        ),
        TcmFormula(
            "F-ROUTINE-03", "腹式呼吸训练", "routine", listOf("紧张", "入睡前焦虑", "心悸感", "肩颈紧绷"),
            "A", "示例模板 · 须专业审核",
            listOf("急性哮喘发作/气胸时禁用"),
            listOf("头晕、胸闷时停止并恢复自然呼吸"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "", "published", "鼻吸口呼，腹部起伏；每次 5–10 分钟；每日 2 次；连续 2 周"
        ),
        TcmFormula(
            "F-ROUTINE-04", "固定作息锚点", "routine", listOf("作息不规律", "周末补觉后更难入睡", "晨起困难"),
            "A", "示例模板 · 须专业审核",
            listOf("夜班/倒班者不直接套用"),
            listOf("白天嗜睡影响驾驶/操作时停止并就医"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "", "published", "固定起床时间与晨间流程；起床时间波动 ≤30 分钟；每日；连续 4 周"
        ),
        TcmFormula(
            "F-ROUTINE-05", "晨间日光暴露", "routine", listOf("晨起困倦", "白天精神不足", "入睡时间推迟"),
            "A", "示例模板 · 须专业审核",
            listOf("光敏性疾病/光敏药物使用者禁用或咨询医师"),
            listOf("头痛、眼痛、皮疹时停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "", "published", "户外自然光或窗边光照；15–30 分钟；每日；连续 2 周"
        ),

        // ===== 穴位按揉 / 指针方案 =====
        TcmFormula(
            "F-ACU-01", "按揉足三里", "acupoint", listOf("餐后腹胀", "乏力", "食欲一般", "便溏"),
            "B", "示例模板 · 须专业审核",
            listOf("局部皮肤破损/感染禁用", "下肢深静脉血栓禁用", "孕期慎用"),
            listOf("局部淤青、疼痛加重时停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "按揉操作（不针刺）", "published", "拇指按揉，力度以酸胀可耐受为度；每侧 3 分钟；每日 1–2 次；连续 2 周"
        ),
        TcmFormula(
            "F-ACU-02", "按揉三阴交", "acupoint", listOf("经期不适", "睡眠不安", "下肢乏力"),
            "B", "示例模板 · 须专业审核",
            listOf("孕期禁用/慎用", "局部皮肤破损/感染禁用", "下肢血栓禁用"),
            listOf("局部淤青、腹痛加重时停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "按揉操作（不针刺）", "published", "拇指轻柔按揉；每侧 2–3 分钟；每日 1 次；经前 1 周或连续 2 周"
        ),
        TcmFormula(
            "F-ACU-03", "按揉内关", "acupoint", listOf("心悸感", "恶心", "紧张", "晕车"),
            "B", "示例模板 · 须专业审核",
            listOf("局部皮肤破损/感染禁用", "严重心律失常未评估者禁用"),
            listOf("心悸加重、晕厥立即就医"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "按揉操作（不针刺）", "published", "拇指垂直按压后轻揉；每侧 2 分钟；按需，每日不超过 4 次；症状缓解后停"
        ),
        TcmFormula(
            "F-ACU-04", "按揉太冲", "acupoint", listOf("情绪紧张", "头痛", "经前烦躁"),
            "C", "示例模板 · 须专业审核",
            listOf("局部皮肤破损/感染禁用", "孕期慎用"),
            listOf("头晕、心慌时停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "按揉操作（不针刺）", "published", "拇指由轻到重按揉；每侧 2 分钟；每日 1 次；连续 1–2 周"
        ),
        TcmFormula(
            "F-ACU-05", "按揉迎香与太阳", "acupoint", listOf("鼻塞", "鼻痒", "头痛", "眼疲劳"),
            "C", "示例模板 · 须专业审核",
            listOf("面部皮肤破损/感染禁用", "鼻出血活动期禁用", "眼部急性感染禁用"),
            listOf("鼻出血、眼痛、头痛加重时停止"),
            "不替代诊疗；出现就医提醒请立即就医。仅作日常自我管理与症状/体质支持，不承诺疗效。",
            "按揉操作（不针刺）", "published", "食指指腹轻揉，避开眼球；每穴 1–2 分钟；每日 1–2 次；连续 1 周后评估"
        )
    )

    // Lookup tables that map TCM categories and curated condition ids to their formula,
    // package and catalog references.


    val formulaRefsByCategory: Map<String, List<String>> = mapOf(
        "代谢内分泌" to listOf("F-FOOD-01", "F-FOOD-05", "F-ROUTINE-02", "F-ACU-01"),
        "心脑血管" to listOf("F-FOOD-04", "F-EXT-01", "F-ROUTINE-02", "F-ACU-03"),
        "呼吸耳鼻喉" to listOf("F-FOOD-03", "F-EXT-04", "F-ACU-05", "F-ROUTINE-03"),
        "消化肝胆" to listOf("F-FOOD-01", "F-FOOD-03", "F-ROUTINE-02", "F-ACU-01"),
        "妇科生殖" to listOf("F-FOOD-01", "F-EXT-02", "F-ACU-02", "F-ROUTINE-04"),
        "骨关节运动" to listOf("F-EXT-02", "F-ROUTINE-05", "F-ACU-01", "F-ACU-02"),
        "皮肤" to listOf("F-FOOD-02", "F-FOOD-04", "F-ROUTINE-03", "F-ACU-04"),
        "神经精神睡眠" to listOf("F-FOOD-02", "F-ROUTINE-01", "F-ROUTINE-03", "F-ACU-03"),
        "泌尿男科" to listOf("F-FOOD-05", "F-ROUTINE-02", "F-ACU-02", "F-ACU-01"),
        "眼耳口" to listOf("F-FOOD-04", "F-EXT-03", "F-EXT-05", "F-ACU-05"),
        "免疫血液" to listOf("F-FOOD-01", "F-FOOD-05", "F-ROUTINE-04", "F-ACU-01"),
        "老年康复" to listOf("F-FOOD-01", "F-ROUTINE-02", "F-ROUTINE-05", "F-ACU-01"),
    )

    // Package and catalog references for the curated condition ids.
    private val curatedPackageRefs: Map<String, List<String>> = mapOf(
        "cond-501" to listOf("pkg-sleep-lite", "pkg-sleep-core", "pkg-sleep-full"),
        "cond-502" to listOf("pkg-glu-lite", "pkg-glu-core"),
        "cond-503" to listOf("pkg-ua-lite", "pkg-ua-core"),
        "cond-504" to listOf("pkg-htn-lite", "pkg-htn-core"),
        "cond-604" to listOf("cat-lipids-lite", "cat-lipids-core"),
        "cond-621" to listOf("cat-rhinitis-lite", "cat-rhinitis-core"),
    )

    /**
     * This is the key set of curatedPackageRefs: cond-501 to cond-504, cond-604 and cond-621. For
     * exactly these six ids, packageRefsByDisease uses the hand-written package list instead of
     * generating cat-<id>-<key> ids, so adding a key to curatedPackageRefs changes both this set
     * and that disease's package refs.
     */
    val curatedPackageDiseaseIds: Set<String> = curatedPackageRefs.keys


    // Runtime ops overrides, kept as Compose state so readers recompose when they change.
    private var diseaseStatusOverride by mutableStateOf<Map<String, String>>(emptyMap())
    /**
     * Maps a formula id to a status string that formulas copies into TcmFormula.status. Ids with
     * no entry keep the status given in baseFormulas, which is "published" for every entry.
     */
    private var formulaStatusOverride by mutableStateOf<Map<String, String>>(emptyMap())
    /**
     * Maps a SKU id to a value that skus copies into TcmSku.channel. baseSkus is never modified,
     * so an empty map restores the original channels.
     */
    private var skuChannelOverride by mutableStateOf<Map<String, String>>(emptyMap())
    /**
     * Maps a clinic id to a licence status and bookable flag, either of which may be null. The
     * clinics getter treats null as "keep the base value", so a clinic can override one field
     * without the other.
     */
    private var clinicOverride by mutableStateOf<Map<String, ClinicOpsOverride>>(emptyMap())

    /**
     * Replaces all four override maps in one call rather than merging into them. Every omitted
     * argument defaults to an empty map, so it clears that kind of override, and calling with no
     * arguments resets the catalog to its built-in values. To change one map, the caller must pass
     * the others again. Neither values nor ids are checked: an id with no base entry is stored but
     * never matched, and any string is accepted as a status or channel.
     */
    fun applyOpsOverrides(
        diseaseStatus: Map<String, String> = emptyMap(),
        formulaStatus: Map<String, String> = emptyMap(),
        skuChannel: Map<String, String> = emptyMap(),
        clinicLicense: Map<String, String> = emptyMap(),
        clinicBookable: Map<String, Boolean> = emptyMap(),
    ) {
        // Each assignment writes a Compose mutableStateOf, so any composable that read diseases,
        // formulas, skus or clinics during composition is invalidated and recomposes. Code outside
        // composition only sees the new maps on its next read.
        diseaseStatusOverride = diseaseStatus
        // Only the status field changes. formulasById and formulasForCategory go through formulas,
        // so they return the new status too, and formulasForCategory filters on no status value.
        formulaStatusOverride = formulaStatus
        // The channel override reaches skus and skusById. skuCategories is keyed by id alone and
        // does not depend on it.
        skuChannelOverride = skuChannel
        // Merges the two per-field maps into one entry per clinic id. For example, clinicLicense
        // {clinic-cd: "valid"} with clinicBookable {clinic-bj: false} yields clinic-cd (licence
        // "valid", bookable null) and clinic-bj (licence null, bookable false). The set union
        // keeps a clinic present in both maps as a single entry.
        clinicOverride = (clinicLicense.keys + clinicBookable.keys).associateWith {
            // A Map lookup for an id that is absent from one of the maps gives null, which is the
            // "leave unchanged" marker in ClinicOpsOverride.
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
        // Any tier other than "C", including "A", "B" and unexpected strings, gets the same single
        // follow-up line regardless of category.
        if (tier != "C") {
            return listOf("按医生安排复诊；指标异常或症状变化时提前复诊")
        }
        // Tier C splits by category. Three categories use report-graded rechecks of 3–12 months,
        // and every other category uses specialist-ordered rechecks of 3–6 months. In
        // baseDiseases, cond-612 (骨关节运动) and cond-617 (老年康复) take the first branch, and cond-627
        // (呼吸耳鼻喉) takes the second.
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
        // Tier C gets the follow-up-centred summary and every other tier gets the
        // evidence-and-lifestyle one, with the disease name interpolated in front. For example,
        // cond-612 is tier C, so its summary starts with "骨质疏松症 以随访协同".
        val summary = if (tier == "C") {
            "$name 以随访协同、症状与体质管理为主，需按专科计划复查。"
        } else {
            "$name 的通用管理以证据最小集评估为基础，按层级提供生活方式与协同管理。"
        }
        // Splits on the Chinese enumeration comma, trims each piece and drops empty ones. "胸痛、
        // 晕厥、" becomes ["胸痛", "晕厥"], and the empty string that every baseDiseases entry passes
        // becomes an empty list, not [""].
        val flags = redFlags.split("、").map { it.trim() }.filter { it.isNotEmpty() }
        // The arguments are positional and several neighbours are plain Strings, so their order
        // must match the TcmDisease constructor exactly, or text moves into the wrong field with
        // no compile error. The evidence, follow-up and claim lists are computed here from
        // category and tier. "老年康复" has no branch in evidenceOf, so cond-617 receives the else
        // list.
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
     * The built-in catalog: the diseases that the app names elsewhere (the four legacy pathways
     * and the Priority25 entries). Red flags are left empty where no source text gives them.
     */
    private val baseDiseases: List<TcmDisease> = listOf(
        d("cond-501", "失眠与慢性睡眠障碍", "神经精神睡眠", "B", "", legacyPathwayId = "sleep"),
        d("cond-502", "2型糖尿病及糖代谢异常", "代谢内分泌", "A", "", legacyPathwayId = "glucose"),
        d("cond-503", "高尿酸血症与痛风间歇期", "代谢内分泌", "A", "", legacyPathwayId = "uric_acid"),
        d("cond-504", "高血压", "心脑血管", "A", "", legacyPathwayId = "hypertension"),
        d("cond-601", "肥胖与代谢综合征", "代谢内分泌", "A", ""),
        d("cond-604", "血脂异常", "代谢内分泌", "A", ""),
        d("cond-606", "代谢相关脂肪性肝病", "消化肝胆", "B", ""),
        d("cond-610", "多囊卵巢综合征", "妇科生殖", "B", ""),
        d("cond-611", "围绝经期综合征", "妇科生殖", "B", ""),
        d("cond-612", "骨质疏松症", "骨关节运动", "C", ""),
        d("cond-617", "脑卒中恢复期", "老年康复", "C", ""),
        d("cond-619", "偏头痛", "神经精神睡眠", "B", ""),
        d("cond-621", "过敏性鼻炎", "呼吸耳鼻喉", "B", ""),
        d("cond-623", "慢性咽炎", "呼吸耳鼻喉", "B", ""),
        d("cond-624", "慢性咳嗽（稳定期）", "呼吸耳鼻喉", "B", ""),
        d("cond-627", "慢阻肺稳定期", "呼吸耳鼻喉", "C", ""),
        d("cond-631", "功能性消化不良", "消化肝胆", "B", ""),
        d("cond-632", "胃食管反流病", "消化肝胆", "B", ""),
        d("cond-633", "慢性胃炎", "消化肝胆", "B", ""),
        d("cond-635", "肠易激综合征", "消化肝胆", "B", ""),
        d("cond-636", "慢性功能性便秘", "消化肝胆", "B", ""),
        d("cond-642", "原发性痛经", "妇科生殖", "B", ""),
        d("cond-650", "慢性颈肩腰背痛", "骨关节运动", "B", ""),
        d("cond-654", "膝骨关节炎", "骨关节运动", "B", ""),
    )

    /**
     * When no disease override is set, this returns baseDiseases itself. Otherwise it builds a new
     * list on every read, copying only the diseases whose id appears in the override map and
     * changing only their status. Unknown ids in the map are ignored, and list order always
     * follows baseDiseases.
     */
    val diseases: List<TcmDisease> get() =
        if (diseaseStatusOverride.isEmpty()) baseDiseases
        else baseDiseases.map { d -> diseaseStatusOverride[d.id]?.let { d.copy(status = it) } ?: d }

    /**
     * Rebuilt from diseases on every access, so a loop should read it once rather than per item.
     * If two diseases shared an id, associateBy would keep the later one.
     */
    val diseasesById: Map<String, TcmDisease> get() = diseases.associateBy { it.id }
    /**
     * Distinct categories in order of first appearance in baseDiseases. Today that gives eight:
     * 神经精神睡眠, 代谢内分泌, 心脑血管, 消化肝胆, 妇科生殖, 骨关节运动, 老年康复 and 呼吸耳鼻喉. This is fewer than the twelve keys
     * of formulaRefsByCategory, because only categories used by a disease appear.
     */
    val categories: List<String> get() = diseases.map { it.category }.distinct()

    // This part builds the package references for each disease and the list of base clinics.

    // Curated refs win; otherwise tier C gets a follow-up package, the rest lite and core.
    val packageRefsByDisease: Map<String, List<String>> = diseases.associate { disease ->
        val refs = curatedPackageRefs[disease.id] ?: if (disease.tier == "C") {
            // A tier C disease without curated refs gets one follow-up id. For example, cond-612
            // gets ["cat-cond-612-follow"].
            listOf(catalogTierId(disease.id, "follow"))
        } else {
            // Every other uncurated disease gets a lite and a core id. For example, cond-601 (tier
            // A) gets ["cat-cond-601-lite", "cat-cond-601-core"], while curated cond-604 keeps
            // ["cat-lipids-lite", "cat-lipids-core"] instead.
            listOf(catalogTierId(disease.id, "lite"), catalogTierId(disease.id, "core"))
        }
        // This map is built once, during object initialization, and is not recomputed after
        // applyOpsOverrides. It reads only id and tier, and the disease override changes only
        // status, so the stored refs still match.
        disease.id to refs
    }

    /**
     * clinic-community-hk points back to "clinic-hk" through referralUpId, so that id
     * must stay in this list and keep its exact spelling. The entries cover three licenseStatus
     * values: "valid", "expiring" and "expired". clinic-bj and clinic-cd have empty slot lists, so
     * they list no times at all. Only clinic-hk and clinic-community-hk set areaSqm and
     * tier; the rest take TcmClinic's defaults for those fields. Only one service, the
     * out-of-scope example in clinic-sh, passes false as the third ClinicService argument.
     */
    private val baseClinics: List<TcmClinic> = listOf(
        TcmClinic(
            id = "clinic-hk",
            name = "杏林馆·专家医养诊所（示例 · 600㎡）",
            city = "海口市",
            address = "海南省海口市龙华区示例路 1 号（示例地址）",
            licenseNo = "DEMO-MED-HK-0001",
            licenseStatus = "valid",
            areaSqm = 600,
            practiceScope = listOf(
                "中医科", "内科", "针灸科", "推拿科", "康复医学科",
                "中医内科", "针灸", "推拿", "艾灸", "拔罐", "穴位贴敷", "代煎",
            ),
            services = listOf(
                ClinicService("中医内科问诊", 20_000, true, true),
                ClinicService("针灸治疗", 15_000, true, true),
                ClinicService("推拿治疗", 18_000, true, true),
                ClinicService("艾灸调理", 12_000, true, true),
                ClinicService("拔罐", 8_000, true, true),
                ClinicService("穴位贴敷", 10_000, true, true),
                ClinicService("饮片代煎", 3_000, true, true),
                ClinicService("康复评估与训练", 16_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师甲", "主任医师（示例）", "中医内科/针灸", "示例中医诊所·HK（示例）", "DEMO-DOC-HK-001"),
                ClinicDoctor("示例医师乙", "副主任医师（示例）", "推拿/康复", "示例中医诊所·HK（示例）", "DEMO-DOC-HK-002"),
                ClinicDoctor("示例医师丙", "主治医师（示例）", "针灸/艾灸", "示例中医诊所·HK（示例）", "DEMO-DOC-HK-003"),
            ),
            slots = listOf(
                ClinicSlot("10-20", listOf("09:00", "10:00")),
                ClinicSlot("10-21", listOf("14:00")),
            ),
            cancellationPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            infectionControl = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            insuranceMedical = true,
            insuranceCommercial = true,
            insuranceSelfPay = true,
            tier = "own_clinic",
            careStore = true,
        ),
        TcmClinic(
            id = "clinic-bj",
            name = "示例中医诊所·北京",
            city = "北京市",
            address = "北京市北京市朝阳区示例街 2 号（示例地址）",
            licenseNo = "DEMO-MED-BJ-0002",
            licenseStatus = "expiring",
            practiceScope = listOf("中医科", "针灸科", "推拿科", "中医内科", "针灸", "推拿", "艾灸", "穴位贴敷", "代煎"),
            services = listOf(
                ClinicService("中医内科问诊", 30_000, true, true),
                ClinicService("针灸治疗", 20_000, true, true),
                ClinicService("推拿治疗", 22_000, true, true),
                ClinicService("艾灸调理", 15_000, true, true),
                ClinicService("穴位贴敷", 12_000, true, true),
                ClinicService("饮片代煎", 4_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师丁", "主任医师（示例）", "中医内科/针灸", "示例中医诊所·BJ（示例）", "DEMO-DOC-BJ-001"),
                ClinicDoctor("示例医师戊", "副主任医师（示例）", "推拿/艾灸", "示例中医诊所·BJ（示例）", "DEMO-DOC-BJ-002"),
            ),
            slots = emptyList(),
            cancellationPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            infectionControl = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            insuranceMedical = true,
            insuranceCommercial = false,
            insuranceSelfPay = true,
        ),
        TcmClinic(
            id = "clinic-sh",
            name = "示例中医诊所·上海",
            city = "上海市",
            address = "上海市上海市徐汇区示例路 3 号（示例地址）",
            licenseNo = "DEMO-MED-SH-0003",
            licenseStatus = "valid",
            practiceScope = listOf("中医科", "针灸科", "推拿科", "中医内科", "针灸", "推拿", "艾灸", "拔罐", "代煎"),
            services = listOf(
                ClinicService("中医内科问诊", 28_000, true, true),
                ClinicService("针灸治疗", 18_000, true, true),
                ClinicService("推拿治疗", 20_000, true, true),
                ClinicService("艾灸调理", 14_000, true, true),
                ClinicService("拔罐", 9_000, true, true),
                ClinicService("饮片代煎", 3_500, true, true),
                ClinicService("正骨手法（超范围示例）", 26_000, false, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师己", "主任医师（示例）", "中医内科/针灸", "示例中医诊所·SH（示例）", "DEMO-DOC-SH-001"),
                ClinicDoctor("示例医师庚", "主治医师（示例）", "推拿/艾灸", "示例中医诊所·SH（示例）", "DEMO-DOC-SH-002"),
            ),
            slots = listOf(
                ClinicSlot("10-20", listOf("11:00")),
                ClinicSlot("10-22", listOf("15:00")),
            ),
            cancellationPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            infectionControl = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            insuranceMedical = true,
            insuranceCommercial = true,
            insuranceSelfPay = true,
        ),
        TcmClinic(
            id = "clinic-hz",
            name = "示例中医诊所·杭州",
            city = "杭州市",
            address = "浙江省杭州市西湖区示例街 4 号（示例地址）",
            licenseNo = "DEMO-MED-HZ-0004",
            licenseStatus = "valid",
            practiceScope = listOf("中医科", "针灸科", "推拿科", "康复医学科", "中医内科", "针灸", "推拿", "艾灸", "拔罐", "中药熏蒸", "代煎", "康复"),
            services = listOf(
                ClinicService("中医内科问诊", 22_000, true, true),
                ClinicService("推拿治疗", 19_000, true, true),
                ClinicService("艾灸调理", 13_000, true, true),
                ClinicService("拔罐", 8_000, true, true),
                ClinicService("中药熏蒸", 16_000, true, true),
                ClinicService("饮片代煎", 3_000, true, true),
                ClinicService("康复评估与训练", 15_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师辛", "副主任医师（示例）", "中医内科/推拿", "示例中医诊所·HZ（示例）", "DEMO-DOC-HZ-001"),
                ClinicDoctor("示例医师壬", "主治医师（示例）", "针灸/康复", "示例中医诊所·HZ（示例）", "DEMO-DOC-HZ-002"),
            ),
            slots = listOf(
                ClinicSlot("10-20", listOf("14:00")),
                ClinicSlot("10-21", listOf("10:00")),
                ClinicSlot("10-22", listOf("09:30")),
            ),
            cancellationPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            infectionControl = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            insuranceMedical = true,
            insuranceCommercial = false,
            insuranceSelfPay = true,
        ),
        TcmClinic(
            id = "clinic-cd",
            name = "示例中医诊所·成都",
            city = "成都市",
            address = "四川省成都市武侯区示例路 5 号（示例地址）",
            licenseNo = "DEMO-MED-CD-0005",
            licenseStatus = "expired",
            practiceScope = listOf("中医科", "针灸科", "推拿科", "中医内科", "针灸", "推拿", "艾灸", "穴位贴敷", "代煎"),
            services = listOf(
                ClinicService("中医内科问诊", 18_000, true, true),
                ClinicService("针灸治疗", 14_000, true, true),
                ClinicService("推拿治疗", 16_000, true, true),
                ClinicService("艾灸调理", 11_000, true, true),
                ClinicService("穴位贴敷", 9_000, true, true),
                ClinicService("饮片代煎", 3_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师癸", "副主任医师（示例）", "中医内科/针灸", "示例中医诊所·CD（示例）", "DEMO-DOC-CD-001"),
                ClinicDoctor("示例医师子", "主治医师（示例）", "推拿/艾灸", "示例中医诊所·CD（示例）", "DEMO-DOC-CD-002"),
            ),
            slots = emptyList(),
            cancellationPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            infectionControl = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            insuranceMedical = false,
            insuranceCommercial = false,
            insuranceSelfPay = true,
        ),
        TcmClinic(
            id = "clinic-community-hk",
            name = "杏林馆·社区青年中医服务站（示例 · 100㎡）",
            city = "海口市",
            address = "海南省海口市龙华区示例社区 6 号（示例地址）",
            licenseNo = "DEMO-COMM-HK-0006",
            licenseStatus = "valid",
            areaSqm = 100,
            practiceScope = listOf("中医科", "针灸", "推拿", "艾灸", "穴位贴敷", "代煎自提"),
            services = listOf(
                ClinicService("中医随访与评估", 8_000, true, true),
                ClinicService("按穴与艾灸", 6_000, true, true),
                ClinicService("推拿调理", 9_000, true, true),
                ClinicService("穴位贴敷", 5_000, true, true),
                ClinicService("代煎自提", 3_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例青年医师甲", "主治医师（示例）", "中医内科/针灸", "杏林馆·社区青年中医服务站（示例）", "DEMO-DOC-COMM-001"),
            ),
            slots = listOf(
                ClinicSlot("10-20", listOf("09:00", "15:00")),
                ClinicSlot("10-21", listOf("10:00")),
            ),
            cancellationPolicy = "到店前 12 小时可免费取消/改期；12 小时内取消按服务站规则处理（示例）。",
            infectionControl = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            insuranceMedical = false,
            insuranceCommercial = false,
            insuranceSelfPay = true,
            tier = "community_station",
            communityServices = listOf("就近随访", "按穴与艾灸", "打卡复核", "设备协助", "代煎自提"),
            referralUpId = "clinic-hk",
        ),
    )


    /**
     * Hard-codes the four condition-to-pathway pairs that baseDiseases also records in
     * legacyPathwayId, so the two must be edited together. Any other id, and null, is returned
     * unchanged: pathwayOfDisease("cond-601") gives "cond-601".
     */
    fun pathwayOfDisease(diseaseId: String?): String? = when (diseaseId) {
        "cond-504" -> "hypertension"
        "cond-502" -> "glucose"
        "cond-503" -> "uric_acid"
        "cond-501" -> "sleep"
        else -> diseaseId
    }

    /**
     * Reverses pathwayOfDisease for the four legacy names and turns an empty string into null.
     * Other values pass through unchanged, so a condition id maps to itself and
     * diseaseOfPathway(pathwayOfDisease("cond-504")) gives back "cond-504".
     */
    fun diseaseOfPathway(pathwayId: String?): String? = when (pathwayId) {
        "hypertension" -> "cond-504"
        "glucose" -> "cond-502"
        "uric_acid" -> "cond-503"
        "sleep" -> "cond-501"
        "" -> null
        else -> pathwayId
    }

    /**
     * Derives the pathway-to-condition pairs from the disease data rather than from the hard-coded
     * when tables. With the current data this gives four entries: sleep→cond-501,
     * glucose→cond-502, uric_acid→cond-503 and hypertension→cond-504. Diseases without a
     * legacyPathwayId are skipped, and if two shared a pathway, toMap would keep the later one.
     */
    fun getLegacyPathwayMap(): Map<String, String> =
        diseases.mapNotNull { disease -> disease.legacyPathwayId?.let { it to disease.id } }.toMap()

    // ── SKU ─────────────────────────────────────────────────
    val skus: List<TcmSku>
        get() = if (skuChannelOverride.isEmpty()) baseSkus
        else baseSkus.map { s -> skuChannelOverride[s.id]?.let { s.copy(channel = it) } ?: s }
    /**
     * Rebuilt from skus on every access, so it reflects the current channel override.
     * skuCategories is a separate, fixed table keyed by the same ids and does not go through this
     * map.
     */
    val skusById: Map<String, TcmSku> get() = skus.associateBy { it.id }

    // ── Formula ─────────────────────────────────────────────────
    val formulas: List<TcmFormula>
        get() = if (formulaStatusOverride.isEmpty()) baseFormulas
        else baseFormulas.map { f -> formulaStatusOverride[f.id]?.let { f.copy(status = it) } ?: f }
    /**
     * Rebuilt from formulas on every access. formulasForCategory calls this once per call and then
     * does a lookup for each ref.
     */
    val formulasById: Map<String, TcmFormula> get() = formulas.associateBy { it.id }
    /**
     * Resolves the category's id list in its written order. For example, "皮肤" returns F-FOOD-02,
     * F-FOOD-04, F-ROUTINE-03 and F-ACU-04. An unknown category returns an empty list, and a ref
     * with no matching formula is dropped rather than failing.
     */
    fun formulasForCategory(category: String): List<TcmFormula> =
        formulaRefsByCategory[category].orEmpty().mapNotNull { formulasById[it] }
    /**
     * Plain string template with no checking of its inputs. catalogTierId("cond-612", "follow")
     * gives "cat-cond-612-follow", the form packageRefsByDisease uses for uncurated diseases.
     */
    fun catalogTierId(diseaseId: String, key: String) = "cat-$diseaseId-$key"

    // ── 套餐目录 ──────────────────────────

    // ── Clinic ───────────────────────────────────────────
    // Default disease refs for a clinic service that has none, by service name.
    private fun serviceDiseaseRefs(name: String): List<String> = when (name) {
        "正骨手法（超范围示例）" -> listOf("cond-650", "cond-651")
        "拔罐" -> listOf("cond-621", "cond-659", "cond-660")
        "中医内科问诊" -> listOf("cond-501", "cond-601", "cond-631")
        "中药熏蒸" -> listOf("cond-650", "cond-653", "cond-654")
        "康复评估与训练" -> listOf("cond-617", "cond-693", "cond-694")
        "推拿治疗" -> listOf("cond-501", "cond-650", "cond-652")
        "穴位贴敷" -> listOf("cond-621", "cond-625", "cond-688")
        "艾灸调理" -> listOf("cond-631", "cond-642", "cond-643")
        "针灸治疗" -> listOf("cond-650", "cond-651", "cond-618")
        else -> emptyList()
    }

    /**
     * Builds clinics in two passes and returns a new list on every read, even with no overrides,
     * because the second pass always copies each clinic and its services.
     */
    val clinics: List<TcmClinic>
        get() {
            // The first pass applies licence and bookability overrides. It is skipped entirely
            // when no clinic override is set.
            val base = if (clinicOverride.isEmpty()) baseClinics
            else baseClinics.map { c ->
                val o = clinicOverride[c.id]
                // Only non-null override fields replace base values. For example, an override of
                // (licence "valid", bookable null) on clinic-cd changes licenseStatus from
                // "expired" to "valid" and leaves bookingOpen as it was.
                if (o != null) c.copy(
                    licenseStatus = o.licenseStatus ?: c.licenseStatus,
                    bookingOpen = o.bookable ?: c.bookingOpen
                ) else c
            }
            // The second pass fills the disease refs of any service whose diseaseRefs is empty
            // from serviceDiseaseRefs, keyed by service name. A service that already has refs
            // keeps them. A name missing from that table, such as "饮片代煎", stays empty.
            return base.map { c ->
                c.copy(services = c.services.map { s ->
                    if (s.diseaseRefs.isEmpty()) s.copy(diseaseRefs = serviceDiseaseRefs(s.name)) else s
                })
            }
        }
    /**
     * Rebuilt from clinics on every access, so each call repeats both passes. A clinic's
     * referralUpId can be looked up here, for example "clinic-hk" from clinic-community-hk.
     */
    val clinicsById: Map<String, TcmClinic> get() = clinics.associateBy { it.id }
    /**
     * An explicit bookingOpen, from the base data or an override, always wins. Only when it is
     * null does the licence decide, and then only "valid" counts: "expiring" and "expired" give
     * false. An override with bookable true makes clinic-cd bookable despite its "expired"
     * licence.
     */
    fun clinicBookable(clinic: TcmClinic): Boolean =
        clinic.bookingOpen ?: (clinic.licenseStatus == "valid")

    // ── 运营台覆盖层 ─────────────────────────
    private data class ClinicOpsOverride(val licenseStatus: String? = null, val bookable: Boolean? = null)
}
