/*
 * Builds a fixed, in-memory table of theory assets per package tier: model references, a component
 * matrix, association hypotheses, a nine-step algorithm, a six-stage timeline and redlines, all
 * keyed by tier id. Sleep tiers are hand-written base entries widened by copy. Male tiers are
 * written out in full. Chronic-pathway and catalog tiers are derived from MockFixtures by name and
 * prefix rules. All of these maps are built once, top to bottom, when the object is first touched,
 * so each property may only read properties declared above it. forTier and all are the read paths;
 * the private helpers turn a week count (4, 8 or 12) into burden, review and hypothesis limits.
 */
package com.vellenex.app.data.theory

import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier

/**
 * 套餐专属理论与算法资产注册表。
 *
 * 汇总睡眠套餐、男性专项、慢病路径套餐与专项目录套餐（女性/银发/血脂/鼻炎）的专属资产：
 * 模型引用、组件矩阵、关联假设、算法步骤、阶段与红线，按 tierId 查询。
 */
object PackageTheoryRegistry {

    /**
     * Registry-wide version label, kept apart from the per-tier asset version strings that
     * maleAssets, chronicAssets and catalogAssets build with a "theory-core-v1.0-pkg-" prefix.
     */
    val version = "theory-core-v1.0-pkg-v1.0"

    // ── 睡眠会员专属资产 ──
    private val sleep: Map<String, PackageTheoryAssets> = mapOf(
        "pkg-sleep-lite" to PackageTheoryAssets(
            tierId = "pkg-sleep-lite", pathwayRef = "cond-501", pathwayVersion = "v1.2",
            modelRefs = listOf("总神三层 v1.3", "四域资料词典 v2.0", "映射规则 v3.2", "任务模板 v2.0"),
            matrix = listOf(
                PackageTheoryRow("五法生活任务包（4 周）", "zongshen", "H", listOf("an", "jie", "ding")),
                PackageTheoryRow("遮光窗帘（已有可替代）", "zhoushen", "E", listOf("an")),
                PackageTheoryRow("健康管理师 睡眠指导 2 次", null, "H", emptyList()),
            ),
        ),
        "pkg-sleep-core" to PackageTheoryAssets(
            tierId = "pkg-sleep-core", pathwayRef = "cond-501", pathwayVersion = "v1.2",
            modelRefs = listOf("总神三层 v1.3", "四域资料词典 v2.0", "映射规则 v3.2 / v1.8", "任务模板 v2.0 / v2.1"),
            matrix = listOf(
                PackageTheoryRow("五法生活任务包（8 周）", "zongshen", "H", listOf("an", "jie", "ding", "yang")),
                PackageTheoryRow("酸枣仁百合饮（食品）×2", "cangshen", "D", listOf("yang", "an")),
                PackageTheoryRow("百合莲子小米粥料包（食品）", "cangshen", "D", listOf("yang", "an")),
                PackageTheoryRow("百合酸枣仁茶包（食品）", "cangshen", "D", listOf("yang", "an")),
                PackageTheoryRow("呼吸放松训练套件（可选）", "cangshen", "E", listOf("jie", "ding")),
                PackageTheoryRow("健康管理师 睡眠指导 6 次", null, "H", emptyList()),
            ),
        ),
        "pkg-sleep-full" to PackageTheoryAssets(
            tierId = "pkg-sleep-full", pathwayRef = "cond-501", pathwayVersion = "v1.2",
            modelRefs = listOf("总神三层 v1.3", "四域资料词典 v2.0", "映射规则 v3.2 / v1.8", "任务模板 v2.0 / v2.1 / v2.2"),
            matrix = listOf(
                PackageTheoryRow("五法生活任务包（12 周）", "zongshen", "H", listOf("an", "jie", "kai", "ding", "yang")),
                PackageTheoryRow("白噪音助眠音箱", "cangshen", "E", listOf("an")),
                PackageTheoryRow("甘氨酸镁复合营养（睡眠支持候选）", "cangshen", "D", listOf("yang")),
                PackageTheoryRow("酸枣仁百合饮（食品）", "cangshen", "D", listOf("yang", "an")),
                PackageTheoryRow("百合莲子小米粥料包（食品）", "cangshen", "D", listOf("yang")),
                PackageTheoryRow("遮光眼罩（用品）", "cangshen", "E", listOf("an")),
                PackageTheoryRow("专属 健康管理师 全程陪伴", null, "H", emptyList()),
            ),
        ),
    )

