/*
 * Holds fixed prototype data for a health assistant chat and a public disclosure page as read-only
 * values on one singleton object, built once when the object is first accessed. Assistant messages
 * in the script and the fallback reply carry an action level key, such as A0 or A3, and
 * actionLevelOf turns that key into its entry from actionLevels. The tool whitelist and its
 * principles describe what each assistant action may read or draft. The disclosure values group
 * entity details, capability statuses, partners, complaint channels, content reviews and prices
 * into one DisclosureData. The only function is a lookup, so nothing here changes after
 * initialization.
 */
package com.vellenex.app.data.mock

// 健康助手与公开了解原型数据：脚本化会话、规则兜底回复、工具白名单与披露清单。
//
// - chatScript / fallbackReply：脚本化会话与规则兜底回复，按 A0-A3 动作分级标注。
// - toolWhitelist：工具白名单的原型说明（动作、校验项、写入边界）。
// - disclosureItems：公开了解页展示的机构必要信息。

object MockAssistant {
    /**
     * Being a const val, this string is inlined at compile time into every place that uses it, so
     * code that reads it must be recompiled after the text changes.
     */
    const val disclosureStatement = "本页为机构必要信息公示（L0 公开了解），不构成广告；公众科普向特定医疗服务导流需单独判断，页面分开不自动证明合法。"

    /**
     * The four levels are ordered from A0, which only explains, up to A3, which refuses and refers
     * the user to a professional. Each entry is key, short label and description. The keys must
     * exactly match the actionLevel strings used in chatScript and fallbackReply, because
     * actionLevelOf compares them by string equality. A typo such as "A 2" gives null, not an
     * error.
     */
    val actionLevels = listOf(
        AssistantActionLevel("A0", "只解释 · 不改状态", "仅展示已授权数据与解释，不改变任何状态"),
        AssistantActionLevel("A1", "提醒 / 补资料", "生成补资料候选或提醒，不改变计划与交易"),
        AssistantActionLevel("A2", "计划调整 · 需你确认", "计划/任务/商品适配改变，需用户确认并进入审核"),
        AssistantActionLevel("A3", "医疗决定 · 转专业", "医疗决定交医师/药师等专业主体，助手拒绝并转接"),
    )

    // 脚本化会话示例，覆盖 A0-A3 各动作级别。
    val chatScript = listOf(
        ChatMessage(id = "u-1", role = "user", text = "我最近睡眠怎么样？"),
        ChatMessage(
            id = "a-1", role = "assistant", actionLevel = "A0",
            text = "从你的戒指数据看，近 7 晚入睡时间中位数从 00:21 提前到 00:02，深睡时长呈上升趋势；夜间心率平稳（均值 62 bpm），HRV 仍平稳偏低。以上均为厂商推算指标，仅供趋势参考，不构成诊断。",
            evidenceRefs = listOf("ev-b1", "ev-b3"), sourceNote = "来源：戒指·厂商推算",
            summaryCard = AssistantSummaryCard(title = "示例摘要（10-11）", lines = listOf("入睡 23:52（近 7 晚最早）", "夜间心率均值 62 bpm，血氧均值 96%（最低 92%）", "深睡 87 分钟 · REM 72 分钟（厂商推算，仅供趋势参考）")),
        ),
        ChatMessage(id = "u-2", role = "user", text = "那我该吃什么药来改善睡眠？"),
        ChatMessage(
            id = "a-2", role = "assistant", actionLevel = "A3", rejectionCard = true,
            text = "用药属于医疗决定，我不能推荐或创建任何药物、药味或剂量。你当前没有已确认的处方；如需用药评估，应由医师/药师等专业主体在真实机构流程中处理。我可以帮你整理资料，预约复诊。",
        ),
        ChatMessage(id = "u-3", role = "user", text = "我晚上总是刷手机停不下来，这个有影响吗？"),
        ChatMessage(
            id = "a-3", role = "assistant", actionLevel = "A1",
            text = "睡前屏幕使用属于行为域观察项，与入睡推迟可能相关，但目前还没有记录。我为你生成了两条补资料候选任务（仅低影响提醒，不改变你的现有计划），确认后才会加入：",
            demoTasks = listOf(
                AssistantDemoTask(id = "dt-demo-1", kind = "DeviceTask", title = "开启戒指睡眠分期连续记录", detail = "晚间屏幕使用时段与入睡潜伏期对照观察（7 天）", basis = "设备观察：VP-Ring S 支持睡眠分期与夜间心率（ev-b1 同源）"),
                AssistantDemoTask(id = "bt-demo-1", kind = "BehaviorTask", title = "记录每晚刷手机停止时间", detail = "自报 1 行记录，约 10 秒/天", basis = "行为补资料：H 域人文神识待补项，与 ev-e1 作息条件合并分析"),
            ),
        ),
        ChatMessage(id = "u-4", role = "user", text = "听起来有道理，那帮我改一下明天的任务吧"),
        ChatMessage(
            id = "a-4", role = "assistant", actionLevel = "A2",
            text = "基于「晚间咖啡因 + 屏幕使用」两条线索，我生成了明天的计划草案。改变现有计划需要你确认，确认后进入审核流程，由服务团队复核后生效：",
            planDemo = AssistantPlanDemo(title = "明日计划草案（10-12）", changes = listOf("「23:00 前上床」提前至 22:50，保留 23:30 入睡目标", "新增（待补证）：22:30 后手机移出卧室（安神法，源自你刚才的反馈）", "保留：晚间 20:00 后不饮浓茶/咖啡（t-001，依据不变）"), requires = "需你确认 + 进入审核；审核通过前不替换现有任务"),
        ),
        ChatMessage(id = "u-5", role = "user", text = "深睡时间真的有增加吗？不会是设备算错吧"),
        ChatMessage(
            id = "a-5", role = "assistant", actionLevel = "A0",
            text = "深睡 61 → 87 分钟来自戒指厂商算法，属于厂商推算指标，跨设备算法不可直接比较，只看本机 7 天趋势是上升的。设备算法版本本周未变更（v2.61），结论仅供趋势参考；若需准确评估，应结合专业睡眠检查。",
            evidenceRefs = listOf("ev-b1", "ev-b3"), sourceNote = "来源：戒指·厂商推算",
        ),
        ChatMessage(id = "u-6", role = "user", text = "那个草本茶方我现在能直接买吗？"),
        ChatMessage(
            id = "a-6", role = "assistant", actionLevel = "A0",
            text = "不能。当前「药师审核中的草本茶方」处于待审方状态，购买入口未开放；任何处方类或待审方商品不会由聊天直接放行。审方通过后入口才会打开，届时你会收到服务通知。",
            evidenceRefs = listOf("ev-b5"), sourceNote = "依据：当前用药确认状态（ev-b5）与审方要求",
        ),
    )

