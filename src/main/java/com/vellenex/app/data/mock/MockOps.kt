/*
 * Keeps a fixed in-memory set of work orders and a lookup table of hardware sub-order metadata,
 * both built once when the object is first used. Each WorkOrder carries its case link, minute
 * counters for response and resolution, a transfer trail and the conditions for closing it;
 * nothing here computes over those fields. hardwareMetaOf searches the metadata list by sub-order
 * id.
 */
package com.vellenex.app.data.mock

object MockOps {

  /**
   * Status, severity and type fields are plain strings, so any filter must match the exact text.
   * The minute fields are independent counts, and elapsedMins may pass resolveDeadlineMins:
   * wo-3006 has 2900 against 2880, which is 20 minutes over, while wo-3001 has 205 of 240, leaving
   * 35. legalNote defaults to null; only wo-3001 sets it, together with statutoryReport = true.
   * Every shown order has four recovery entries in the same label-then-text pattern.
   */
  data class WorkOrder(
    val id: String,
    val caseId: String,
    val subject: String,
    val layer: String,
    val issueType: String,
    val severity: String,
    val summary: String,
    val impact: String,
    val nextAction: String,
    val responsible: String,
    val approver: String,
    val createdAt: String,
    val firstResponseMins: Int,
    val resolveDeadlineMins: Int,
    val elapsedMins: Int,
    val status: String,
    val transfers: List<TransferRecord>,
    val statutoryReport: Boolean,
    val legalNote: String? = null,
    val recovery: List<String>,
  )

  /**
   * accepted records whether the receiving side has taken the handoff. The only shown record, on
   * wo-3002, is still false while that order's status is 转接中.
   */
  data class TransferRecord(val at: String, val from: String, val to: String, val note: String, val accepted: Boolean)