    // ── 男性活力专项 ──
    private val MALE_MODEL_REFS = listOf("总神三层 v1.3", "四域资料词典 v2.0", "映射规则 v1.0", "任务模板 v4 / v8 / v12")
    /**
     * Must stay declared above male, and so must MALE_MODEL_REFS: maleAssets reads both while male
     * is being initialized, and a property declared later would still be null at that point.
     */
    private val MALE_REDLINES = listOf(
        "不合成健康总分：资料完整度不等于健康评分",
        "不由关联性宣布病因：轴神假设保持 proposed，须附反证与混杂",
        "医疗引用不归五法：不复制剂量、不生成或调整处方",
        "不承诺疗效：勃起硬度、持续时间、性欲、生育能力均不作承诺",
        "设备不做勃起/NPT 监测：只提供睡眠、活动、心率/HRV、血氧、体温背景",
        "总神负担超限先减量：不按医学最优无限堆叠任务",
        "待补项不是销售需求：ProductGap 须四项齐备",
        "伴侣参与须双方同意：不采集伴侣个人健康数据",
    )
    /**
     * Each entry pairs a possible co-occurrence with the records to check, an observation that
     * would count against it, the confounders and a boundary note. Tiers take a prefix of this
     * list: the lite tier takes the first 2, core the first 4 and full all 5, so order decides
     * which hypotheses a smaller tier keeps.
     */
    private val MALE_HYPOTHESES = listOf(
        TheoryHypothesis("睡眠不足或作息漂移，可能与性欲与晨勃自报下降同时出现", "7 天睡眠记录；性欲周自评；晨勃自报", "睡眠达标但自评无变化", "情绪（PHQ-2）；饮酒；药物；伴侣关系事件", "只作关联核对，不判断病因或睾酮水平"),
        TheoryHypothesis("久坐、低活动量与超重，可能与勃起功能自评下降同时出现", "步数与中高强度活动分钟；体重/腰围；IIEF-5 基线", "体重正常且活动达标但自评仍低", "心血管风险；血糖/血脂异常；吸烟；药物", "勃起功能与血管健康相关，但不能由活动量直接推断病因"),
        TheoryHypothesis("应酬饮酒或吸烟，可能与性功能相关困扰同时出现", "饮酒克数/周；吸烟支/日；性功能自评", "无饮酒吸烟仍有困扰", "睡眠不足；压力/焦虑；药物；关系因素", "依赖或戒断困难转戒酒/戒烟门诊，不在套餐内处理"),
        TheoryHypothesis("压力/焦虑或伴侣沟通困难，可能与性满意度下降同时出现", "PHQ-2；性满意度 0–10 自评；伴侣沟通任务记录", "情绪稳定且沟通良好但满意度仍低", "关系事件；工作压力；睡眠；药物", "PHQ-2 ≥3 转精神心理评估；套餐不评价伴侣"),
        TheoryHypothesis("盆底肌训练完成情况与射精控制/勃起维持自评，可能存在关联", "盆底肌练习频次；动作复核；PEDT/IIEF-5 复评", "训练达标但自评无变化", "泌尿/前列腺问题；药物；压力；伴侣关系", "训练为辅助行为，不替代泌尿外科/康复科诊疗"),
    )
    /**
     * Male tiers bypass the week-based helpers: burden text, review weeks and evidence wording are
     * passed in literally. Keeping them consistent with the matrix and the hypothesis count is
     * done by hand.
     */
    private val male: Map<String, PackageTheoryAssets> = mapOf(
        "cat-men-vitality-lite" to maleAssets(
            "cat-men-vitality-lite", "SPECIAL-ASSET-2026-MEN-LITE",
            "以最低负担完成性功能自评与风险筛查，建立 4 周可执行行为基线，明确是否需要医疗评估",
            "15 分钟/日；每周新增任务 ≤ 2 项",
            MALE_HYPOTHESES.take(2),
            listOf(
                PackageTheoryRow("性功能自评与风险筛查建档", "zongshen", "H", listOf("kai", "ding")),
                PackageTheoryRow("4 周性活力基础任务包", "zongshen", "H", listOf("ding", "an", "jie", "yang")),
                PackageTheoryRow("盆底肌训练指导（2 次）", "cangshen", "B", listOf("yang", "ding")),
                PackageTheoryRow("设备背景观察接入", "cangshen", "B", listOf("kai")),
            ),
            theoryAlgorithm("15 分钟/日", "第 4 周", "IIEF-5/PEDT/PHQ-2、设备、检查、用药；待补项标注四类"),
            theoryStages(4, "第 4 周", "IIEF-5/PEDT/PHQ-2 基线；7 天睡眠/活动/久坐/饮酒"),
        ),
        "cat-men-vitality-core" to maleAssets(
            "cat-men-vitality-core", "SPECIAL-ASSET-2026-MEN-CORE",
            "8 周内稳定执行睡眠、活动、饮酒与盆底肌任务，完成 2 次复评，形成可维持的行为方案",
            "20 分钟/日；每周新增任务 ≤ 3 项",
            MALE_HYPOTHESES.take(4),
            listOf(
                PackageTheoryRow("性功能自评与风险筛查建档", "zongshen", "H", listOf("kai", "ding")),
                PackageTheoryRow("专属方案确认（1 对 1）", "zongshen", "H", listOf("ding", "jie")),
                PackageTheoryRow("8 周性活力强化任务包", "zongshen", "H", listOf("ding", "an", "jie", "yang")),
                PackageTheoryRow("健康管理师 1 对 1 支持（12 次/季）", "zhoushen", "H", listOf("jie", "ding", "kai")),
                PackageTheoryRow("锌硒营养组合（食品）", "cangshen", "D", listOf("yang", "ding")),
                PackageTheoryRow("第 4/8 周复盘", "zhoushen", "H", listOf("ding", "jie")),
                PackageTheoryRow("设备背景观察接入", "cangshen", "B", listOf("kai")),
            ),
            theoryAlgorithm("20 分钟/日", "第 4/8 周", "IIEF-5/PEDT/PHQ-2、设备、检查、用药；待补项标注四类"),
            theoryStages(8, "第 8 周", "IIEF-5/PEDT/PHQ-2 基线；7 天睡眠/活动/久坐/饮酒"),
        ),
        "cat-men-vitality-full" to maleAssets(
            "cat-men-vitality-full", "SPECIAL-ASSET-2026-MEN-FULL",
            "12 周内合并多项可改变因素，形成维持计划并完成医疗协同循环",
            "25 分钟/日；每周新增任务 ≤ 4 项，服务预约另计",
            MALE_HYPOTHESES,
            listOf(
                PackageTheoryRow("性功能自评与风险筛查建档", "zongshen", "H", listOf("kai", "ding")),
                PackageTheoryRow("专属方案确认（1 对 1·含用药核对）", "zongshen", "H", listOf("ding", "jie")),
                PackageTheoryRow("12 周性活力全程任务包", "zongshen", "H", listOf("ding", "an", "jie", "yang")),
                PackageTheoryRow("健康管理师 高频支持（24 次/季）", "zongshen", "H", listOf("ding", "jie", "kai")),
                PackageTheoryRow("盆底肌与伴侣沟通专项（6 次）", "cangshen", "B", listOf("yang", "jie", "ding")),
                PackageTheoryRow("锌硒营养组合（食品）", "cangshen", "D", listOf("yang", "ding")),
                PackageTheoryRow("第 12 周阶段条件评审", "zongshen", "B", listOf("ding", "kai")),
                PackageTheoryRow("设备背景观察接入", "cangshen", "B", listOf("kai")),
            ),
            theoryAlgorithm("25 分钟/日", "第 4/8/12 周", "IIEF-5/PEDT/PHQ-2、设备、检查、用药；待补项标注四类"),
            theoryStages(12, "第 12 周", "IIEF-5/PEDT/PHQ-2 基线；7 天睡眠/活动/久坐/饮酒"),
        ),
    )

