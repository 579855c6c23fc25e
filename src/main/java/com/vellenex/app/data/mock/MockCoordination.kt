/*
 * Holds fixed sample data for the coordination screens as properties of one object: bookable days
 * and slots, the user's bookings, fulfillment tracking per order, a sleep baseline, a
 * two-condition case, a spec-level trio of paths, conflict checks and coordination components.
 * Booking dates and day labels are built from the current date when the object is first
 * initialized, through dateMD and dayLabelFromOffset. Fulfillment timestamps, by contrast, are
 * literal strings and do not move with that date. Records link to each other only through matching
 * strings such as episode ids, labels and conflict ids, and no code here checks those links.
 */
package com.vellenex.app.data.mock

import java.time.LocalDate
import java.util.Locale

/** 协调层样例数据：预约可订日、履约追踪、基线、多病种、示范 trio、冲突检查与协调组件。 */
object MockCoordination {

    /**
     * Shared slot times for the first two categories; each day maps a slot's index to its booked
     * flag, so booked = i == 2 marks "11:00" as taken.
     */
    private val opcTimes = listOf("09:00", "10:00", "11:00", "14:00", "15:00", "16:00")
    /**
     * Read once, when the object initializes, so every offset below counts from that moment; a
     * process still running after midnight keeps the earlier date.
     */
    private val today = LocalDate.now()

    /** offsetDays 相对「今天」的 0 表示今天，1 明天，2 后天。 */
    private fun dateMD(offsetDays: Long): String {
        val d = today.plusDays(offsetDays)
        // plusDays rolls over month and year, and the format pads both parts to two digits;
        // Locale.US keeps the digits ASCII on any device locale. For example, offset 3 from a
        // current date of 12-30 gives "01-02".
        return "%02d-%02d".format(Locale.US, d.monthValue, d.dayOfMonth)
    }

    /**
     * Offsets 1 and 2 get the relative words for tomorrow and the day after; every other offset,
     * including 0, falls through to a weekday name.
     */
    private fun dayLabelFromOffset(offsetDays: Long): String {
        return when (offsetDays) {
            1L -> "明天"
            2L -> "后天"
            else -> {
                // The weekday is taken from the same shifted date that dateMD formats, so a label
                // and its date always agree.
                val dow = today.plusDays(offsetDays).dayOfWeek
                // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so the else branch
                // handles 7. For example, offset 3 from a Friday lands on a Monday and yields the
                // Monday label.
                when (dow.value) {
                    1 -> "周一"
                    2 -> "周二"
                    3 -> "周三"
                    4 -> "周四"
                    5 -> "周五"
                    6 -> "周六"
                    else -> "周日"
                }
            }
        }
    }

