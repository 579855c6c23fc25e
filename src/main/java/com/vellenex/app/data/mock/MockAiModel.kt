/*
 * Holds static mock data for the AI model screens as one Kotlin object, so every list below is
 * built once on first access and shared by all readers. Three constant strings explain how results
 * are to be read. The lists model a judgement review queue, a seven-dimension evaluation for one
 * case, reverse-plan metrics and stages, and confirmation records. They link to each other only
 * through plain string ids: caseId values such as case-1001 recur across runs, the evaluation and
 * records, and a JudgementItem's promotedTo holds an AssessmentRecord id such as ar-03. Nothing
 * here checks those links, so renaming an id in one list means updating every matching string by
 * hand.
 */
package com.vellenex.app.data.mock

/**
 * AI 模型相关的静态 mock 数据。
 */
object MockAiModel {

    // ---------- 展示用说明文本 ----------

    const val evaluationDiscipline = "四维评价不合成未经验证的健康总分；资料齐全度是完整度，不是健康评分；数据不足不判定有效或无效；健康结果与商业收入分别分析，不用成交率评价专业决定。"

    /**
     * The four numbered kinds in this text line up with the four AssessmentKind values used in
     * assessmentRecords: FocusGoal, SelfReportedDx, ScreeningHint and ProfessionalDx. Only ar-04,
     * a ProfessionalDx record, has signedBy, signedAt and signedOrg filled in. The other
     * ProfessionalDx record, ar-05, leaves all three null, which is how an unsigned draft is
     * shown. Records of the first three kinds keep those fields null in every entry here. Because
     * this is a const val, the string is inlined as a compile-time constant wherever it is used,
     * so editing it changes every display that reads it.
     */
    const val judgementFourKindsNote = "四种结果分开保存：①关注目标（用户自选）②自报既往诊断（未确认）③筛查·观察提示（设备推算，非确诊）④专业确认诊断（机构医师签署）。模型报告是待确认输出，AI 不确诊、不自行停药或改处方。"

    /**
     * These three conditions are display text only. Nothing in this object tests them against
     * reverseMetrics. Each metric's verdict (OnTrack or NeedsAttention) and its consecutive-day
     * count are fixed values written into the data, not values computed from the criteria. For
     * example, blood glucose shows "11/14 天" with OnTrack, while uric acid at 455 against a target
     * of < 420 shows Stable with NeedsAttention. The 90-day window is given only as a sample
     * length; the real length comes from each approved path. Changing the wording here does not
     * change any verdict.
     */
    const val reverseCriteria = "逆转认定标准来自批准路径，非通用医学结论；需满足：①目标指标连续达标 ≥ 批准路径规定的窗口（如 90 天）；②方法版本一致（设备/算法/用药未变更，变更即方法断点）；③无混杂因素（药物调整、季节、工时变化需列出）。平台不宣称「治愈」或「逆转确诊」；达标仅表示相应观察指标进入目标区间，最终由专业主体判断。"

    // ---------- 后台识别 / 判断审核队列 ----------