    /**
     * Shared base for sleep, chronic and catalog tiers, which append their own lines to it. The
     * male tiers use MALE_REDLINES instead, which repeats several of these lines with a
     * sex-specific efficacy line.
     */
    private val COMMON_REDLINES = listOf(
        "不合成健康总分：资料完整度不等于健康评分",
        "不由关联性宣布病因：轴神假设保持 proposed，须附反证与混杂",
        "医疗引用不归五法：不复制剂量、不生成或调整处方",
        "不承诺疗效：不承诺逆转、治愈或替代药物",
        "待补项不是销售需求：ProductGap 须四项齐备",
        "模型/映射/任务模板变更须走批准路径后才进入套餐",
    )

    /**
     * Four entries. Through hypothesisCount the 4-week sleep tier gets the first 2, and the 8- and
     * 12-week tiers both get all 4.
     */
    private val SLEEP_HYPS: List<TheoryHypothesis> = listOf(
        TheoryHypothesis("卧床时间过长或作息漂移，可能与入睡困难/夜醒同时出现", "睡眠日记；设备入睡/醒来时间", "固定作息后仍入睡困难", "情绪；咖啡因/酒精；药物；环境噪声/光照", "只作关联核对，不诊断失眠"),
        TheoryHypothesis("睡前光照、噪声或温度，可能与夜醒同时出现", "环境自述；设备睡眠片段", "环境达标仍夜醒", "OSA；夜尿；疼痛；药物", "打鼾/憋醒/白天嗜睡先排查 OSA"),
        TheoryHypothesis("晚间咖啡因或酒精，可能与入睡潜伏期延长同时出现", "摄入记录；睡眠日记", "减少摄入后无变化", "个体代谢差异；压力；药物", "依赖或戒断困难转专业处理"),
        TheoryHypothesis("压力或睡前反刍，可能与入睡困难同时出现", "PHQ-2；睡前思绪记录", "情绪稳定仍失眠", "关系/工作事件；药物；睡眠环境", "中重度抑郁/焦虑转精神心理"),
    )