    /**
     * Four categories, each built with the same offset passed to both dateMD and
     * dayLabelFromOffset. The first two reuse opcTimes and differ only in which indices are
     * booked. The follow-up category lists its own times and skips offset 4. The device category
     * has both slots free on its first day.
     */
    val bookingCategories: List<BookingCategory> = listOf(
        BookingCategory(
            id = "bk-men-consult",
            title = "男性活力专项 · 1 对 1 方案确认",
            provider = "OPC·林远（专项方案顾问）",
            desc = "确认性功能相关目标、限制、预算与安全筛查；完成 IIEF-5/PEDT/PHQ-2 基线自评后生成专属报价，再按基础/标准/全程组合下单开通。",
            days = listOf(
                BookingDay(dateMD(1), dayLabelFromOffset(1), opcTimes.mapIndexed { i, t -> SlotCell(t, booked = i == 2) }),
                BookingDay(dateMD(2), dayLabelFromOffset(2), opcTimes.mapIndexed { i, t -> SlotCell(t, booked = i == 1 || i == 4) }),
                BookingDay(dateMD(3), dayLabelFromOffset(3), opcTimes.mapIndexed { i, t -> SlotCell(t, booked = i == 3) }),
            ),
        ),
        BookingCategory(
            id = "bk-opc",
            title = "OPC 睡眠指导",
            provider = "OPC·李悦（剩余 4 次权益）",
            desc = "预约制在线支持；时段格约满即不可选，资源不足时展示预约等待。",
            days = listOf(
                BookingDay(dateMD(1), dayLabelFromOffset(1), opcTimes.mapIndexed { i, t -> SlotCell(t, booked = i == 1) }),
                BookingDay(dateMD(2), dayLabelFromOffset(2), opcTimes.mapIndexed { i, t -> SlotCell(t, booked = i == 0 || i == 3) }),
                BookingDay(dateMD(3), dayLabelFromOffset(3), opcTimes.mapIndexed { i, t -> SlotCell(t, booked = i == 1 || i == 4) }),
            ),
        ),
        BookingCategory(
            id = "bk-followup",
            title = "复诊预约（合作医疗机构）",
            provider = "赵医生（中医内科）",
            desc = "机构排班时段；提交病历并由医师判断复诊适宜性后开放。",
            days = listOf(
                BookingDay(dateMD(3), dayLabelFromOffset(3), listOf(SlotCell("09:30", false), SlotCell("10:30", true))),
                BookingDay(dateMD(5), dayLabelFromOffset(5), listOf(SlotCell("09:30", true), SlotCell("14:30", false))),
            ),
        ),
        BookingCategory(
            id = "bk-device",
            title = "设备到店协助",
            provider = "青禾海口服务点",
            desc = "绑定、佩戴与同步指导；到店时段需与服务点值班能力匹配。",
            days = listOf(
                BookingDay(dateMD(1), dayLabelFromOffset(1), listOf(SlotCell("10:00", false), SlotCell("15:00", false))),
                BookingDay(dateMD(2), dayLabelFromOffset(2), listOf(SlotCell("10:00", true), SlotCell("15:00", false))),
            ),
        ),
    )

    /**
     * Both entries embed dates computed at initialization. The waiting-list entry points at the
     * 10:30 slot on offset 3, which is marked booked in the follow-up category, consistent with
     * its waiting status.
     */
    val myBookings: List<MyBooking> = listOf(
        MyBooking(
            id = "mb-01",
            title = "OPC 睡眠指导",
            `when` = "明天（${dateMD(1)}）10:00 – 10:30",
            where = "App 内视频（OPC·李悦）",
            status = "已预约",
        ),
        MyBooking(
            id = "mb-02",
            title = "复诊预约（合作医疗机构）",
            `when` = "候补：${dayLabelFromOffset(3)}（${dateMD(3)}）10:30 · 队列第 1 位",
            where = "赵医生（中医内科）· 机构排班",
            status = "候补中",
        ),
    )

    /** 履约追踪分组：orderItem/分组 → 履约对象 → 事件链 */
    val fulfillmentGroups: Map<String, List<FulfillmentGroup>> = mapOf(
        "so-1004" to listOf(
            FulfillmentGroup(
                id = "fo-5001",
                status = "已发货 · 运输中",
                statusTone = FulfillTone.Blue,
                items = listOf("心电戒指 V80（设备单品）"),
                steps = listOf(
                    FulfillStep("出库", "10-11 15:30", true, note = "设备单品 · 供应商仓"),
                    FulfillStep("运输", "10-12 08:40", true, current = true, note = "海口 → 三亚，运输中"),
                    FulfillStep("派送", "预计 10-13", false),
                    FulfillStep("签收", "—", false),
                ),
            ),
            FulfillmentGroup(
                id = "fo-5002",
                status = "待服务 · 等营养包到货后合并发出",
                statusTone = FulfillTone.Gold,
                items = listOf("晚间营养支持包（含酸枣仁饮等）"),
                steps = listOf(
                    FulfillStep("等待备货", "10-12 10:05", true, current = true, note = "其中 1 项 SKU 补货中；不阻断另一服务单"),
                    FulfillStep("出库", "预计 10-14", false),
                    FulfillStep("运输", "—", false),
                    FulfillStep("签收", "—", false),
                ),
            ),
        ),
    )