    val aiJudgementRuns = listOf(
        AiJudgementRun(
            id = "ajr-1001",
            subjectId = "sub-001",
            caseId = "case-1001",
            algorithmId = "algo-thermo-61",
            algorithmName = "层篇映射引擎（LayerMap）",
            modelVersion = "总神三层 v1.3",
            mappingRuleVersion = "map-101 r3.2",
            channel = JudgementChannel.Production,
            runAt = "2026-10-13 07:44",
            status = RunStatus.Reviewed,
            reviewedBy = "医师·何岚",
            reviewedAt = "2026-10-13",
            needProfessional = 2,
            inputs = listOf(
                JudgementInput("ev-d2 指环睡眠分期 14 晚", InputKind.Device, "厂商算法 v3，厂商推算"),
                JudgementInput("ev-d4 起床时间设备观察", InputKind.Device, "实测"),
                JudgementInput("ev-a3 晚间摄入自报 14 天", InputKind.SelfReport, "用户自报"),
                JudgementInput("ev-a1 入睡潜伏期自评", InputKind.SelfReport, "用户自报"),
            ),
            items = listOf(
                JudgementItem(
                    id = "aji-1001-1",
                    layer = JudgementLayer.Zang,
                    text = "夜间入睡潜伏期延长（近 14 晚中 9 晚 > 30 分钟），与晚间咖啡因摄入时间相关",
                    confidence = JudgementConfidence.Reviewed,
                    evidenceRefs = listOf("ev-a3", "ev-d2"),
                    counterRefs = listOf("ev-c1 周末无咖啡因仍延迟 2 晚"),
                    needProfessional = true,
                    promotedTo = "ar-03",
                ),
                JudgementItem(
                    id = "aji-1001-2",
                    layer = JudgementLayer.Zhou,
                    text = "晨起节律锚定点不稳定与白天疲乏自评相关（起床波动 > 60 分钟）",
                    confidence = JudgementConfidence.Proposed,
                    evidenceRefs = listOf("base-1001-p1", "ev-d4"),
                    counterRefs = emptyList(),
                    needProfessional = false,
                    promotedTo = null,
                ),
                JudgementItem(
                    id = "aji-1001-3",
                    layer = JudgementLayer.Zang,
                    text = "夜间觉醒次数偏多趋势（设备观察提示）",
                    confidence = JudgementConfidence.Proposed,
                    evidenceRefs = listOf("ev-d2"),
                    counterRefs = listOf("ev-c2 遮光调整后无显著变化"),
                    needProfessional = true,
                    promotedTo = null,
                ),
            ),
        ),
        AiJudgementRun(
            id = "ajr-1002",
            subjectId = "sub-001",
            caseId = "case-1002",
            algorithmId = "algo-thermo-61",
            algorithmName = "层篇映射引擎（LayerMap）",
            modelVersion = "总神三层 v1.3",
            mappingRuleVersion = "map-101 r3.2",
            channel = JudgementChannel.Production,
            runAt = "2026-10-13 07:50",
            status = RunStatus.PendingReview,
            reviewedBy = null,
            reviewedAt = null,
            needProfessional = 1,
            inputs = listOf(
                JudgementInput("ev-a5 饮食节律记录 41 条", InputKind.SelfReport, "用户自报"),
                JudgementInput("ev-a6 餐后血糖自报", InputKind.SelfReport, "单位已校验"),
                JudgementInput("ev-d7 手链血糖趋势 7 天", InputKind.Device, "厂商推算，需校准"),
            ),
            items = listOf(
                JudgementItem(
                    id = "aji-1002-1",
                    layer = JudgementLayer.Zang,
                    text = "餐后 2h 血糖波动幅度与应酬晚餐（高碳水 + 饮酒）频次相关",
                    confidence = JudgementConfidence.Proposed,
                    evidenceRefs = listOf("ev-a5", "ev-a6"),
                    counterRefs = emptyList(),
                    needProfessional = true,
                    promotedTo = null,
                ),
            ),
        ),
        AiJudgementRun(
            id = "ajr-c1",
            subjectId = "sub-001",
            caseId = "case-1003",
            algorithmId = "algo-thermo-61",
            algorithmName = "层篇映射引擎（LayerMap）",
            modelVersion = "总神三层 v1.4-候选",
            mappingRuleVersion = "map-101 r3.3-测试",
            channel = JudgementChannel.Candidate,
            runAt = "2026-10-12 22:10",
            status = RunStatus.Draft,
            reviewedBy = null,
            reviewedAt = null,
            needProfessional = 0,
            inputs = listOf(
                JudgementInput("测试数据集 ds-2026Q4", InputKind.Exam, "测试环境，与生产隔离"),
            ),
            items = listOf(
                JudgementItem(
                    id = "aji-c1-1",
                    layer = JudgementLayer.Zong,
                    text = "（候选规则新输出，仅测试环境展示）",
                    confidence = JudgementConfidence.Proposed,
                    evidenceRefs = listOf("ds-2026Q4"),
                    counterRefs = emptyList(),
                    needProfessional = false,
                    promotedTo = null,
                ),
            ),
        ),
    )