  /**
   * Orders are kept in declaration order, not sorted by createdAt, severity or deadline. Ids are
   * distinct, but case-1001 and case-1002 each appear on two orders, so grouping by caseId must
   * allow several orders per case.
   */
  val workOrders = listOf(
    WorkOrder(
      id = "wo-3001",
      caseId = "case-1003",
      subject = "草本茶方成分与降压药疑似冲突待药师确认",
      layer = "藏神层 / 药事分支",
      issueType = "药学安全",
      severity = "高",
      summary = "用户自报服用氨氯地平 5mg（ev-b5 补充）；待审茶方含甘草成分，药师标注成分冲突疑点（引用 rx-2041 审方退回记录）",
      impact = "case-1003 药事分支阻断；不影响独立生活任务执行",
      nextAction = "药师 30 分钟内出具意见；必要时按主体责任判断上报",
      responsible = "赵药师",
      approver = "质量负责人·吴桐",
      createdAt = "2026-10-11 21:12",
      firstResponseMins = 30,
      resolveDeadlineMins = 240,
      elapsedMins = 205,
      status = "处理中",
      transfers = emptyList(),
      statutoryReport = true,
      legalNote = "若确认为药品不良反应，按主体责任向监管机构报告；用户退款不代替事件调查或报告。",
      recovery = listOf(
        "解决事实：药师出具成分冲突书面意见并留痕",
        "有效资格/规则：处方审方通过后重新开放药事分支",
        "专业确认：必要时医师复核并确认",
        "用户确认：向用户说明调整原因与真实下一步",
      ),
    ),
    WorkOrder(
      id = "wo-3002",
      caseId = "case-1002",
      subject = "空腹血糖报告缺失转医疗文书岗补资料",
      layer = "资料层 / 证据补充",
      issueType = "资料待补项",
      severity = "中",
      summary = "基线观察要求空腹血糖报告；用户两次上传均为餐后报告（资料重复提交率样例记录）",
      impact = "case-1002 基线观察无法按原计划推进",
      nextAction = "医疗文书岗联系用户说明采血时点要求；原责任人持续跟踪至接收确认",
      responsible = "OPC·李昂 → 医疗文书岗·韩梅",
      approver = "服务主管·郑一",
      createdAt = "2026-10-11 18:40",
      firstResponseMins = 60,
      resolveDeadlineMins = 720,
      elapsedMins = 690,
      status = "转接中",
      transfers = listOf(
        TransferRecord("2026-10-11 19:05", "OPC·李昂", "医疗文书岗·韩梅", "附 issue_id、已知事实与待办；原责任人持续跟踪中", accepted = false),
      ),
      statutoryReport = false,
      recovery = listOf(
        "解决事实：合格空腹报告归档并标注来源",
        "有效资格/规则：资料满足基线观察要求",
        "专业确认：无需专业确认（非医疗判断）",
        "用户确认：用户收到基线观察重启的下一步",
      ),
    ),
    WorkOrder(
      id = "wo-3003",
      caseId = "case-1001",
      subject = "早间任务确认未回执",
      layer = "执行层 / 任务跟进",
      issueType = "服务进度",
      severity = "低",
      summary = "t-003 节律锚定任务连续 2 天未回执；设备夜间数据正常上传",
      impact = "仅 case-1001 单任务跟进，不影响套餐其他权益",
      nextAction = "OPC 早间例行外呼一次；不回执则降级为观察任务",
      responsible = "OPC·陈静",
      approver = "服务主管·郑一",
      createdAt = "2026-10-12 08:10",
      firstResponseMins = 120,
      resolveDeadlineMins = 480,
      elapsedMins = 45,
      status = "待响应",
      transfers = emptyList(),
      statutoryReport = false,
      recovery = listOf(
        "解决事实：用户回执或确认调整为观察任务",
        "有效资格/规则：任务状态与计划一致",
        "专业确认：无需",
        "用户确认：用户知道当前任务与下一步",
      ),
    ),
    WorkOrder(
      id = "wo-3004",
      caseId = "case-1004",
      subject = "待认领订单主管分配",
      layer = "运营层 / 派单",
      issueType = "分配",
      severity = "中",
      summary = "case-1004 已支付未完成分配；按技能与容量规则应分配给糖代谢方向 OPC",
      impact = "新用户等待 CaseOwner 认领，首次有效行动时间受影响",
      nextAction = "主管按今日排班与容量确认 R；派单结果需可解释、可纠正",
      responsible = "服务主管·郑一",
      approver = "运营负责人·孟然",
      createdAt = "2026-10-12 07:55",
      firstResponseMins = 60,
      resolveDeadlineMins = 240,
      elapsedMins = 130,
      status = "待响应",
      transfers = emptyList(),
      statutoryReport = false,
      recovery = listOf(
        "解决事实：CaseOwner 认领并建立首次联系",
        "有效资格/规则：派单符合技能与容量约束",
        "专业确认：无需",
        "用户确认：用户收到欢迎与下一步",
      ),
    ),
    WorkOrder(
      id = "wo-3005",
      caseId = "case-1001",
      subject = "遮光窗帘退款金额与实收差异核对",
      layer = "商业层 / 售后",
      issueType = "售后商业",
      severity = "中",
      summary = "so-1003 申请退款 ¥159；对账显示实收 ¥159 但运费险扣减 ¥6 未同步",
      impact = "仅该服务项售后；不影响健康服务分支",
      nextAction = "商务核对运费险扣减说明后按实退；留痕至售后单",
      responsible = "商务·钱坤",
      approver = "运营负责人·孟然",
      createdAt = "2026-10-11 16:20",
      firstResponseMins = 240,
      resolveDeadlineMins = 1440,
      elapsedMins = 1180,
      status = "处理中",
      transfers = emptyList(),
      statutoryReport = false,
      recovery = listOf(
        "解决事实：退款金额核对一致并完成",
        "有效资格/规则：售后规则与对账说明一致",
        "专业确认：无需",
        "用户确认：用户收到退款回执",
      ),
    ),
    WorkOrder(
      id = "wo-3006",
      caseId = "case-1002",
      subject = "戒指断连 3 天数据待补项回填",
      layer = "数据层 / 设备质量",
      issueType = "设备数据",
      severity = "低",
      summary = "10-08~10-10 戒指断连，夜间心率/HRV 缺失；厂商算法版本 v2.61 未变更",
      impact = "case-1002 基线数据覆盖下降 3 天；不阻断任务执行",
      nextAction = "用户已重连并确认佩戴；数据待补项在报告中标注「设备缺失」",
      responsible = "设备运营·许诺",
      approver = "服务主管·郑一",
      createdAt = "2026-10-10 09:30",
      firstResponseMins = 480,
      resolveDeadlineMins = 2880,
      elapsedMins = 2900,
      status = "待结案",
      transfers = emptyList(),
      statutoryReport = false,
      recovery = listOf(
        "解决事实：断连原因记录（蓝牙权限被系统回收）",
        "有效资格/规则：待补项标注符合数据质量规则",
        "专业确认：无需",
        "用户确认：用户已知缺失区间处理方式",
      ),
    ),
  )

  /**
   * Holds a single entry built with positional arguments. hardwareMetaOf matches on the first
   * argument, the sub-order id.
   */
  val hardwareSubOrderMeta = listOf(
    HardwareSubOrderMeta("so-1004", "超级智能戒指（组合订单内设备单品）", "FS-RING-2608-7741", "2026-10-10", "2027-10-10", "质保期内故障按换/修处理；固件或佩戴指导问题先远程处理，不直接判定退换。"),
  )

  /**
   * A linear scan that returns the first entry with an equal subOrderId, or null. If two entries
   * shared an id, the earlier one would win. For example, "so-1004" returns the ring entry.
   * "so-1003" returns null even though wo-3005 refers to it, so callers must handle a missing
   * result.
   */
  fun hardwareMetaOf(subOrderId: String) = hardwareSubOrderMeta.find { it.subOrderId == subOrderId }
}