    /** 单条订单的履约轨迹（so-1002/1003/1001） */
    val fulfillmentTracks: Map<String, FulfillmentTrack> = mapOf(
        "so-1002" to FulfillmentTrack("晚间营养支持包（含酸枣仁饮等）", listOf(
            FulfillStep("出库", "10-10 14:22", true, note = "批次 NS-2410，青禾精选供应链"),
            FulfillStep("运输", "10-11 08:15", true, current = true, note = "海口 → 三亚，运输中"),
            FulfillStep("派送", "预计 10-12", false),
            FulfillStep("签收", "—", false),
        )),
        "so-1003" to FulfillmentTrack("遮光窗帘（可选单品）", listOf(
            FulfillStep("出库", "10-09 16:40", true, note = "合作供应商·海口家居"),
            FulfillStep("运输", "10-10 09:05", true, paused = true, note = "退款申请中，服务暂停；恢复或退回由责任主体处置"),
            FulfillStep("派送", "—", false),
            FulfillStep("签收", "—", false),
        )),
        "so-1001" to FulfillmentTrack("五法任务包（8 周）", listOf(
            FulfillStep("服务权益激活", "10-05 10:02", true, note = "虚拟服务项：付款后启动，无需物流"),
        )),
    )

    /**
     * A metric with covered set to false lacks complete data for the baseline.
     * BaselineMissingHandling identifies the affected metric by its display label, not by the
     * metric id.
     */
    data class BaselineMetric(val id: String, val label: String, val source: String, val covered: Boolean, val note: String)
    data class BaselineDeviceMethod(val device: String, val firmware: String, val algorithm: String)
    data class BaselineMissingHandling(val metric: String, val detail: String)
    data class BaselineData(
        val condition: String,
        val episodeId: String,
        val requiredMetrics: List<BaselineMetric>,
        val deviceMethod: BaselineDeviceMethod,
        val background: List<String>,
        val missingHandling: BaselineMissingHandling,
        val statement: String,
    )

    /**
     * Only the REM entry has covered set to false, and missingHandling.metric repeats that entry's
     * label text exactly. episodeId matches the first EpisodeRef in multiCase, which ties this
     * baseline to the sleep episode there.
     */
    val baseline = BaselineData(
        condition = "睡眠困扰",
        episodeId = "ep-sleep",
        requiredMetrics = listOf(
            BaselineMetric("bm-hr", "夜间心率", "VP-Ring S（厂商推算）", true, "7/7 晚有效"),
            BaselineMetric("bm-spo2", "夜间血氧", "VP-Ring S（厂商推算）", true, "7/7 晚有效"),
            BaselineMetric("bm-hrv", "HRV（夜间 RMSSD）", "VP-Ring S（厂商推算）", true, "7/7 晚有效"),
            BaselineMetric("bm-rem", "睡眠分期（REM）", "VP-Ring S（厂商推算 v2.61）", false, "2 晚缺失"),
            BaselineMetric("bm-energy", "白天精力自评", "用户自报", true, "批准替代来源"),
        ),
        deviceMethod = BaselineDeviceMethod("心电戒指 V80", "fw2.61", "睡眠分期推算 v2.61（厂商推算，不同型号不直接比较）"),
        background = listOf(
            "自述无长期用药（进入观察前确认）",
            "晚饭后常饮浓茶（生活背景，记录于观察前）",
            "高血压由另一病种路径单独管理，基线不混用其指标",
        ),
        missingHandling = BaselineMissingHandling(
            metric = "睡眠分期（REM）",
            detail = "2 晚缺失 → 该指标延后评价；经批准的替代来源为用户自报精力；不填造缺失数据。",
        ),
        statement = "不能把首个设备正常值当基线；缺少某项基线仅限制依赖它的效果判断，不依赖该基线的批准教育 / 记录任务可先行。",
    )