    // ── 三大慢病路径关联假设（按 pathwayId） ──
    private val CHRONIC_HYPS: Map<String, List<TheoryHypothesis>> = mapOf(
        "hypertension" to listOf(
            TheoryHypothesis("钠摄入、体重或压力，可能与血压波动同时出现", "饮食/体重/压力记录", "限盐减重后无变化", "药物时间；白大衣；睡眠/OSA", "只作关联核对，不诊断高血压"),
            TheoryHypothesis("测量规范（袖带/时间/静坐）可能与读数差异同时出现", "家庭自测记录；测量指导", "规范测量后差异仍大", "设备推算；心律不齐；情绪", "设备血压为推算，以医用袖带为准"),
            TheoryHypothesis("用药时间或完成情况，可能与血压趋势同时出现", "用药清单；血压记录", "完成情况良好但波动仍大", "合并用药；肾功能；季节", "用药调整由医生决定"),
            TheoryHypothesis("睡眠或 OSA 风险，可能与夜间血压同时出现", "打鼾/憋醒筛查；夜间观察", "无 OSA 警示", "药物；夜尿；疼痛", "疑似 OSA 转睡眠专科"),
        ),
        "glucose" to listOf(
            TheoryHypothesis("饮食结构与餐后活动，可能与餐后血糖趋势同时出现", "饮食记录；餐后活动；血糖记录", "饮食调整后无变化", "药物；睡眠；应激", "不诊断糖尿病，不调整降糖药"),
            TheoryHypothesis("体重/腰围变化，可能与空腹血糖同时出现", "体重/腰围；空腹血糖", "体重未变但血糖改善", "药物；测量误差；感染", "只作趋势核对"),
            TheoryHypothesis("睡眠不足或应激，可能与血糖波动同时出现", "睡眠记录；压力自评", "睡眠达标仍波动", "药物；饮食；合并疾病", "不将设备数据转换为诊断"),
            TheoryHypothesis("药物或测量误差，可能与读数异常同时出现", "用药清单；校准记录", "校准后读数稳定", "试纸批次；采血方法；药物", "医疗判断由医生负责"),
        ),
        "uric_acid" to listOf(
            TheoryHypothesis("高嘌呤饮食、酒精或含糖饮料，可能与尿酸升高同时出现", "饮食记录；饮酒记录", "饮食控制后无变化", "药物；肾功能；体重", "不诊断痛风，不调整降尿酸药"),
            TheoryHypothesis("饮水不足或体重变化，可能与尿酸趋势同时出现", "饮水记录；体重/腰围", "饮水达标仍偏高", "药物；肾功能；运动脱水", "只作趋势核对"),
            TheoryHypothesis("运动强度或脱水，可能与关节症状/发作风险同时出现", "运动记录；症状记录", "调整强度后无变化", "外伤；感染；药物", "急性发作先就医"),
            TheoryHypothesis("药物或肾功能，可能与尿酸读数同时出现", "用药清单；检查报告", "停药后无变化", "合并疾病；检测方法", "医疗判断由医生负责"),
        ),
    )

