package com.vellenex.app.data.mock

/**
 * 内容域静态数据：知识单元、售后政策、服务等级、售后受理步骤与隐私用途。
 */
object MockContent {
    // ── KnowledgeUnit ─────────────────────────────────────────────────────
    val knowledgeUnits: List<KnowledgeUnit> = listOf(
        KnowledgeUnit(
            id = "ku-001",
            title = "咖啡因与睡眠：为什么下午那杯茶会影响入睡",
            category = "公众科普",
            issueCode = "SLEEP-QUALITY",
            domain = "D 饮食摄入域",
            method = "开窍法",
            stage = "资料准备期",
            summary = listOf(
                "咖啡因在人体内的代谢半衰期约为 4-6 小时，下午摄入的咖啡因到晚间仍可能残留体内。",
                "晚间咖啡因摄入与入睡推迟之间的关联主要来自观察性证据：它提示相关性，不能直接得出针对某个人的因果结论。",
                "建议的记录方法：记下晚间摄入的时间、种类（咖啡/浓茶/可乐等）与估计量，与当日入睡时间对照观察。",
                "如果长期入睡困难，应通过专业路径评估，科普内容不构成诊断或治疗建议。",
            ),
            nextAction = "记录今日晚间摄入（时间、种类、估计量），供后续资料补全与观察",
            reviewer = "内容责任人·陈立",
            version = "1.2",
            readMinutes = 4,
        ),
        KnowledgeUnit(
            id = "ku-002",
            title = "什么是稳态重建",
            category = "公众科普",
            issueCode = "—",
            domain = "总神层",
            method = "—",
            stage = "全程适用",
            summary = listOf(
                "稳态重建是本平台的服务理念：以真实对象状态为起点，按主阶段逐步恢复身体与生活节律的稳定运行。",
                "它不是某种疾病的诊断或治疗方案，也不承诺替代必要的医疗就诊。",
                "服务按固定主阶段推进：科普 → 授权与资料 → 设备/补资料 → 三层与四域观察 → 必要专业路径 → 协调计划 → 可选普通商品/服务 → 子订单交付 → 启动 → 执行 → 复盘 → 维持/调整/结束。",
                "药品在有效处方与审方之后才进入交易，不会为了统一界面提前加入购物车。",
            ),
            nextAction = "了解自己所处的主阶段与下一步动作",
            reviewer = "内容责任人·陈立",
            version = "1.0",
            readMinutes = 5,
        ),
        KnowledgeUnit(
            id = "ku-003",
            title = "认识神论三层：总神、轴神与藏神",
            category = "公众科普",
            issueCode = "—",
            domain = "总神层",
            method = "—",
            stage = "全程适用",
            summary = listOf(
                "「神」在本平台是一个解释框架，分为三层：总神（整体目标与方向）、轴神（各域之间的相互影响与假设）、藏神（某一域的具体事实与问题）。",
                "分层的意义在于避免把复杂事实挤成一句模糊的「状态不好」，分别处理、分别记录。",
                "该框架用于组织观察与服务路径，是解释工具，不是医学诊断结论。",
                "一个主阶段内可以同时存在设备故障与物流延期等多个并行事实，系统会如实分别呈现。",
            ),
            nextAction = "在「健康」页查看自己的三层结构示例",
            reviewer = "内容责任人·陈立",
            version = "1.1",
            readMinutes = 4,
        ),
        KnowledgeUnit(
            id = "ku-004",
            title = "五法协同入门：安、解、开、定、养",
            category = "公众科普",
            issueCode = "—",
            domain = "总神层",
            method = "五法协同",
            stage = "全程适用",
            summary = listOf(
                "五法是本平台的五类协调手段：安神、解郁、开窍、定志、养正。",
                "五法由协调计划按当前主阶段与观察结果组合使用，不是固定的五步套路。",
                "每种方法对应的任务与商品（如有）只在协调计划内出现，不使用越界推荐。",
                "涉及药品的方法必须以有效处方与审方为前提，科普不替代处方。",
            ),
            nextAction = "查看今日协调任务，了解五法在本周的组合方式",
            reviewer = "内容责任人·陈立",
            version = "1.0",
            readMinutes = 6,
        ),
    )