    /** query 多病种上下文：同一用户「睡眠 + 高血压」双病种，同一证据跨病种引用。 */
    data class MultiCasePatient(val name: String, val age: Int, val gender: String)
    /**
     * episodeId is the key shared with the baseline; label is the text that SharedEvidence.usedBy
     * and CoordComponent.episode repeat.
     */
    data class EpisodeRef(val episodeId: String, val label: String, val stage: String, val owner: String)
    /**
     * usedBy holds episode labels rather than episode ids, so renaming a label means updating
     * every usedBy list and component that copies it.
     */
    data class SharedEvidence(val id: String, val label: String, val explain: String, val usedBy: List<String>)
    /**
     * totalMentions and uniqueKeys are literal values; they are not computed from merged, which
     * lists three entries.
     */
    data class HdebMerge(val totalMentions: Int, val uniqueKeys: Int, val merged: List<String>, val note: String)
    data class MultiCaseData(
        val patient: MultiCasePatient,
        val caseId: String,
        val episodes: List<EpisodeRef>,
        val sharedEvidence: List<SharedEvidence>,
        val hdebMerge: HdebMerge,
    )

    /**
     * Two episodes share one owner string prefix, and both sharedEvidence entries are used by both
     * episodes, which is the cross-reference this sample shows.
     */
    val multiCase = MultiCaseData(
        patient = MultiCasePatient("孙秀兰", 66, "女"),
        caseId = "case-1003",
        episodes = listOf(
            EpisodeRef("ep-sleep", "睡眠困扰", "调整观察", "OPC·李悦"),
            EpisodeRef("ep-hbp", "高血压管理", "规范管理", "OPC·李悦 + 医师随访"),
        ),
        sharedEvidence = listOf(
            SharedEvidence("ev-diet-101", "一次饮食记录（10/09 晚餐，含钠估算）", "同一记录被睡眠路径与高血压路径分别引用；重复报告按来源去重，不因上传次数增加有效记录。", listOf("睡眠困扰", "高血压管理")),
            SharedEvidence("ev-sync-088", "一次设备同步（10/10 夜间，戒指）", "一次同步形成多个合法观察（夜间心率 / 血氧 / HRV / 睡眠分期），按方法与设备版本分别归属各路径。", listOf("睡眠困扰", "高血压管理")),
        ),
        hdebMerge = HdebMerge(
            totalMentions = 23,
            uniqueKeys = 14,
            merged = listOf("晚间摄入（两路径重复）", "咖啡因时间（两路径重复）", "夜间心率自填（由设备观察替代）"),
            note = "当前用药、既往诊断、过敏史、血压自测记录等各路径仍独立保存。",
        ),
    )

    /**
     * status carries a machine value (published, in_review, draft) and statusLabel carries its
     * display text; each entry sets both, so they can drift apart if only one is edited.
     */
    data class TrioPath(val name: String, val status: String, val statusLabel: String, val onPremise: String)
    /**
     * note and caution are plain text; trio is the list of paths shown alongside them.
     */
    data class TrioSpec(val note: String, val caution: String, val trio: List<TrioPath>)

    /** 规格层面的示范 trio。 */
    val trioSpecDemo = TrioSpec(
        note = "多病种样例以「睡眠 + 高血压」已发布路径为实际在服样例；规格层面的示范 trio 为「睡眠 + 糖代谢 + 痛风」。" +
            "其中糖代谢路径 in_review 仅可试运行、不产生正式在服实例；痛风路径 draft 按规则不得产生在服实例，" +
            "故样例一律以已发布路径为准。",
        caution = "明示边界：路径未发布不得有在服实例——本样例不出现痛风的任何在服数据，" +
            "「睡眠 + 高血压」数据均来自已发布路径。",
        trio = listOf(
            TrioPath("睡眠稳态重建", "published", "已发布", "可产生在服实例（本页样例数据所在路径）"),
            TrioPath("糖代谢管理", "in_review", "复核中", "仅可试运行；试运行数据不计入正式实例"),
            TrioPath("痛风管理", "draft", "草稿", "路径未发布，不得产生在服实例"),
        ),
    )