    // ── 专项目录四类家族：关联假设与专属红线 ──
    private data class CatalogFamily(val key: String, val label: String, val version: String, val hypotheses: List<TheoryHypothesis>, val redlines: List<String>)
    /**
     * Keys must match exactly the strings catalogFamilyKey returns, because the catalog map
     * resolves them with getValue. Each family contributes its key and version to the assets, its
     * hypotheses (four each, cut to two for lite tiers) and redlines appended after
     * COMMON_REDLINES.
     */
    private val CATALOG_FAMILIES = mapOf(
        "female" to CatalogFamily("female", "女性抗衰专项", "PACKAGE-FEMALE-2026", listOf(
            TheoryHypothesis("睡眠不足或压力，可能与精力与皮肤状态同时出现", "睡眠记录；压力自评", "睡眠改善后无变化", "激素变化；营养；药物", "不诊断、不调节激素"),
            TheoryHypothesis("营养结构或体重，可能与精力与骨骼支持同时出现", "饮食记录；体重/腰围", "营养调整后无变化", "激素；吸收问题；药物", "营养支持为食品，不宣称疗效"),
            TheoryHypothesis("运动或久坐，可能与体能与情绪同时出现", "活动记录；情绪自评", "运动达标仍无变化", "睡眠；压力；疾病", "不承诺抗衰疗效"),
            TheoryHypothesis("激素相关变化，可能与症状体验同时出现", "医疗检查结果（若有）", "检查正常仍有症状", "药物；关系/工作事件；睡眠", "激素干预属医疗决定"),
        ), listOf("不诊断、不调节激素", "备孕/妊娠/哺乳期及乳腺/妇科病史先医疗评估")),
        "senior" to CatalogFamily("senior", "银发防老年痴呆专项", "PACKAGE-SENIOR-2026", listOf(
            TheoryHypothesis("认知训练完成情况，可能与认知体验自评同时出现", "训练记录；认知自评", "训练达标仍无变化", "睡眠；听力；情绪；药物", "不诊断认知障碍，不承诺延缓"),
            TheoryHypothesis("社交/活动，可能与情绪与睡眠同时出现", "社交记录；活动记录；睡眠", "社交增加仍无变化", "照护安排；疾病；药物", "不替代专业照护"),
            TheoryHypothesis("睡眠、听力或环境，可能与交流与认知体验同时出现", "睡眠记录；环境/听力自述", "环境改善仍无变化", "认知障碍；药物；视力", "听力/认知问题转专业评估"),
            TheoryHypothesis("照护者负担，可能与执行完成情况同时出现", "照护者自述；执行记录", "照护支持充足仍不执行", "家庭关系；经济；疾病", "照护者授权单独核验"),
        ), listOf("不诊断认知障碍、不承诺延缓或逆转", "急性意识/行为异常先就医", "照护者授权单独核验")),
        "lipids" to CatalogFamily("lipids", "血脂异常管理专项", "PACKAGE-LIPIDS-2026", listOf(
            TheoryHypothesis("饮食脂肪/纤维结构，可能与血脂报告同时出现", "饮食记录；血脂报告", "饮食调整后复查无变化", "遗传；药物；甲状腺", "不诊断血脂异常，不承诺降脂"),
            TheoryHypothesis("运动或体重，可能与血脂报告同时出现", "活动记录；体重/腰围", "运动达标仍无变化", "遗传；药物；饮食", "只作趋势核对"),
            TheoryHypothesis("酒精或吸烟，可能与血脂报告同时出现", "饮酒/吸烟记录；血脂报告", "戒酒后复查无变化", "遗传；药物；体重", "依赖或戒断困难转专科"),
            TheoryHypothesis("调脂药完成情况或剂量，可能与复查结果同时出现", "用药清单；复查报告", "完成情况良好仍异常", "遗传；相互作用；检测", "调脂药属医疗决定"),
        ), listOf("不诊断血脂异常、不替代他汀等治疗", "报告来源不明/过期先补资料", "胸痛/急性胰腺炎症状立即就医")),
        "rhinitis" to CatalogFamily("rhinitis", "鼻炎管理专项", "PACKAGE-RHINITIS-2026", listOf(
            TheoryHypothesis("过敏原或花粉季节，可能与鼻部症状同时出现", "症状日记；季节/环境记录", "脱离环境后无变化", "感染；结构问题；药物", "不诊断过敏性鼻炎、不检测过敏原"),
            TheoryHypothesis("室内湿度或尘螨，可能与夜间症状同时出现", "环境自述；夜间症状", "环境控制后无变化", "感染；鼻结构；药物", "环境控制不替代药物"),
            TheoryHypothesis("鼻腔冲洗完成情况，可能与症状体验同时出现", "护理记录；症状自评", "规范护理仍无变化", "方法错误；药物；结构问题", "鼻腔冲洗为护理支持"),
            TheoryHypothesis("用药完成情况，可能与症状控制同时出现", "用药清单；症状记录", "完成情况良好仍无变化", "诊断变化；药物选择；环境", "鼻用激素/抗组胺须医生评估"),
        ), listOf("不诊断过敏性鼻炎、不检测过敏原", "不提供脱敏/手术/处方药启动", "鼻出血、单侧持续鼻塞、面部疼痛/麻木或发热先就医")),
    )

    // 睡眠包：保留基础资产，按周数补齐标题、目标、负担、假设、算法、阶段与红线
    private val sleepEnhanced: Map<String, PackageTheoryAssets> = sleep.mapValues { (tierId, assets) ->
        val weeks = when {
            // Week count is read only from the id suffix: "pkg-sleep-lite" gives 4,
            // "pkg-sleep-full" gives 12, and any other id, here "pkg-sleep-core", falls through to
            // 8.
            tierId.endsWith("lite") -> 4
            tierId.endsWith("full") -> 12
            else -> 8
        }
        // copy keeps tierId, pathway reference, model refs and matrix from the base entry and
        // overwrites only the fields that depend on weeks. The base entries can omit these fields
        // only because the constructor gives them defaults.
        assets.copy(
            pathwayLabel = "睡眠稳态基础",
            theoryGoal = when (weeks) {
                // Goal text is chosen on the exact week values 4 and 12, so an unexpected week
                // count would land on the 8-week wording.
                4 -> "4 周重建固定起床、睡前降光与作息记录的行为循环"
                // Worked example for "pkg-sleep-full" with weeks 12: burden "25 分钟/日；每周新增任务 ≤ 4
                // 项", all 4 sleep hypotheses, review "第 4/8/12 周", and stage 4 spanning "第 2–11
                // 周".
                12 -> "12 周覆盖非医疗服务 → 中医复诊 → 药事服务的全过程"
                else -> "8 周在节律基础上叠加营养与环境支持，完成周复盘"
            },
            burdenCap = "${burdenOf(weeks)}；每周新增任务 ≤ ${if (weeks <= 4) 2 else if (weeks <= 8) 3 else 4} 项",
            hypotheses = SLEEP_HYPS.take(hypothesisCount(weeks, SLEEP_HYPS.size)),
            algorithm = theoryAlgorithm(burdenOf(weeks), reviewOf(weeks)),
            steadyStages = theoryStages(weeks, reviewOf(weeks)),
            redlines = COMMON_REDLINES + listOf("设备睡眠分期为按设备推算，不替代 PSG", "安眠药减停由医生管理，套餐不调整药物"),
        )
    }