    // ---------- 评估详情（静态，7 个维度） ----------
    val hardwareEvaluation = HardwareEvaluation(
        caseId = "case-1001",
        subject = "林晚 · 本人",
        window = "近期观察窗口 10-07 ~ 10-13（7 晚）",
        dimensions = listOf(
            EvalDimension(
                EvalDimensionKey.Goal, "总体目标", "用户功能/体验、目标和负担；目标进展不直接证明治愈",
                "睡眠稳态重建目标：晨起疲乏自评由 6.5 分降至 4.8 分（1–10 分，越低越好）", EvalStatus.Good, "中",
                listOf(EvalRow("目标", "重建稳定睡眠节律，白天恢复精力"), EvalRow("功能体验", "晨起疲乏自评 ↓（近 7 日）"), EvalRow("负担", "每日任务负担 ≤10 分钟 · 可承受")),
            ),
            EvalDimension(
                EvalDimensionKey.Link, "关联变化", "生活事件、执行、设备/检查同窗变化及反证；注明混杂",
                "3 条关联假设：1 条 reviewed（含反证）、1 条 proposed、1 条 stale", EvalStatus.Limited, "中",
                listOf(EvalRow("支持证据", "ev-a3 / ev-d2（同窗）"), EvalRow("反证", "ev-c1（周末无咖啡因仍延迟）"), EvalRow("混杂", "10-09 加班就寝后移约 90 分钟；10-06 起感冒三日")),
            ),
            EvalDimension(
                EvalDimensionKey.Local, "局部结果", "症状、测量/厂商推算、专业检查分开；单位、窗口、记录和来源明确",
                "设备实测：夜间心率均值 71 bpm、血氧均值 96.4%；厂商推算：深睡 87 分钟（算法 v3）", EvalStatus.Good, "高",
                listOf(EvalRow("实测", "夜间心率、血氧（设备实测）"), EvalRow("厂商推算", "深睡/REM 分期、HRV（厂商推算，算法 v3）"), EvalRow("专业检查", "暂无（未做院内睡眠监测）")),
            ),
            EvalDimension(
                EvalDimensionKey.Exec, "执行质量", "有效必做完成数 / 有效应做数；取消/暂停按有效日期调整分母",
                "有效必做 18/22 完成（82%）；2 项 blocked_by_delivery、2 项未完成", EvalStatus.Good, "高",
                listOf(EvalRow("有效必做", "18 / 22"), EvalRow("未完成分流", "not_done 2 · blocked_by_delivery 2"), EvalRow("说明", "不含可选任务；设备趋势不证明已执行")),
            ),
            EvalDimension(
                EvalDimensionKey.Coverage, "数据覆盖", "合格观察窗口 / 计划观察窗口；不足不能报告正常",
                "合格窗口 6/7 晚（86%）；1 晚因故未佩戴", EvalStatus.Good, "高",
                listOf(EvalRow("合格窗口", "6 / 7 晚"), EvalRow("缺失", "10-08 未佩戴（自报）"), EvalRow("纪律", "低覆盖只展示适用观察范围，不显示虚假实时正常")),
            ),
            EvalDimension(
                EvalDimensionKey.Stability, "稳定性", "指定窗口内指标波动及持续性；阈值来自批准路径，不造综合稳态分",
                "深睡分钟波动 ±14 分钟；晨起时间标准差 42 分钟（阈值 30 分钟，未达标）", EvalStatus.Limited, "中",
                listOf(EvalRow("指标波动", "深睡 ±14 min"), EvalRow("持续性", "晨起标准差 42 min（批准阈值 30 min）"), EvalRow("说明", "阈值来自批准路径；不合成稳态总分")),
            ),
            EvalDimension(
                EvalDimensionKey.Safety, "安全和服务", "不适、工单、转诊、人员响应；问题不被平均分抵消",
                "无不适上报；0 工单；人员响应均在 SLA 内", EvalStatus.Good, "高",
                listOf(EvalRow("不适/工单", "0 / 0"), EvalRow("转诊", "无"), EvalRow("响应", "健康管理师在服务时限内响应")),
            ),
        ),
    )

    // ---------- 逆转计划轨道状态 ----------

    val reverseMetrics = listOf(
        ReverseMetric(ReverseMetricKey.BloodGlucose, "餐后 2h 血糖", "毫摩尔/升", "< 7.8（批准路径目标区间）", "9.2", "7.6", ReverseTrend.Improving, "自报血糖仪（实测）+ 手链趋势（推算，需校准）", ReverseVerdict.OnTrack, "11/14 天"),
        ReverseMetric(ReverseMetricKey.Hba1c, "糖化血红蛋白", "%", "< 6.5（批准路径目标区间）", "7.1", "6.6", ReverseTrend.Improving, "院内检验（医护录入）", ReverseVerdict.OnTrack, "1 次（季度）"),
        ReverseMetric(ReverseMetricKey.BloodPressure, "收缩压", "mmHg", "< 130（批准路径目标区间）", "138", "132", ReverseTrend.Improving, "上臂式血压计（实测）+ 戒指推算（需校准）", ReverseVerdict.OnTrack, "13/14 天"),
        ReverseMetric(ReverseMetricKey.UricAcid, "尿酸", "μmol/L", "< 420（批准路径目标区间）", "468", "455", ReverseTrend.Stable, "院内检验（医护录入）", ReverseVerdict.NeedsAttention, "1 次（月度）"),
        ReverseMetric(ReverseMetricKey.Weight, "体重", "kg", "下降 5%（个体化）", "72.4", "69.8", ReverseTrend.Improving, "智能体脂秤 / 自报", ReverseVerdict.OnTrack, "14/14 天"),
    )