    // ── 售后政策 ───────────────────────────────────────────────────────────
    val afterSalePolicies: List<AfterSalePolicy> = listOf(
        AfterSalePolicy(
            category = "普通商品",
            applyCondition = "签收后 7 日内、未拆封且不影响二次销售",
            completionNode = "退货入库验收完成",
            refundRule = "按实付金额全额退回原支付渠道",
            owner = "商城运营",
            exception = "质量问题不受 7 日限制，按质量事实处理",
        ),
        AfterSalePolicy(
            category = "硬件设备",
            applyCondition = "签收后 7 日内未激活；激活后按质保条款处理",
            completionNode = "检测确认非人为损坏",
            refundRule = "7 日内未激活可退；质保期内故障按换/修处理",
            owner = "硬件售后",
            exception = "固件或佩戴指导问题先远程处理，不直接判定退换",
        ),
        AfterSalePolicy(
            category = "健康服务",
            applyCondition = "服务未启动可退；已启动按已交付部分折算",
            completionNode = "已交付服务明细核算完成",
            refundRule = "未启动全额退；服务中退款扣除已交付部分",
            owner = "服务运营",
            exception = "质量问题与违约处理按合同条款单独判定",
        ),
        AfterSalePolicy(
            category = "就诊费",
            applyCondition = "未发生就诊行为",
            completionNode = "机构确认未接诊",
            refundRule = "按机构退费规则退回",
            owner = "合作机构",
            exception = "已发生就诊事实的部分不予退回",
        ),
        AfterSalePolicy(
            category = "OTC（非处方药）",
            applyCondition = "未拆封、在有效期且不影响二次销售",
            completionNode = "药房收货验收",
            refundRule = "符合条件按实付金额退回",
            owner = "药事运营",
            exception = "质量问题（破损、变质等）无条件按质量流程处理",
        ),
        AfterSalePolicy(
            category = "处方药（未调配）",
            applyCondition = "处方有效且药品尚未调配发出",
            completionNode = "药房确认未出库",
            refundRule = "按实付金额退回",
            owner = "药事运营",
            exception = "不得为统一界面将处方药提前加入购物车",
        ),
        AfterSalePolicy(
            category = "处方药（已调配）",
            applyCondition = "原则上不调退；存在质量事实时启动质量流程",
            completionNode = "药师复核确认质量事实",
            refundRule = "确认质量问题的按质量流程赔付，不因「药品不退」被拒绝",
            owner = "药事质量",
            exception = "以药品质量监管要求优先，留存批次与复核记录",
        ),
        AfterSalePolicy(
            category = "代煎",
            applyCondition = "代煎服务未完成前可取消；成品交付后按质量问题处理",
            completionNode = "煎药中心确认工序状态",
            refundRule = "未煎煮全额退；已煎煮部分按成本折算",
            owner = "煎药中心",
            exception = "成品胀袋、漏液等质量事实无条件按质量流程处理",
        ),
        AfterSalePolicy(
            category = "配送",
            applyCondition = "超时、遗失或损毁等配送事实成立",
            completionNode = "物流责任认定完成",
            refundRule = "按责任认定赔付或补发",
            owner = "物流运营",
            exception = "签收异议需保留外包装凭证",
        ),
    )

    // ── 服务等级 ───────────────────────────────────────────────────────────
    // responseMin/resolveMin：SLA 目标（分钟）
    val slaLevels: List<SlaLevel> = listOf(
        SlaLevel(
            level = "P0",
            name = "紧急",
            example = "严重用药/质量/资料泄露线索（医疗、药学安全事件）",
            firstResponse = "立即",
            resolveBy = "按已批准紧急预案",
            action = "立即路由当班专业或安全人员；按已批准紧急预案处理，不等待售后审批；客服不可改派降级",
            note = "法定报告与机构临床紧急处置优先；消费硬件不承诺实时急救",
            firstResponseMins = 0, resolveDeadlineMins = 0,
        ),
        SlaLevel(
            level = "P1",
            name = "关键业务",
            example = "处方真实性不明、资格失效、支付异常（影响本次关键业务）",
            firstResponse = "值班时段 30 分钟内",
            resolveBy = "阻断后按专业队列恢复",
            action = "即时阻断相关动作；值班时段 30 分钟内响应，无法值守则前台明确等待/求助",
            note = "内部运营目标，非法规时限或急救承诺",
            firstResponseMins = 30, resolveDeadlineMins = 240,
        ),
        SlaLevel(
            level = "P2",
            name = "普通障碍",
            example = "设备断连、物流延期、待补资料（普通服务障碍）",
            firstResponse = "支持时段 2 小时内",
            resolveBy = "1 个工作日内明确下一步",
            action = "支持时段 2 小时内响应，1 个工作日内给出明确下一步",
            note = "内部运营目标，非法规时限或急救承诺",
            firstResponseMins = 120, resolveDeadlineMins = 1440,
        ),
        SlaLevel(
            level = "P3",
            name = "体验建议",
            example = "普通功能或内容建议（体验/建议）",
            firstResponse = "1 个工作日内受理",
            resolveBy = "3 个工作日内反馈计划",
            action = "1 个工作日内受理，3 个工作日内反馈处理计划",
            note = "内部运营目标，非法规时限或急救承诺",
            firstResponseMins = 1440, resolveDeadlineMins = 4320,
        ),
    )