    /**
     * Built from MockFixtures at first access of the object, so this registry's chronic entries
     * follow whatever chronicPackages holds, keyed by each package id.
     */
    private val chronic: Map<String, PackageTheoryAssets> =
        MockFixtures.chronicPackages.associate { cp -> cp.id to chronicAssets(cp) }

    // ── 专项目录套餐：按 id 前缀归入目录家族 ──
    private val catalog: Map<String, PackageTheoryAssets> = MockFixtures.catalogTiers
        .filter { catalogFamilyKey(it.id) != null }
        .associate { tier ->
            val family = CATALOG_FAMILIES.getValue(catalogFamilyKey(tier.id)!!)
            // The filter above guarantees catalogFamilyKey is non-null here, so the !! cannot
            // fail. getValue cannot miss either, because every key it returns exists in
            // CATALOG_FAMILIES. Ids such as "cat-men-vitality-…" match no prefix and are left out
            // of this map.
            tier.id to catalogAssets(tier, family)
        }

    /**
     * Evaluated once, after every source map, so it must stay below them. Order is sleep, male,
     * chronic, then catalog. An id present in two maps would appear twice here, while forTier
     * returns only the first match.
     */
    val all: List<PackageTheoryAssets> =
        sleepEnhanced.values + male.values + chronic.values + catalog.values

    /**
     * Lookup precedence follows the elvis chain: sleep first, catalog last. An unknown id falls
     * through all four maps and yields null.
     */
    fun forTier(tierId: String): PackageTheoryAssets? =
        sleepEnhanced[tierId] ?: male[tierId] ?: chronic[tierId] ?: catalog[tierId]

    // ── 标准模板：9 步算法 + 6 阶段时间线 ──
    private fun theoryAlgorithm(burden: String, review: String, evidence: String =
        "本路径量表/报告/设备/检查/用药；待补项标注四类"): List<TheoryStep> = listOf(
        TheoryStep("1", "目标与限制（总神）", "目标、预算、禁忌与负担上限；关注不等于确诊", "每日负担 ≤ $burden；红线未排除不进入"),
        TheoryStep("2", "证据与待补项（四域资料）", evidence, "缺项标「未知」，不补造；拒绝非必要资料不剥夺独立功能"),
        TheoryStep("3", "三层定位", "藏神列具体问题；轴神保存关联假设与反证；总神定方向与负担", "不由关联直接宣布病因"),
        TheoryStep("4", "四域归属", "H/D/E/B 主域与兼域；只在确有依据时关联", "不要求填满四域；未知不等于正常"),
        TheoryStep("5", "五法主/协（稀疏）", "主法 + 协同法；医疗引用不归五法", "不填满 60 格；同一任务只计一次执行"),
        TheoryStep("6", "处方模态与组件", "运动/饮食/情志/监测/环境作息 + 人工服务；医疗独立引用", "医疗内容须医师签署；ProductGap 四项校验"),
        TheoryStep("7", "冲突与去重", "硝酸酯类+PDE5i 禁忌、心血管红线、药物相互作用、重复任务", "冲突未处理不进入下单"),
        TheoryStep("8", "负担与交付", "分项报价、库存/容量、交付路径与退款", "每日负担 ≤ $burden；容量不足展示等待"),
        TheoryStep("9", "用户确认与复盘", "acceptance_id + 版本快照；$review 复评", "用户确认后才开通；复盘不输出疗效或诊断结论"),
    )

    /**
     * Stages 4 and 5 split the run at weeks − 1, floored at 2. For weeks 4 that gives "第 2–3 周"
     * and "第 3–4 周", and for weeks 8 it gives "第 2–7 周" and "第 7–8 周".
     */
    private fun theoryStages(weeks: Int, finalReview: String, baseline: String =
        "本路径基线最小集；7 天关键行为/观察记录"): List<TheoryStage> = listOf(
        TheoryStage("1 资料准备", "第 0 周（下单前）", "目标、限制、预算与用药核对；知情说明", "基线档案与待补项清单", "缺项标「未知」；红线先转诊"),
        TheoryStage("2 基线观察", "第 1 周", baseline, "基线快照（来源分别标注）", "覆盖不足延后评价，不补造"),
        TheoryStage("3 启动执行", "第 1–2 周", "各组件满足条件即启动", "任务与权益分别开始", "等待项不阻断已具备条件的组件"),
        TheoryStage("4 调整观察", "第 2–${maxOf(weeks - 1, 2)} 周", "按周执行反馈与设备覆盖", "非医疗任务调整草案", "医疗内容不改写；处方仍由医师签署"),
        TheoryStage("5 维持跟踪", "第 ${maxOf(weeks - 1, 2)}–${weeks} 周", "阶段目标基本执行", "维持期行为计划", "看指定窗口波动，不造综合稳态分"),
        TheoryStage("6 阶段完成", finalReview, "完成复评与条件核对", "维持/简化/补资料/调整/暂停/复诊", "不承诺疗效；下一阶段新版本"),
    )