    /**
     * listOf keeps its declaration order, so the stages appear in the order written here, running
     * from preparation to completion. The statuses follow the same progression: the first three
     * are Done, then one Active stage, then two Pending. This matches the plan sitting in the
     * adjustment stage. If you add or move a stage, keep every Done entry before the Active one
     * and every Pending entry after it, so the track does not show a later step finished ahead of
     * an earlier one. The first field of each entry is a short English key such as "prepare" or
     * "adjust". The other text fields hold the Chinese labels and notes.
     */
    val reverseStages = listOf(
        ReverseStage("prepare", "资料准备", ReverseStageStatus.Done, "基线资料与检验完成"),
        ReverseStage("baseline", "基线观察", ReverseStageStatus.Done, "固定窗口与指标"),
        ReverseStage("start", "启动执行", ReverseStageStatus.Done, "组件独立启动"),
        ReverseStage("adjust", "调整观察", ReverseStageStatus.Active, "复核执行条件与混杂因素"),
        ReverseStage("maintain", "维持跟踪", ReverseStageStatus.Pending, "达标后进入"),
        ReverseStage("complete", "阶段完成", ReverseStageStatus.Pending, "复盘确认结果范围"),
    )

    // ---------- 确认记录（四种结果分流） ----------

    val assessmentRecords = listOf(
        AssessmentRecord(
            id = "ar-01",
            caseId = "case-1001",
            kind = AssessmentKind.FocusGoal,
            title = "关注目标：睡眠稳态重建（用户自选）",
            detail = "用户于建档时自选本阶段关注目标；目标变化经用户确认后留痕，可被调整但不被静默改写",
            source = "用户自选（2026-09-14 建档）",
            signedBy = null,
            signedAt = null,
            signedOrg = null,
        ),
        AssessmentRecord(
            id = "ar-02",
            caseId = "case-1001",
            kind = AssessmentKind.SelfReportedDx,
            title = "自报既往诊断：浅表性胃炎（2019 年，自述）",
            detail = "未经任何机构确认；自述不构成诊断记录，仅作背景参考，等待用户补传检查报告后转专业核对",
            source = "用户自报（未确认）",
            signedBy = null,
            signedAt = null,
            signedOrg = null,
        ),
        AssessmentRecord(
            id = "ar-03",
            caseId = "case-1001",
            kind = AssessmentKind.ScreeningHint,
            title = "筛查·观察提示：夜间觉醒次数偏多趋势",
            detail = "指环厂商算法 v3 推算的夜间觉醒趋势偏多；属设备观察提示，非确诊，仅供趋势参考，不作任何诊断依据",
            source = "设备观察（厂商算法 v3）",
            signedBy = null,
            signedAt = null,
            signedOrg = null,
        ),
        AssessmentRecord(
            id = "ar-04",
            caseId = "case-1001",
            kind = AssessmentKind.ProfessionalDx,
            title = "专业确认诊断：原发性高血压 1 级（中高危）",
            detail = "由合作医疗机构医师签署确认；疾病记录不因画像或观察变化被自动确认或排除",
            source = "机构诊疗记录（独立引用）",
            signedBy = "医师·何岚",
            signedAt = "2026-09-20",
            signedOrg = "惠民中医院（互联网医院）",
        ),
        AssessmentRecord(
            id = "ar-05",
            caseId = "case-1002",
            kind = AssessmentKind.ProfessionalDx,
            title = "专业确认诊断：（待医师签署草稿）",
            detail = "草稿未完成签署流程",
            source = "机构诊疗记录（签署流程未完成）",
            signedBy = null,
            signedAt = null,
            signedOrg = null,
        ),
    )
}