    // ── 售后受理步骤 ───────────────────────────────────────────────────────
    val afterSaleAcceptSteps: List<String> = listOf(
        "提交申请：选择事项类型，填写事实、影响范围与可继续动作", // 提交申请
        "受理登记：生成售后单并关联子订单/事件，给出受理回执", // 受理登记
        "事实核验：按政策矩阵核验申请条件与质量事实", // 事实核验
        "责任判定：区分商家、物流、药事、机构等责任主体", // 责任判定
        "方案出具：退款、补发、换修或拒绝，均说明依据", // 方案出具
        "用户确认：方案经用户确认后执行，拒绝须说明救济路径", // 用户确认
        "执行处理：按金额算法退回或服务，留痕至售后单", // 执行处理
        "回访结案：结案复核并回访，记录保留可回查", // 回访结案
    )

    // ── 投诉与退款补充说明 ─────────────────────────────────────────────────
    val complaintRefundNote: String =
        "退款不以撤回投诉为前提：不得要求用户先撤投诉再处理退款；投诉事实与售后处理分别留痕、互不抵销。"

    // ── 隐私用途清单 ───────────────────────────────────────────────────────
    val privacyPurposes: List<PrivacyPurpose> = listOf(
        PrivacyPurpose(
            id = "pp-account", purpose = "基础账号",
            fields = "手机号、登录凭证、基本资料",
            legalBasis = "订立、履行合同所必需", required = true, separateConsent = false,
            note = "拒绝则无法提供对应服务",
        ),
        PrivacyPurpose(
            id = "pp-device", purpose = "设备采集",
            fields = "戒指等设备采集的体征时序数据",
            legalBasis = "个人的同意（单独同意）", required = true, separateConsent = true,
            note = "拒绝则无法提供设备相关服务",
        ),
        PrivacyPurpose(
            id = "pp-analysis", purpose = "个人健康分析",
            fields = "体征数据、报告解析结果、主阶段状态",
            legalBasis = "个人的同意（单独同意）", required = true, separateConsent = true,
            note = "拒绝则无法生成个性化分析",
        ),
        PrivacyPurpose(
            id = "pp-medical", purpose = "医疗就诊",
            fields = "就诊记录、病历资料、处方信息",
            legalBasis = "履行法定职责或法定义务，及就诊所必需", required = true, separateConsent = false,
            note = "拒绝则无法提供对应服务",
        ),
        PrivacyPurpose(
            id = "pp-org", purpose = "机构流转",
            fields = "完成服务所必需的最小字段集",
            legalBasis = "个人的单独同意（跨主体共享）", required = true, separateConsent = true,
            note = "跨主体共享记录目的/类别/期限",
        ),
        PrivacyPurpose(
            id = "pp-family", purpose = "家庭共享",
            fields = "授权范围内的趋势与报告",
            legalBasis = "个人的同意；未成年人按监护规则单独处理", required = false, separateConsent = true,
            note = "可随时单独拒绝，不影响已购服务",
        ),
        PrivacyPurpose(
            id = "pp-notify", purpose = "服务消息",
            fields = "服务所必需的通知内容与送达方式",
            legalBasis = "订立、履行合同所必需", required = true, separateConsent = false,
            note = "服务通知保持内容纯净，不含营销",
        ),
        PrivacyPurpose(
            id = "pp-marketing", purpose = "营销",
            fields = "联系方式与最小必要偏好标签",
            legalBasis = "个人的同意", required = false, separateConsent = true,
            note = "可随时单独拒绝，不影响已购服务",
        ),
        PrivacyPurpose(
            id = "pp-training", purpose = "模型训练",
            fields = "去标识化后的数据与日志",
            legalBasis = "个人的同意（单独同意）", required = false, separateConsent = true,
            note = "可随时单独拒绝，不影响已购服务；去标识不等于匿名",
        ),
    )
}