    /**
     * Arguments go to the constructor by position, so this order must track PackageTheoryAssets'
     * parameter order. "male" fills the same slot that the chronic path fills with pathwayId, and
     * MALE_MODEL_REFS and MALE_REDLINES are shared by all three male tiers.
     */
    private fun maleAssets(
        tierId: String, version: String, goal: String, burden: String,
        hypotheses: List<TheoryHypothesis>, matrix: List<PackageTheoryRow>,
        algorithm: List<TheoryStep>, stages: List<TheoryStage>,
    ): PackageTheoryAssets = PackageTheoryAssets(
        tierId, "male", version, MALE_MODEL_REFS, matrix, "理论映射 + 指南/共识（自评筛查）",
        "服务负责人·张三（专项方案审核·示例）", "2026-10-25",
        "theory-core-v1.0-pkg-men-v1.0", "男性性功能专项（独立交易路径）",
        goal, burden, hypotheses, algorithm, stages, MALE_REDLINES,
    )

    /**
     * Maps the five method labels used in fixture data to the short keys used in matrix rows. Any
     * other label returns null, which chronicRow's listOfNotNull turns into an empty method list.
     */
    private fun methodKey(method: String): String? = when (method) {
        "养正" -> "yang"; "定志" -> "ding"; "安神" -> "an"; "开窍" -> "kai"; "解郁" -> "jie"; else -> null
    }

    /**
     * Thresholds are inclusive: 4 or fewer weeks gives one review, 5–8 gives two, and anything
     * above 8 gives three.
     */
    private fun reviewOf(weeks: Int): String = when {
        weeks <= 4 -> "第 4 周"; weeks <= 8 -> "第 4/8 周"; else -> "第 4/8/12 周"
    }

    /**
     * Same inclusive week bands as reviewOf. The result is embedded both in burdenCap text and in
     * algorithm steps 1 and 8, so one week count keeps them in step.
     */
    private fun burdenOf(weeks: Int): String = when {
        weeks <= 4 -> "15 分钟/日"; weeks <= 8 -> "20 分钟/日"; else -> "25 分钟/日"
    }

    /**
     * Caps the hypothesis prefix at 2 for up to 4 weeks and at 4 for up to 8 weeks, and never
     * above total. Worked example: weeks 8 with 5 available gives 4, and with 4 available also
     * gives 4.
     */
    private fun hypothesisCount(weeks: Int, total: Int): Int = when {
        weeks <= 4 -> minOf(2, total); weeks <= 8 -> minOf(4, total); else -> total
    }

    /**
     * Prefix match on the tier id. Returning null is what excludes a tier from the catalog map.
     */
    private fun catalogFamilyKey(id: String): String? = when {
        id.startsWith("cat-female") -> "female"
        id.startsWith("cat-senior") -> "senior"
        id.startsWith("cat-lipids") -> "lipids"
        id.startsWith("cat-rhinitis") -> "rhinitis"
        else -> null
    }

    /**
     * Maps one chronic fixture component to a matrix row. The domain comes straight from the
     * fixture's hdebDomain, while source and methods are derived here.
     */
    private fun chronicRow(c: MockFixtures.ChronicComponent): PackageTheoryRow {
        // Drug references are kept in the matrix but get no source and no methods, keeping medical
        // items outside the five-method mapping.
        val isRef = c.kind == "药品引用"
        val source = when {
            isRef -> null
            // Task packs and any kind other than "服务" go to cangshen, so only service-kind
            // components that are not task packs reach zhoushen.
            c.name.startsWith("五法生活任务包") || c.kind != "服务" -> "cangshen"
            else -> "zhoushen"
        }
        // At most one method per chronic row, taken from wuMethod. An unrecognised label leaves
        // the list empty rather than failing.
        val methods = if (isRef) emptyList() else listOfNotNull(methodKey(c.wuMethod))
        return PackageTheoryRow(c.name, source, c.hdebDomain, methods)
    }

    /**
     * Chronic packages run 4 weeks only when tier equals "基础组合", and 8 weeks otherwise; this path
     * never produces 12. Arguments are positional, and blank approver or approval fields in the
     * fixture fall back to fixed defaults through ifBlank.
     */
    private fun chronicAssets(pkg: MockFixtures.ChronicPackage): PackageTheoryAssets {
        // Exact string match: any other tier name, including a misspelled basic tier, becomes 8
        // weeks.
        val weeks = if (pkg.tier == "基础组合") 4 else 8
        // The hypothesis cap is computed against a literal 4, not the list size. A pathwayId
        // missing from CHRONIC_HYPS yields an empty list through orEmpty instead of throwing.
        return PackageTheoryAssets(
            pkg.id, pkg.pathwayId, pkg.publish.version, listOf("总神三层 v1.3", "四域资料词典 v2.0", pkg.publish.assetsVersion),
            pkg.components.map { chronicRow(it) }, "理论映射 + 路径证据最小集",
            pkg.publish.approvedBy.ifBlank { "内容负责人·李四" }, pkg.publish.approvedAt.ifBlank { "2026-10-25" },
            "theory-core-v1.0-pkg-${pkg.id}-v1.0", pkg.pathwayName, pkg.subtitle,
            "${burdenOf(weeks)}；每周新增任务 ≤ ${if (weeks <= 4) 2 else 3} 项",
            (CHRONIC_HYPS[pkg.pathwayId].orEmpty()).take(hypothesisCount(weeks, 4)),
            theoryAlgorithm(burdenOf(weeks), reviewOf(weeks)), theoryStages(weeks, reviewOf(weeks)),
            COMMON_REDLINES + listOf("设备趋势为按设备推算，不用于诊断；用药调整由医生决定", "急性症状（胸痛/意识异常/关节剧痛等）先就医"),
        )
    }

