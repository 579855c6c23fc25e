/*
 * Holds a fixed in-memory catalog that links each product or service id to a fit verdict, the
 * reasons for it, a theory mapping, one fit note per condition pathway and no-purchase
 * alternatives, plus a smaller table of per-condition notes for package tiers. Both tables are
 * built once, when the object is first accessed, and nothing here changes them afterward. Callers
 * read product data through the public profiles list or theoryOf, and package data only through
 * theoryOfPackage. Each lookup scans its list in order and returns the first entry whose id
 * matches, or null, so no call order or setup step is needed.
 */
package com.vellenex.app.data.mock

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod

/**
 * As a Kotlin object this is a single shared instance whose properties are initialised on first
 * access, so every caller sees the same two lists. Entries follow a few conventions that consumers
 * must handle. Some named arguments are left out in some entries (existingAlternative,
 * safetyFlags, contraindications and the review fields), so those parameters fall back to their
 * declared defaults. dailyBurdenMin is null only for the three drug-/service entries and is
 * distinct from 0, which p-03 and p-06 use. layer is null for p-06 and the three drug- entries.
 * methods and evidenceRefs are empty only for those three drug- entries.
 */
object MockProductTheory {

    // 理论映射所用的命名版本
    private const val MV = "总神三层 v1.3 · 四域资料词典 v2.0"

