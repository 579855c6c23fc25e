/*
 * Holds fixed positioning copy: a compile-time tagline plus four FsPositioning entries. Each entry
 * pairs a headline and claim with a contrasting industry practice and four evidence lines. Each
 * entry also carries a route string in to and a label for it.
 */
package com.vellenex.app.data.mock

object MockPositioning {
    /**
     * Declared const, so its value is fixed at compile time and usable wherever a constant
     * expression is needed.
     */
    const val TAGLINE = "市面上不缺健康 App、不缺穿戴设备、不缺体检报告——缺的是把它们串成一条「有责任人、有证据、有复盘」的服务链。"

    /**
     * Kept in display order, and each key is distinct so it can identify an entry. The to values
     * all start with app/ and point at different destinations, such as app/medication for the
     * medical-bridge entry. Each toLabel describes where its route leads.
     */
    val items = listOf(
        FsPositioning(
            key = "closed-loop",
            headline = "不是设备，是一条服务链",
            claim = "把散在各处的健康数据，变成一条可追责的服务链——从采集到复盘，每一环都有责任人和证据。",
            contrast = "多数产品卖设备、卖课程、卖报告，各管一段，中间断链。",
            evidence = listOf(
                "设备/自报/检查数据统一进入「观察」，来源分别标注",
                "算法模型把观察组织为「理解」（解读 + 四维评估）",
                "套餐/任务/服务组织「干预」，交易与药事完成「服务」",
                "阶段复盘推动「调整」，形成观察—理解—行动—反馈循环",
            ),
            to = "app/journey-live",
            toLabel = "看我的服务过程",
        ),
        FsPositioning(
            key = "discipline",
            headline = "克制，是我们的可信度",
            claim = "别人都在夸大，我们把「不做什么」写进规则——这才是健康服务该有的可信。",
            contrast = "行业常见：把厂商推算当实测、造一个「健康总分」、跨设备硬比。",
            evidence = listOf(
                "厂商推算值绝不与实测值混用，逐项标注来源",
                "不合成未经验证的健康总分（资料齐全度 ≠ 健康评分）",
                "换设备/算法形成「方法断点」，不跨型号直接比较",
                "颜色与异常阈值来自批准规则，无规则不渲染「正常/危险」",
            ),
            to = "app/evaluation",
            toLabel = "看四维评估怎么做",
        ),
        FsPositioning(
            key = "medical-bridge",
            headline = "医疗不越界，但能衔接",
            claim = "平台是非医疗机构，但把互联网医院、药房、审方、代煎合规地串成一条链。",
            contrast = "健康 App 碰不了医疗，医院又管不了日常——中间是断的。",
            evidence = listOf(
                "诊疗、处方、药事由合作医疗机构与药房依法独立服务",
                "处方经来源核验 → 药师审方 → 调配复核 → 代煎放行，全程留痕",
                "未审方不开放购买，平台不按库存自动改方",
                "涉及诊断/用药的反馈一律进入专业流程，不自行处置",
            ),
            to = "app/medication",
            toLabel = "看我的用药流程",
        ),
        FsPositioning(
            key = "reverse",
            headline = "慢病逆转，不承诺七天",
            claim = "冷静地跟踪血糖、血压、尿酸的长期逆转，逐项给出目标区间与达标状态。",
            contrast = "行业常见：「七天见效」「包治」，把观察波动包装成疗效。",
            evidence = listOf(
                "逆转指标逐项标注目标区间（来自批准路径，非通用医学标准）",
                "达标 ≠ 治愈；达标仅表示观察指标进入目标区间",
                "方法一致（设备/算法/用药未变更）才可比较，否则形成方法断点",
                "最终结论由专业主体判断，平台不宣称「逆转确诊」",
            ),
            to = "app/reverse-tracking",
            toLabel = "看逆转跟踪",
        ),
    )
}