    /**
     * Classifies a catalog component by substrings of its name. In each when block the first
     * matching branch wins, so the order of the checks sets the outcome.
     */
    private fun catalogRow(c: PackageComponent): PackageTheoryRow {
        val isRef = c.kind == ComponentKind.ClinicalRef
        val n = c.name
        // A product is recognised only by a full-width bracketed suffix. A plain "用品" without
        // brackets does not count here.
        val isProduct = n.contains("（食品）") || n.contains("（保健食品）") || n.contains("（用品）") || n.contains("（器械）")
        val source = when {
            // Task packs and social items rank above staff and review checks. A name containing
            // both "任务包" and "健康管理师" is therefore zongshen.
            isRef -> null; n.contains("任务包") || n.contains("社交") -> "zongshen"
            // "报告建档" sends the source to zhoushen, but because it contains "报告" its domain below
            // is still B.
            n.contains("健康管理师") || n.contains("照护者协同") || n.contains("评审") || n.contains("报告建档") -> "zhoushen"
            else -> "cangshen"
        }
        // B checks come first, so a name such as "睡眠记录（用品）" gets domain B, not E.
        val domain = when {
            isRef -> "B"
            n.contains("HDEB") || n.contains("设备") || n.contains("记录") || n.contains("报告") || n.contains("症状") -> "B"
            // Only bracketed goods and devices reach E here. For example, "护理用品" without brackets
            // matches "用品" in the next branch and gets D before the "护理" check can give E.
            isProduct && (n.contains("（用品）") || n.contains("（器械）")) -> "E"
            isProduct || n.contains("营养") || n.contains("支持包") || n.contains("用品") -> "D"
            n.contains("环境") || n.contains("护理") -> "E"
            else -> "H"
        }
        // Method lists are fixed per branch, not read from data. Drug references get none, and
        // anything unmatched defaults to a single "ding".
        val methods = when {
            isRef -> emptyList()
            n.contains("任务包") || n.contains("社交") -> listOf("ding", "an", "jie", "yang")
            n.contains("健康管理师") || n.contains("照护者协同") -> listOf("jie", "ding")
            // Products, nutrition, support packs, goods and care items all share "yang" and
            // "ding". A name with "护理" and "评审" stops here and never reaches the review branch.
            isProduct || n.contains("营养") || n.contains("支持包") || n.contains("用品") || n.contains("护理") -> listOf("yang", "ding")
            n.contains("评审") -> listOf("ding", "kai")
            // Record, report and device items get only "kai". A name containing "评审" and "报告" is
            // caught one branch earlier with "ding" and "kai".
            n.contains("记录") || n.contains("报告") || n.contains("HDEB") || n.contains("设备") -> listOf("kai")
            else -> listOf("ding")
        }
        // The component name is kept verbatim as the row label.
        return PackageTheoryRow(n, source, domain, methods)
    }

    /**
     * Catalog tiers run 4 weeks for a "lite" suffix and 8 otherwise, never 12. The goal text is
     * the tier name followed by a fixed phrase for that length.
     */
    private fun catalogAssets(tier: PackageTier, family: CatalogFamily): PackageTheoryAssets {
        val weeks = if (tier.id.endsWith("lite")) 4 else 8
        // Positional call: the family key and version take the pathway slots, and the theory
        // version embeds the tier id. Redlines are the common list followed by the family's own
        // lines, in that order.
        return PackageTheoryAssets(
            tier.id, family.key, family.version, listOf("总神三层 v1.3", "四域资料词典 v2.0", "映射规则 v1.0"),
            tier.components.map { catalogRow(it) }, "理论映射 + 指南/共识", "内容负责人·李四", "2026-10-25",
            "theory-core-v1.0-pkg-${tier.id}-v1.0", family.label, "${tier.name}：${if (weeks <= 4) "4 周建立记录与行为闭环" else "8 周强化执行、支持与复盘"}",
            "${burdenOf(weeks)}；每周新增任务 ≤ ${if (weeks <= 4) 2 else 3} 项",
            family.hypotheses.take(hypothesisCount(weeks, family.hypotheses.size)),
            theoryAlgorithm(burdenOf(weeks), reviewOf(weeks)), theoryStages(weeks, reviewOf(weeks)),
            COMMON_REDLINES + family.redlines,
        )
    }
}