    /**
     * Sixteen profiles: p-01 to p-13, then drug-01, drug-03 and drug-06. Each has exactly one
     * ConditionFitNote for each of cond-501 to cond-504, but not always in that order (p-12 and
     * p-13 list cond-502 first), so look notes up by id, not by index. The top-level fit is
     * written by hand and not computed from the notes. For example, p-01 is Eligible while its
     * cond-502 note is NeedsReview, and p-04 is NeedsReview while its cond-503 note is Blocked, so
     * editing one does not update the other. Every mapping carries the shared MV string, and
     * productId values must stay unique for theoryOf to reach each entry.
     */
    val profiles: List<ProductTheoryProfile> = listOf(
        ProductTheoryProfile(
            productId = "p-01", legalClass = "食品",
            fit = FitVerdict.Eligible,
            fitReasons = listOf(
                "B 域补资料完成：无相关过敏史（2026-10-09 用户确认）",
                "食品类不涉疗效宣称，按普通单品六步通过",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.D,
                gapKind = GapKind.ProductGap,
                methods = listOf(WuMethod.Yang, WuMethod.An),
                evidenceRefs = listOf("ev-d1", "ev-d2"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.Eligible,
                    "睡眠路径支持组件：养正法·饮食域晚间支持；不替代安神任务"),
                ConditionFitNote("cond-502", FitVerdict.NeedsReview,
                    "糖代谢路径：含糖量需健康管理师复核，与路径饮食记录合并采集，不单独打卡"),
                ConditionFitNote("cond-503", FitVerdict.NeedsReview,
                    "尿酸管理路径：成分与嘌呤摄入限制需药师复核后给出结论"),
                ConditionFitNote("cond-504", FitVerdict.Unknown,
                    "血压管理路径：缺少该单品与血压目标关系的已批准映射（当前映射仅覆盖睡眠/节律）"),
            ),
            noPurchaseAlternative = "可用家常食养替代（小米粥、温牛奶等）；不购买不影响任务执行",
            existingAlternative = "家中已有同类食养食材则无需购买",
            professionalApplicability = "普通食品，无专业要求；不与任何药物同服的建议以医师/药师指示为准",
            budgetNote = "按周订阅约 ¥22/周；可随时取消，不自动续费",
            dailyBurdenMin = 2,
        ),
        ProductTheoryProfile(
            productId = "p-02", legalClass = "用品",
            fit = FitVerdict.Eligible,
            fitReasons = listOf(
                "E 域待补项改善（ev-e1 卧室光线偏亮）",
                "与轴神假设 B 一致；已有同类用品则标记不购买",
            ),
            theory = TheoryMapping(
                layer = Layer.Zhoushen, domain = Domain.E,
                gapKind = GapKind.EnvironmentGap,
                methods = listOf(WuMethod.An),
                evidenceRefs = listOf("ev-e1"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                taskTemplateRefs = listOf("tt-201"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.Eligible,
                    "睡眠路径环境域支持组件；与 tt-201 睡前节律任务协同"),
                ConditionFitNote("cond-502", FitVerdict.Unknown,
                    "糖代谢路径：环境光与糖代谢目标无已批准映射，不展示适配结论"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "尿酸路径：无相关映射"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "血压路径：无相关映射"),
            ),
            noPurchaseAlternative = "可先执行「睡前调暗灯光」零成本动作（今日任务 t-002）观察 1 周再决定",
            existingAlternative = "已有遮光帘/眼罩则无需购买（建档问卷已记录）",
            professionalApplicability = "普通家居用品，非医疗器械，无专业要求",
            budgetNote = "一次性支出；若执行免购买替代方案则为 ¥0",
            dailyBurdenMin = 5,
        ),
        ProductTheoryProfile(
            productId = "p-03", legalClass = "用品",
            fit = FitVerdict.NeedsReview,
            fitReasons = listOf(
                "自报对声音敏感（ev-h1 附属说明），白噪音是否适配需健康管理师复核实测",
                "非医疗器械，不作治疗宣称",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.E,
                gapKind = GapKind.EnvironmentGap,
                methods = listOf(WuMethod.An),
                evidenceRefs = listOf("ev-h1"),
                mappingRuleId = "map-102", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.NeedsReview,
                    "待健康管理师结合实测反馈确认；确认前不进入推荐位"),
                ConditionFitNote("cond-502", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "无相关映射"),
            ),
            noPurchaseAlternative = "零成本替代：白噪音 App/风扇环境音；可先试用再决定",
            professionalApplicability = "普通电子产品；如合并耳鸣等不适主诉须先经专业评估",
            budgetNote = "一次性支出；示例",
            dailyBurdenMin = 0,
        ),
        ProductTheoryProfile(
            productId = "p-04", legalClass = "食品",
            fit = FitVerdict.NeedsReview,
            fitReasons = listOf(
                "成分与安全筛查未完成（过敏原信息待供应链同步）",
                "六步第 3 步（安全筛查）挂起，不出 eligible 结论",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.D,
                gapKind = GapKind.ProductGap,
                methods = listOf(WuMethod.Yang),
                evidenceRefs = listOf("ev-d1"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.NeedsReview,
                    "安全筛查完成后重跑六步；期间不展示购买入口推荐"),
                ConditionFitNote("cond-502", FitVerdict.NeedsReview,
                    "糖代谢路径：蛋白来源与血脂目标关系待营养复核"),
                ConditionFitNote("cond-503", FitVerdict.Blocked,
                    "尿酸路径：禽蛋嘌呤等级与路径限制冲突，先阻断，给出无购买替代"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "无相关映射"),
            ),
            noPurchaseAlternative = "普通优质蛋白食材可替代；不购买不影响路径任务",
            existingAlternative = "家常食材可替代",
            professionalApplicability = "普通食品；慢病合并用药者的相互作用提示以药师为准",
            budgetNote = "金额以最终方案确认为准",
            dailyBurdenMin = 1,
        ),
        ProductTheoryProfile(
            productId = "p-05", legalClass = "用品",
            fit = FitVerdict.NeedsReview,
            fitReasons = listOf(
                "晨间光照对昼夜节律的应用（需个体评估）",
                "光敏性疾病慎用——禁忌筛查未完成前不出 eligible",
            ),
            theory = TheoryMapping(
                layer = Layer.Zhoushen, domain = Domain.E,
                gapKind = GapKind.EnvironmentGap,
                methods = listOf(WuMethod.Ding),
                evidenceRefs = listOf("ev-e2"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.NeedsReview,
                    "作息规律已具备（ev-e2 固定白班），是否需购置待复核"),
                ConditionFitNote("cond-502", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "无相关映射"),
            ),
            noPurchaseAlternative = "零成本替代：晨起拉开窗帘接触自然光 15–30 分钟（今日任务可替代）",
            safetyFlags = listOf("光敏性疾病慎用"),
            professionalApplicability = "普通电器；光敏性疾病（癫痫光敏/眼底疾病等）须先经专业评估",
            budgetNote = "一次性支出 ¥599；金额以最终方案确认为准",
            dailyBurdenMin = 5,
            contraindications = listOf("光敏性疾病（如光敏性皮炎、部分眼底疾病）未评估前不使用"),
        ),
        ProductTheoryProfile(
            productId = "p-06", legalClass = "用品",
            fit = FitVerdict.Eligible,
            fitReasons = listOf(
                "夜间血氧最低 92%（ev-b2 厂商推算）",
                "合规指夹设备补齐 B 域资料待补项（§08 最小集）",
            ),
            theory = TheoryMapping(
                layer = null,
                domain = Domain.B, gapKind = GapKind.EvidenceGap,
                methods = listOf(WuMethod.Kai), evidenceRefs = listOf("ev-b2"),
                mappingRuleId = "map-104", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.Eligible,
                    "B 域资料补齐组件；与夜间观察窗口协同"),
                ConditionFitNote("cond-502", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-504", FitVerdict.NeedsReview,
                    "血压路径：血氧为背景观察，不替代血压测量"),
            ),
            noPurchaseAlternative = "可先以戒指血氧趋势观察；连续偏低再补指夹实测（evidence B→A 升级路径）",
            professionalApplicability = "合规器械；读数异常须由医疗机构确认",
            budgetNote = "一次性支出 ¥299；金额以最终方案确认为准",
            dailyBurdenMin = 0,
        ),
        ProductTheoryProfile(
            productId = "p-07", legalClass = "保健食品",
            fit = FitVerdict.NeedsReview,
            fitReasons = listOf(
                "放松支持候选（压力来源已记录 ev-h3）",
                "安全筛查（过敏/合并用药）未完成前不出 eligible",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.D,
                gapKind = GapKind.ProductGap,
                methods = listOf(WuMethod.An),
                evidenceRefs = listOf("ev-h3"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.NeedsReview,
                    "安全筛查通过后 eligible；与安神任务协同"),
                ConditionFitNote("cond-502", FitVerdict.NeedsReview,
                    "成分与摄入限制待复核"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-504", FitVerdict.NeedsReview,
                    "与降压药相互作用以药师为准"),
            ),
            noPurchaseAlternative = "零成本替代：呼吸放松训练（任务库已有）/白噪音环境音",
            professionalApplicability = "营养支持候选，非药物；孕妇慎用，不承诺助眠疗效",
            budgetNote = "¥128；金额以最终方案确认为准",
            dailyBurdenMin = 1,
            safetyFlags = listOf("孕妇慎用"),
            contraindications = listOf("孕期/哺乳期、正在使用镇静催眠药或抗凝药者，未咨询医生前不使用"),
        ),
        ProductTheoryProfile(
            productId = "p-08", legalClass = "保健食品",
            fit = FitVerdict.NeedsReview,
            fitReasons = listOf(
                "节律支持候选（固定白班、室内工作，日晒不足可能）",
                "建议先以检查/专业评估确认再补充",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.D,
                gapKind = GapKind.ProductGap,
                methods = listOf(WuMethod.Ding),
                evidenceRefs = listOf("ev-e2"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.NeedsReview,
                    "评估确认后 eligible"),
                ConditionFitNote("cond-502", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "无相关映射"),
            ),
            noPurchaseAlternative = "零成本替代：增加户外日晒与作息锚点（定志任务可替代）",
            professionalApplicability = "营养支持候选，非药物；过量风险以专业评估为准",
            budgetNote = "¥69；金额以最终方案确认为准",
            dailyBurdenMin = 1,
        ),
        ProductTheoryProfile(
            productId = "p-09", legalClass = "保健食品",
            fit = FitVerdict.NeedsReview,
            fitReasons = listOf(
                "矿物质待补项候选支持",
                "限制更强：须先专业评估（同 sku-nut-mag 说明）",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.D,
                gapKind = GapKind.ProductGap,
                methods = listOf(WuMethod.Yang),
                evidenceRefs = listOf("ev-d1"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.NeedsReview,
                    "专业评估通过前不出 eligible"),
                ConditionFitNote("cond-502", FitVerdict.NeedsReview, "成分复核"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-504", FitVerdict.NeedsReview,
                    "与降压药相互作用以药师为准"),
            ),
            noPurchaseAlternative = "含镁家常饮食（坚果/深绿菜）可部分替代",
            professionalApplicability = "须先专业评估；肾功能不全者慎用，合并用药相互作用以药师为准",
            budgetNote = "¥158；金额以最终方案确认为准",
            dailyBurdenMin = 1,
            safetyFlags = listOf("须先专业评估", "肾功能不全者慎用"),
            contraindications = listOf("肾功能不全、高钙血症或正在使用相关处方药者，未评估前不使用"),
        ),
        ProductTheoryProfile(
            productId = "p-10", legalClass = "食品",
            fit = FitVerdict.Eligible,
            fitReasons = listOf(
                "药食同源目录内食材（百合/莲子/小米）",
                "家常饮食替代成立的养正支持",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.D,
                gapKind = GapKind.ProductGap,
                methods = listOf(WuMethod.Yang),
                evidenceRefs = listOf("ev-d1"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.Eligible,
                    "养正主法饮食域支持；与晚间摄入调整任务协同"),
                ConditionFitNote("cond-502", FitVerdict.NeedsReview,
                    "碳水构成待营养复核"),
                ConditionFitNote("cond-503", FitVerdict.NeedsReview,
                    "嘌呤等级低，复核后可入选"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "无相关映射"),
            ),
            noPurchaseAlternative = "家常采购同款食材即可，料包为便利性选项",
            existingAlternative = "家常食材可替代",
            professionalApplicability = "普通食品；糖尿病者需评估碳水（ev-d1 浓茶/夜宵场景）",
            budgetNote = "¥69；金额以最终方案确认为准",
            dailyBurdenMin = 1,
        ),
        ProductTheoryProfile(
            productId = "p-11", legalClass = "用品",
            fit = FitVerdict.Eligible,
            fitReasons = listOf(
                "呼吸引导 + 解压工具：解郁法的行为支持组件",
                "非医疗器械，无专业要求",
            ),
            theory = TheoryMapping(
                layer = Layer.Zongshen, domain = Domain.H,
                gapKind = GapKind.BehaviorGap,
                methods = listOf(WuMethod.Jie),
                evidenceRefs = listOf("ev-h3"),
                mappingRuleId = "map-101", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.Eligible,
                    "压力来源（ev-h3）对应的解郁支持；与压力源梳理服务协同"),
                ConditionFitNote("cond-502", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "无相关映射"),
                ConditionFitNote("cond-504", FitVerdict.NeedsReview,
                    "血压路径：压力管理为辅助背景"),
            ),
            noPurchaseAlternative = "零成本替代：任务库呼吸放松训练（免费）",
            professionalApplicability = "普通用品；急性情绪危机转专业队列",
            budgetNote = "¥49；金额以最终方案确认为准",
            dailyBurdenMin = 10,
        ),
        ProductTheoryProfile(
            productId = "p-12", legalClass = "食品",
            fit = FitVerdict.NeedsReview,
            fitReasons = listOf(
                "普通食品（RS3 耐高温抗性淀粉大米），不是药品、保健食品或医疗器械",
                "RS3 含量与批次检测须以商品档案为准；无检测数据时显示「待补充」，不编造",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.D,
                gapKind = GapKind.ProductGap,
                methods = listOf(WuMethod.Yang, WuMethod.Ding),
                evidenceRefs = listOf("ev-d1", "ev-b4"),
                mappingRuleId = "map-201", pathwayRefs = listOf("cond-502"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-502", FitVerdict.NeedsReview,
                    "糖代谢路径：主食替换候选；须核对检测批次与份量"),
                ConditionFitNote("cond-501", FitVerdict.Unknown,
                    "睡眠路径：无相关映射"),
                ConditionFitNote("cond-503", FitVerdict.NeedsReview,
                    "尿酸路径：全谷物需结合肾功能与总能量评估"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "血压路径：无相关映射"),
            ),
            noPurchaseAlternative = "杂豆、全谷物、普通米面按 1/3–1/2 比例替换；不购买不影响任务执行",
            existingAlternative = "家中已有杂粮/全谷物可替代",
            professionalApplicability = "普通食品；胃肠道疾病急性期、吞咽困难、肠梗阻、严重肾功能不全者慎用或专业评估",
            budgetNote = "按实际售价；不构成疗效承诺",
            dailyBurdenMin = 2,
            safetyFlags = listOf("普通食品，不替代药品", "不宣称降糖/治愈/替代药物"),
            contraindications = listOf("吞咽困难、肠梗阻、胃肠道急性期", "严重肾功能不全未评估"),
            reviewedBy = "营养负责人·李华",
            reviewedAt = "2026-10-18",
            version = "1.0",
        ),
        ProductTheoryProfile(
            productId = "p-13", legalClass = "食品",
            fit = FitVerdict.NeedsReview,
            fitReasons = listOf(
                "普通食品（RS3 耐高温抗性淀粉小麦粉/面），不是药品或保健食品",
                "小麦过敏/乳糜泻禁用；RS3 含量与批次检测以商品档案为准",
            ),
            theory = TheoryMapping(
                layer = Layer.Cangshen, domain = Domain.D,
                gapKind = GapKind.ProductGap,
                methods = listOf(WuMethod.Yang, WuMethod.Ding),
                evidenceRefs = listOf("ev-d1", "ev-b4"),
                mappingRuleId = "map-201", pathwayRefs = listOf("cond-502"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-502", FitVerdict.NeedsReview,
                    "糖代谢路径：主食替换候选；须核对检测批次与份量"),
                ConditionFitNote("cond-501", FitVerdict.Unknown,
                    "睡眠路径：无相关映射"),
                ConditionFitNote("cond-503", FitVerdict.NeedsReview,
                    "尿酸路径：全谷物需结合肾功能与总能量评估"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "血压路径：无相关映射"),
            ),
            noPurchaseAlternative = "大米、杂豆、全谷物按比例替换；小麦过敏者禁用本单品",
            existingAlternative = "已有杂粮/全谷物可替代",
            professionalApplicability = "普通食品；小麦过敏/乳糜泻禁用；胃肠道急性期、吞咽困难、肠梗阻者慎用",
            budgetNote = "按实际售价；不构成疗效承诺",
            dailyBurdenMin = 2,
            safetyFlags = listOf("普通食品，不替代药品", "小麦过敏/乳糜泻禁用"),
            contraindications = listOf("小麦过敏、乳糜泻"),
            reviewedBy = "营养负责人·李华",
            reviewedAt = "2026-10-18",
            version = "1.0",
        ),
        ProductTheoryProfile(
            productId = "drug-01", legalClass = "OTC",
            fit = FitVerdict.Unknown,
            fitReasons = listOf(
                "OTC 零售按药品专用流程；平台不做病种标签推荐",
                "与当前路径的关系：睡眠路径支持组件清单列示（路径详情），但购买决策权在用户与药师",
            ),
            theory = TheoryMapping(
                layer = null,
                domain = Domain.B, gapKind = GapKind.ServiceGap,
                methods = emptyList(), evidenceRefs = emptyList(),
                mappingRuleId = "map-104", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.Unknown,
                    "路径支持组件列示；不输出「适合你的病」类推荐（M07 红线）"),
                ConditionFitNote("cond-502", FitVerdict.Unknown,
                    "合并糖代谢用药者须先经药师相互作用核查"),
                ConditionFitNote("cond-503", FitVerdict.Unknown,
                    "合并尿酸管理用药者同上"),
                ConditionFitNote("cond-504", FitVerdict.Blocked,
                    "合并降压用药者：镇静类中成药与降压药的相互作用为阻断情形，须医师/药师决定"),
            ),
            noPurchaseAlternative = "非药品路径支持（五法任务与环境改善）可独立进行",
            professionalApplicability = "OTC 甲类；用药咨询入口在药品专区；症状持续或不适须就医",
            budgetNote = "按零售价；医保属性以实际政策为准",
            dailyBurdenMin = null,
            safetyFlags = listOf("不与处方药物自行叠加；重复用药由审方与防复用机制拦截"),
        ),
        ProductTheoryProfile(
            productId = "drug-03", legalClass = "Rx",
            fit = FitVerdict.Unknown,
            fitReasons = listOf(
                "Rx：须有效处方 + 药师审方通过后形成服务项目",
                "平台不根据病种标签主动推荐处方药",
            ),
            theory = TheoryMapping(
                layer = null,
                domain = Domain.B, gapKind = GapKind.ServiceGap,
                methods = emptyList(), evidenceRefs = emptyList(),
                mappingRuleId = "map-104", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.Unknown,
                    "医疗分支独立进入；处方生效后按 ClinicalTaskReference 进每日界面"),
                ConditionFitNote("cond-502", FitVerdict.Unknown,
                    "多病种时一张处方被各路径引用，但调配/复用状态全链共享"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "同上"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "同上"),
            ),
            noPurchaseAlternative = "无购买替代=非医疗路径继续可用（任务/环境/随访）",
            professionalApplicability = "处方药：仅按医师处方与审方结果服务",
            budgetNote = "金额以实际处方为准",
            dailyBurdenMin = null,
            safetyFlags = listOf("续方不使用自动续购；防复用四量（可用/锁定/已调配/外部状态）全程可查"),
        ),
        ProductTheoryProfile(
            productId = "drug-06", legalClass = "代煎",
            fit = FitVerdict.Unknown,
            fitReasons = listOf(
                "代煎是专业服务（受托机构 + 工艺版本 + 复核放行），不是普通物流附加项",
                "仅依处方、批准工艺与质量协议执行",
            ),
            theory = TheoryMapping(
                layer = null,
                domain = Domain.B, gapKind = GapKind.ServiceGap,
                methods = emptyList(), evidenceRefs = emptyList(),
                mappingRuleId = "map-104", pathwayRefs = listOf("cond-501"),
                modelVersion = MV,
            ),
            conditionFits = listOf(
                ConditionFitNote("cond-501", FitVerdict.Unknown,
                    "DecoctionJob 一一对应，用户侧节点可追溯"),
                ConditionFitNote("cond-502", FitVerdict.Unknown, "同上"),
                ConditionFitNote("cond-503", FitVerdict.Unknown, "同上"),
                ConditionFitNote("cond-504", FitVerdict.Unknown, "同上"),
            ),
            noPurchaseAlternative = "自煎（医师确认适合自煎时）；不选择代煎不影响处方有效性",
            professionalApplicability = "受托代煎机构资质以实际接入为准；工艺版本与复核留痕可追溯",
            budgetNote = "按剂计费",
            dailyBurdenMin = null,
        ),
    )

    /**
     * Private, so tier notes are reachable only through theoryOfPackage. There are three tiers
     * (pkg-sleep-lite, pkg-sleep-core, pkg-sleep-full), and each holds exactly four notes, one
     * each for cond-501 to cond-504, in that order. Nothing links a tier id to the product
     * profiles above. A note's text may mention a component or job, but those are plain strings,
     * not references checked against any other entry. Adding a tier means adding one more
     * PackageTheory with a unique tierId, otherwise the lookup returns only the first match.
     */
    private val packageTheories: List<PackageTheory> = listOf(
        PackageTheory(
            tierId = "pkg-sleep-lite",
            conditionVariantNotes = listOf(
                PackageVariantNote("cond-501", "基线模板：14 天建立期 → 复评 → 巩固期"),
                PackageVariantNote("cond-502", "变体：饮食记录与糖代谢路径合并采集；营养组件待含糖量复核"),
                PackageVariantNote("cond-503", "变体：成分冲突候选自动阻断并给出无购买替代"),
                PackageVariantNote("cond-504", "变体：执行信号超出生活行动范围时优先转专业队列，不自行调整"),
            ),
        ),
        PackageTheory(
            tierId = "pkg-sleep-core",
            conditionVariantNotes = listOf(
                PackageVariantNote("cond-501", "基线模板：8 周稳态重建，每周复盘"),
                PackageVariantNote("cond-502", "变体：与糖代谢路径共用一张今日任务表；一次设备同步形成多个合法观察"),
                PackageVariantNote("cond-503", "变体：尿酸路径限制先阻断 c-p2，其余组件不受影响（§10 只停必要组件）"),
                PackageVariantNote("cond-504", "变体：血压路径的医疗指示优先级最高，五法不创建或更改药物"),
            ),
        ),
        PackageTheory(
            tierId = "pkg-sleep-full",
            conditionVariantNotes = listOf(
                PackageVariantNote("cond-501", "基线模板：覆盖「非医疗服务 → 中医复诊 → 调配/代煎」全过程"),
                PackageVariantNote("cond-502", "变体：多病种路径各自引用同一次复诊记录，处方状态全链共享"),
                PackageVariantNote("cond-503", "变体：代煎为 DecoctionJob 一一对应，质量事件暂停关联放行"),
                PackageVariantNote("cond-504", "变体：医师随诊节点与排班替岗联动（§17）"),
            ),
        ),
    )

    /**
     * Scans profiles from the start with an exact, case-sensitive string comparison and stops at
     * the first hit, so the cost grows with list length. With duplicate ids, a later entry can
     * never be returned. For example, theoryOf("p-05") returns the fifth profile, the one with the
     * single Ding method and the light-sensitivity flag. theoryOf("P-05") or theoryOf("") finds
     * nothing and returns null, so every caller must handle the null case instead of assuming a
     * profile exists.
     */
    fun theoryOf(productId: String): ProductTheoryProfile? = profiles.firstOrNull { it.productId == productId }

    /**
     * Works the same way as theoryOf but over the private packageTheories list, matching tierId
     * exactly. For example, theoryOfPackage("pkg-sleep-core") returns the second tier with its
     * four variant notes. A product id such as "p-01" returns null, because product and package
     * ids live in separate lists and neither lookup falls back to the other.
     */
    fun theoryOfPackage(tierId: String): PackageTheory? = packageTheories.firstOrNull { it.tierId == tierId }
}