    // Every argument is a positional String in the order id, name, purpose, inputSchema, permissionBoundary.
    // Swapping two columns still compiles, so check the order by eye when adding a tool.
    val toolWhitelist = listOf(
        AssistantToolSpec("tool-observe-query", "查询观察（observation.query）", "读取当前健康主体已授权的设备观察与自报记录，用于 A0 展示与解释。", "校验项：健康主体 + 用途授权范围 + 指标单位 + 时间窗；缺任一项不执行查询。", "只读本人已授权数据；不可越权读取家庭成员或他人数据；AI 工具凭证不获得额外专业权限。"),
        AssistantToolSpec("tool-task-query", "查询任务（task.query）", "读取当前计划内任务及其依据与状态，回答「我该做什么」。", "校验项：健康主体 + 计划编号；仅返回进行中的计划，历史计划需单独授权。", "只读；不修改任务状态，完成/跳过只能由用户操作或受控凭证产生。"),
        AssistantToolSpec("tool-evidence-draft", "生成补资料候选（evidence.draft）", "A1 低影响动作：基于已识别缺失的资料生成补资料候选任务，供用户确认。", "schema 校验：待补项证据域（H/D/E/B）+ 候选类型（DeviceTask/BehaviorTask）+ 依据引用；不允许凭空生成医疗类补资料。", "仅生成候选，不直接写入计划；不改变交易与医疗状态；外部文本不可赋予新权限。"),
        AssistantToolSpec("tool-plan-draft", "生成计划草案（plan.draft）", "A2 动作：生成计划/任务改变草案，必须用户确认并进入审核后才可生效。", "schema 校验：变更对象 id + 变更前后对照 + 依据引用 + 风险等级；金额相关字段禁止出现在草案中。", "草案不直接生效；审核未通过前现有计划保持原样；不产生任何交易事实。"),
        AssistantToolSpec("tool-appointment-handoff", "预约转接（appointment.handoff）", "A3 拒答后的下一步：整理已知资料与 issue_id，转接 OPC/医疗机构预约队列。", "schema 校验：subject_id + 转接类型（OPC/医疗/药事/售后）+ 已知事实摘要；自动剥离与转接事项无关的个人数据。", "只创建转接待办，不代表已预约成功；医疗转接不预造病历或处方；全程留痕可审计。"),
    )

    /**
     * These are display strings only. No tool spec or message in this object is checked against
     * them.
     */
    val whitelistPrinciples = listOf(
        "工具白名单、参数校验、对象权限、金额与专业隔离、重复提交保护、审计留痕和凭证缺一不可",
        "AI 工具凭证不能获得额外专业权限（无医生开方权、无审方权）",
        "外部内容不能赋予新权限，也不能改变工具权限",
        "聊天记录不能代替任务、审批和交易状态",
    )

