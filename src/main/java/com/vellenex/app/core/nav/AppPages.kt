/*
 * Registers the app's pages as AppPage entries, each with a short code, a navigation route
 * pattern, a display title and, where given, a PageKind tag (Health, Transaction or Clinical). The
 * same list is also indexed by route. Routes are pattern strings rather than concrete paths. Brace
 * segments such as {id} and query parts such as ?tab={tab} stay literally in the string, so a
 * lookup must use the pattern exactly as it is written here.
 */
package com.vellenex.app.core.nav

import com.vellenex.app.core.subject.PageKind

/**
 * 全量页面登记表；[byRoute] 按 route 索引。
 */
object AppPages {
    /**
     * The list keeps its written order, and that order is not sorted by code: A82 comes before
     * A08-1, and A100 comes before C02. Entries that pass no kind get null. Titles are not unique:
     * "神论三层" labels both app/steady/layers (A08-1) and app/layers?tab={tab} (A08). Several routes
     * share a prefix but are separate entries, for example app/metric (A53b) and
     * app/metric/{key}?tab={tab} (A53), app/ecg and app/ecg/archive, and app/clinics,
     * app/clinics/tier/{tier} and app/clinics/{id}. Because of this, a prefix match would be
     * ambiguous.
     */
    val all: List<AppPage> = listOf(
        AppPage("A01", "app/splash", "启动"),
        AppPage("A02", "app/login", "登录与主体"),
        AppPage("A03", "app/home", "今日"),
        AppPage("A82", "app/intel", "本期情报", PageKind.Health),
        AppPage("A08-1", "app/steady/layers", "神论三层", PageKind.Health),
        AppPage("A08-2", "app/steady/hdeb", "四位一体", PageKind.Health),
        AppPage("A08-3", "app/steady/methods", "五法协同", PageKind.Health),
        AppPage("A08-4", "app/steady/rebuild", "稳态重建", PageKind.Health),
        AppPage("A08-5", "app/steady/channel-map", "通道映射", PageKind.Health),
        AppPage("A86", "app/transparency", "我们的数据纪律"),
        AppPage("A87", "app/data-transparency", "数据透明面板", PageKind.Health),
        AppPage("A04", "app/goal", "目标选择"),
        AppPage("A05", "app/onboarding", "渐进建档"),
        AppPage("A06", "app/devices", "设备绑定"),
        AppPage("A07", "app/trends", "趋势", PageKind.Health),
        AppPage("A08", "app/layers?tab={tab}", "神论三层", PageKind.Health),
        AppPage("A09", "app/plan?tab={tab}", "管理方案", PageKind.Health),
        AppPage("A84", "app/chronic", "套餐 · 进度", PageKind.Health),
        AppPage("A84-G", "app/chronic/guide", "科普 · 通识", PageKind.Health),
        AppPage("A79", "app/packages?tab={tab}", "改善套餐"),
        AppPage("A10", "app/packages/compare", "套餐对比"),
        AppPage("A16P", "app/packages/pathway/{pathway}?tier={tier}", "改善套餐路径"),
        AppPage("A11", "app/confirm", "确认下单"),
        AppPage("A11-1", "app/confirm/{tierId}", "确认下单（档位）"),
        AppPage("A53b", "app/metric", "指标档案入口", PageKind.Health),
        AppPage("A12", "app/tasks", "今日任务", PageKind.Health),
        AppPage("A13", "app/execution", "执行记录", PageKind.Health),
        AppPage("A14", "app/review", "复盘", PageKind.Health),
        AppPage("A15", "app/family", "家庭授权"),
        AppPage("A81", "app/elder", "长辈模式"),
        AppPage("A74", "app/addresses", "收货地址", PageKind.Transaction),
        AppPage("A75", "app/group", "集团服务", PageKind.Transaction),
        AppPage("A16", "app/mall", "今日匹配", PageKind.Transaction),
        AppPage("A100", "app/orders", "我的订单", PageKind.Transaction),
        AppPage("A101", "app/orders/{id}", "订单详情", PageKind.Transaction),
        AppPage("A102", "app/after-sales/{caseId}", "售后详情", PageKind.Transaction),
        AppPage("C02", "app/discover", "发现", PageKind.Transaction),
        AppPage("C03", "app/ai", "AI 导购", PageKind.Transaction),
        AppPage("C04", "app/cart", "购物袋", PageKind.Transaction),
        AppPage("C05", "app/product/{id}", "商品详情", PageKind.Transaction),
        AppPage("C06", "app/checkout", "结算", PageKind.Transaction),
        AppPage("A17", "app/clinical", "医药", PageKind.Clinical),
        AppPage("A23", "app/clinical/consult", "互联网复诊", PageKind.Clinical),
        AppPage("A23-1", "app/clinical/care", "照护消息", PageKind.Clinical),
        AppPage("A24", "app/clinical/rx", "处方中心", PageKind.Clinical),
        AppPage("A25", "app/clinical/pharmacy", "药事履约", PageKind.Clinical),
        AppPage("A26", "app/clinical/drugstore", "药品专区", PageKind.Clinical),
        AppPage("A27", "app/clinical/safety", "用药安全", PageKind.Clinical),
        AppPage("A18", "app/me", "我的", PageKind.Transaction),
        AppPage("A95", "app/more", "更多", PageKind.Transaction),
        AppPage("A18-ADM", "app/platform-admin", "平台管理", PageKind.Transaction),
        AppPage("A19", "app/knowledge", "科普中心"),
        AppPage("A20", "app/support", "售后与工单"),
        AppPage("A21", "app/privacy", "隐私与授权"),
        AppPage("A99", "app/legal", "协议与隐私"),
        AppPage("A83", "app/about?tab={tab}", "了解示例品牌"),
        AppPage("A28", "app/assistant", "AI 助手"),
        AppPage("A31", "app/baseline", "基线建立", PageKind.Health),
        AppPage("A32", "app/booking", "服务预约", PageKind.Transaction),
        AppPage("A34", "app/deeplink", "深链演示"),
        AppPage("A35", "app/conditions", "慢病目录", PageKind.Health),
        AppPage("A36", "app/modelmap", "模型映射图谱"),
        AppPage("A38", "app/measure", "实时测量", PageKind.Health),
        AppPage("A39", "app/micro-check", "微体检", PageKind.Health),
        AppPage("A40", "app/device-settings", "设备设置与校准"),
        AppPage("A40-1", "app/device/monitor", "健康与监测"),
        AppPage("A40-2", "app/device/other", "其他"),
        AppPage("A40-3", "app/device/about", "关于设备"),
        AppPage("A40-4", "app/device/camera", "远程相机"),
        AppPage("A40-5", "app/device/extra", "更多设备设置"),
        AppPage("A41", "app/sleep-detail", "睡眠详情", PageKind.Health),
        AppPage("A42", "app/composition", "身体 · 血液成分", PageKind.Health),
        AppPage("A43", "app/ecg", "心电图", PageKind.Health),
        AppPage("A44", "app/device-hub", "设备中心", PageKind.Health),
        AppPage("A45", "app/ai-judgement?tab={tab}", "AI 判读链路", PageKind.Health),
        AppPage("A48", "app/reverse-tracking", "慢病改善跟踪", PageKind.Health),
        AppPage("A49", "app/journey-live", "服务旅程", PageKind.Transaction),
        AppPage("A50", "app/medication", "我的用药", PageKind.Health),
        AppPage("A77", "app/records", "我的病历", PageKind.Clinical),
        AppPage("A80", "app/referral", "三步转诊", PageKind.Clinical),
        AppPage("A52", "app/data", "数据中心", PageKind.Health),
        AppPage("A53", "app/metric/{key}?tab={tab}", "指标档案", PageKind.Health),
        AppPage("A55", "app/ecg/archive", "心电档案", PageKind.Health),
        AppPage("A56", "app/micro-check/report", "微体检报告", PageKind.Health),
        AppPage("A57", "app/sport?tab={tab}", "运动与活动", PageKind.Health),
        AppPage("A58", "app/osas", "睡眠呼吸暂停 OSAHS", PageKind.Health),
        AppPage("A59", "app/women", "女性周期", PageKind.Health),
        AppPage("A61", "app/report", "健康报告", PageKind.Health),
        AppPage("A62", "app/messages", "消息中心", PageKind.Transaction),
        AppPage("A63", "app/device/manage", "设备功能", PageKind.Health),
        AppPage("A68", "app/demo-tour", "投资人演示动线"),
        AppPage("A76", "app/search", "全局搜索"),
        AppPage("A69", "app/conditions/{id}", "病种详情"),
        AppPage("A70", "app/herbs", "道地药材与微量元素档案"),
        AppPage("A103", "app/herbs/lens", "拍照识药", PageKind.Transaction),
        AppPage("A71", "app/formulas", "中医经验调理方库"),
        AppPage("A72", "app/clinics", "中医诊所目录", PageKind.Clinical),
        AppPage("A72-2", "app/clinics/tier/{tier}", "中医诊所目录（按层级）", PageKind.Clinical),
        AppPage("A73", "app/clinics/{id}", "诊所详情", PageKind.Clinical),
        AppPage("A88", "app/credential-verify", "合规凭证查验", PageKind.Clinical),
        AppPage("A89", "app/health/hospital-report", "医院报告", PageKind.Health),
        AppPage("A94", "app/health/lab-vision", "检查单据识别", PageKind.Health),
        AppPage("A93", "app/exam-conclusion", "体检结论接入", PageKind.Health),
        AppPage("A90", "app/mall/merchant", "商家店铺", PageKind.Transaction),
        AppPage("A91", "app/mall/cross-border", "跨境专区", PageKind.Transaction),
        AppPage("A92", "app/mall/cross-border/order", "跨境订单", PageKind.Transaction),
        AppPage("A97", "app/herbal-tea", "凉茶定制", PageKind.Transaction),
        AppPage("HUB-H", "app/health", "数据概览", PageKind.Health),
        AppPage("HUB-S", "app/service", "服务中心", PageKind.Transaction),
    )

    /**
     * associateBy keeps the last element when two elements share a key. If two entries ever had
     * the same route string, only the later one would be found here, while all would still contain
     * both. In the current list every route string is distinct, so the map has one key per entry.
     * Keys keep their placeholders, so "app/orders/{id}" is a key, but a filled path such as
     * "app/orders/42" returns null. Likewise "app/plan?tab={tab}" must be looked up with its query
     * part included, because "app/plan" alone is not a key. Nothing here indexes by the code
     * field, so finding a page by a code like "A53" means scanning all.
     */
    val byRoute: Map<String, AppPage> = all.associateBy { it.route }
}
