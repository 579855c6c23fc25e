/*
 * Holds fixed demo data for one group tenant: its contract, members, benefits, report slices and
 * invoices. It also has a helper that turns integer fen into yuan text. Properties are built once,
 * in declaration order, when the object is first used. Later lists read from earlier ones, such as
 * benefits reading tenant.name.
 */
package com.vellenex.app.data.mock

import java.util.Locale

/** 集团 B 端演示数据。 */
object MockGroup {

    val tenant = GroupTenant(
        "grp-demo-001",
        "示例集团",
        "GRP-DEMO-2026-001",
        "员工稳态健康计划 · 标准组合",
        "2026-10-01 ~ 2027-09-30",
        100,
        62,
        "active",
        "集团管理员",
        "400-000-0000",
    )

    /**
     * Invited and Disabled entries pass only four arguments and use the GroupMember defaults for
     * the rest.
     */
    val members = listOf(
        GroupMember("gm-001", "林晚", "产品", GroupMemberStatus.Active, "2026-10-02", true),
        GroupMember("gm-002", "周强", "研发", GroupMemberStatus.Active, "2026-10-03", true),
        GroupMember("gm-003", "吴桂芳", "运营", GroupMemberStatus.Active, "2026-10-05", false),
        GroupMember("gm-004", "郑凯", "销售", GroupMemberStatus.Invited),
        GroupMember("gm-005", "陈静", "客服", GroupMemberStatus.Active, "2026-10-06", true),
        GroupMember("gm-006", "何岚", "医疗顾问", GroupMemberStatus.Active, "2026-10-07", true),
        GroupMember("gm-007", "赵敏", "财务", GroupMemberStatus.Disabled),
        GroupMember("gm-008", "孙磊", "研发", GroupMemberStatus.Invited),
    )

    /**
     * Must stay below tenant, because object initializers run top to bottom and tenant.name would
     * not be set yet.
     */
    val benefits = listOf(
        GroupBenefit("gb-1", "员工稳态健康计划", "睡眠/压力/体重管理 · 五法任务", 3, 1, tenant.name),
        GroupBenefit("gb-2", "年度健康评估", "1 次评估 + 报告解读", 1, 0, tenant.name),
        GroupBenefit("gb-3", "健康管理师健康顾问", "每季度 1 次", 4, 2, tenant.name),
    )

    val report = listOf(
        GroupReportSlice("activation", "权益开通率", 62, 0.62),
        GroupReportSlice("usage", "近 30 天使用率", 62, 0.48),
        GroupReportSlice("sleep", "睡眠域有数据覆盖", 41, 0.66),
        GroupReportSlice("stress", "压力域有数据覆盖", 8, 0.50),
    )

    val invoices = listOf(
        GroupInvoice("inv-demo-001", "2026-10", 0, "pending"),
    )

    /** 最小样本数阈值。 */
    const val MIN_SAMPLE = 10

    /**
     * Divides by 100.0 and prints two decimals, so 12345 becomes "¥123.45" and 0 becomes "¥0.00".
     */
    fun formatFen(fen: Int): String = "¥" + "%.2f".format(Locale.CHINA, fen / 100.0)
}