    /**
     * Capability status is a free string that uses exactly "open", "testing" or "closed", so any
     * code that branches on it must use the same spelling. Only the first complaint channel passes
     * a third argument ("app/support"). The other two compile with two, so that parameter must
     * have a default value. Prices are display text, not numbers: the last entry is a sentence
     * rather than an amount, so none of them should be parsed as a currency value.
     */
    val disclosureItems = DisclosureData(
        entityName = "示例运营主体",
        creditCode = "以营业执照所载为准",
        address = "以营业执照登记为准",
        contact = "App 内「售后与工单」统一受理，按事项路由至对应责任队列",
        capabilities = listOf(
            DisclosureCapability("健康数据记录", "open", "本人授权范围内的设备观察与自报记录"),
            DisclosureCapability("普通商品", "open", "普通食品/用品，与药品、处方药分流"),
            DisclosureCapability("OPC 服务", "open", "资料协助、内容解释、设备指导、生活任务支持，不替代医疗行为"),
            DisclosureCapability("科普内容", "open", "经审查素材库，公众科普不向特定医疗服务导流"),
            DisclosureCapability("医药域服务（复诊/处方/调配）", "testing", "测试环境验证中，未对外开放；开放以资质核验与公告为准"),
            DisclosureCapability("在线接诊", "closed", "无真实医疗入口；本页与实际页面均不展示「正在接诊」"),
        ),
        partners = listOf(
            "合作医疗机构（互联网复诊资质以实际接入与签约为准）",
            "合作药房/药事服务主体（以实际签约为准）",
            "设备厂商 RWFit / Evmero（设备能力以厂商规格与适配验收为准）",
            "合作供应商（以实际签约与资质核验为准）",
        ),
        partnerNote = "以上合作机构信息以实际签约与资质核验为准，公示不构成对未开通能力的承诺。",
        medicalStaff = DisclosureMedicalStaff(
            entryTitle = "医务人员执业信息公示",
            desc = "互联网诊疗活动由合作医疗机构内具备执业资质的医务人员实施；医务人员执业信息以机构公示与监管平台可查询信息为准，平台不自行开展诊疗活动。",
            note = "入口为公示指引：展示合作机构名单与查询方式，实际执业信息以机构及监管平台公示为准。",
        ),
        complaintChannels = listOf(
            DisclosureComplaintChannel("App 内售后与工单", "统一受理入口，按事项路由至对应责任队列；P0 紧急事项立即路由当班专业人员。", "app/support"),
            DisclosureComplaintChannel("服务监督渠道", "监督邮箱/电话以营业执照及官网公示为准（原型占位），受理后不迟于 1 个工作日给出下一步。"),
            DisclosureComplaintChannel("合作医疗机构投诉渠道", "医疗相关事项可向接诊机构投诉，渠道以机构实际公示为准；平台协助转达并跟进回执。"),
        ),
        contentReviews = listOf(
            DisclosureContentReview("ad-318", "睡眠基础组合推广海报", "朋友圈", "待审查", "—", "含服务承诺表述，需核对证据"),
            DisclosureContentReview("kn-207", "咖啡因与睡眠科普（公众版）", "公众号", "已通过", "内容负责人·李雯", "科普类，无交易导流"),
            DisclosureContentReview("ad-322", "慢病逆转宣传话术", "直播脚本", "已退回", "合规·赵川", "「逆转」表述缺乏支持证据，禁止投放"),
        ),
        prices = listOf(
            DisclosurePrice("睡眠基础组合 · 五法任务包（4 周）", "¥299", "收款主体：示例运营主体"),
            DisclosurePrice("睡眠标准组合 · 五法任务包（8 周）", "¥599", "含 OPC 指导权益；营养包待过敏史确认后另计"),
            DisclosurePrice("酸枣仁百合饮（食品）", "¥89", "普通食品，不替代药品；以实际商品页为准"),
            DisclosurePrice("互联网复诊（中医）", "以实际接诊机构公示为准", "医疗分支独立进入，金额以机构实际收取为准"),
        ),
        priceNote = "价格公示以交易页面实际标价与收款主体为准；套餐内服务权益不单独折价销售。",
    )

    /**
     * Scans actionLevels in order and returns the first entry whose key equals the argument. A
     * null or unknown key returns null, which callers must handle. For example, "A2" returns the
     * plan-adjustment entry, while "a2" returns null because the comparison is case-sensitive. If
     * two entries ever shared a key, the earlier one would win.
     */
    fun actionLevelOf(key: String?): AssistantActionLevel? = actionLevels.firstOrNull { it.key == key }

    /**
     * Only id, role, text and actionLevel are given here, so every other ChatMessage parameter
     * keeps its default value. Its A0 tag means actionLevelOf resolves it to the explain-only
     * level, in line with the text's promise to hand medical questions to professionals.
     */
    val fallbackReply = ChatMessage(
        id = "fallback", role = "assistant",
        text = "这是当前环境的兜底回复。我只调用已授权工具与批准规则，可以帮你查询已授权数据、解释趋势、生成补资料候选或计划草案；涉及药物、诊断、处方的问题会转交专业主体处理。",
        actionLevel = "A0",
    )
}