    /**
     * Six checks, with statuses Resolved, Warning twice, Blocked, Escalated and Stale. Arguments
     * are positional up to the status, and only the last entry passes staleTarget.
     */
    val conflicts: List<ConflictCheck> = listOf(
        ConflictCheck("cf-01", "重复采集", "两个路径重复记录晚间饮食与摄入时间。", ConflictStatus.Resolved, "复用同一 Evidence / Task，各路径分别引用。", decisionOwner = "规则可确定合并"),
        ConflictCheck("cf-02", "时间冲突", "高血压路径晨练时段与睡眠路径晚间服药提醒时间重叠。", ConflictStatus.Warning, "提供用户可选时间方案 / 简化草案。", decisionOwner = "用户及服务人员"),
        ConflictCheck("cf-03", "营养总量", "低钠饮食路径与营养补充路径存在钠摄入双路径叠加风险。", ConflictStatus.Warning, "阻断受影响候选并提示原因，已提示调整。", decisionOwner = "专业人员 / 药师按事项处理"),
        ConflictCheck("cf-04", "用药冲突", "候选草本茶饮与当前降压药存在相互作用提示。", ConflictStatus.Blocked, "已阻断该候选，并转入药师队列；平台算法不给用户自行停药建议。", decisionOwner = "药师"),
        ConflictCheck("cf-05", "专业指示冲突", "睡眠路径一项建议触及医嘱边界，与高血压管理医嘱可能相关。", ConflictStatus.Escalated, "不修改医嘱，进入复核。", decisionOwner = "接诊医师"),
        ConflictCheck(
            "cf-06", "资料版本不一致", "睡眠路径明日计划草案引用的评估结论来自 assessment v1.2，当前路径版本已更新为 v1.3，引用资料与当前版本不一致。",
            ConflictStatus.Stale, "标记 stale，不沿用旧版结论；定位重审对象并退回相应审核队列，重审通过前该草案不生效。",
            decisionOwner = "相应审核人（路径审核·郑凯）", staleTarget = "明日计划草案中 assessment v1.2 的三条评估引用",
        ),
    )

    /**
     * episode repeats an EpisodeRef label as plain text, and statusNote is display text that cites
     * a conflict id.
     */
    data class CoordComponent(
        val id: String, val name: String, val episode: String, val relation: String,
        val status: ComponentStatus, val statusNote: String,
    )

    /**
     * cc-03 to cc-06 cite cf-02 to cf-05 in their notes. The blocked component matches the Blocked
     * conflict cf-04, and the waiting ones match the Warning and Escalated conflicts. cc-01 and
     * cc-02 are Ready because no conflict names them.
     */
    val coordComponents: List<CoordComponent> = listOf(
        CoordComponent("cc-01", "晚间放松呼吸练习", "睡眠困扰", "supports 入睡节律目标", ComponentStatus.Ready, "无冲突，可确认运行"),
        CoordComponent("cc-02", "卧室光线与遮光调整", "睡眠困扰", "supports 睡眠连续性目标", ComponentStatus.Ready, "无冲突，可确认运行"),
        CoordComponent("cc-03", "晨练时段安排", "高血压管理", "requires 与晚间任务时间协调", ComponentStatus.Waiting, "时间冲突 cf-02：待用户选择时间方案"),
        CoordComponent("cc-04", "低钠饮食调整", "高血压管理", "requires 营养总量核算", ComponentStatus.Waiting, "营养总量 cf-03：待专业人员确认调整"),
        CoordComponent("cc-05", "晚间草本茶饮候选", "睡眠困扰", "requires 药事安全筛查", ComponentStatus.Blocked, "用药冲突 cf-04：已阻断，转药师队列"),
        CoordComponent("cc-06", "医师随访引用（医疗）", "高血压管理", "requires 医嘱边界复核", ComponentStatus.Waiting, "专业指示冲突 cf-05：转接诊医师，不修改医嘱"),
    )
}
