/*
 * Maps route strings to navigation metadata: the bottom tab a route belongs to, its page hierarchy
 * (section, group, back target, depth), its theory-map view and its journey stage. Tab and stage
 * come from ordered pair lists that are scanned on each call, and page levels come from a map
 * built once when the file is initialised. Every lookup compares keys literally: an exact key or
 * the longest key where the route starts with key + "/" wins, and anything else gives null.
 * Placeholders such as {id} are never expanded, so "app/orders/42" resolves through "app/orders"
 * and not through "app/orders/{id}".
 */
package com.vellenex.app.core.nav

/** 客户端导航表：
 *    · 页面层级:      section(所属大 Tab) / group(分段归属) / parent(回退到的上一级) / depth(1=根)
 *    · 交织理论地图:  路由 → 地图视图
 *    · 旅程阶段:      路由 → 所属阶段（识别·采集·理解·干预·兑现·复盘）
 *    · 五大 Tab:      路由 → 所属的底部 Tab
 *  匹配规则：精确匹配优先，否则最长前缀（详情/深页归入父区）；
 *  查不到返回 null（各页面自行决定 fallback）。 */
data class PageLevel(
    /** 所属大 Tab：首页/健康/互联网医院/商城/我的 */
    val section: String,
    /** 分段归属：null = 不分段 */
    val group: String?,
    /** 详情页/标题的返回目标 */
    val parent: String,
    /** 层级深度：1 = 入口，≥2 = 详情 */
    val depth: Int,
)

/** 路由 → 所属的底部 Tab（顶层 Tab 路由 = 自身）。 */
private val PATH_TAB: List<Pair<String, String>> = listOf(
    "app/home" to "app/home",
    "app/intel" to "app/home",
    "app/tasks" to "app/home",
    "app/execution" to "app/home",
    "app/assistant" to "app/home",
    "app/search" to "app/home",
    "app/health" to "app/health",
    "app/sleep-detail" to "app/health",
    "app/osas" to "app/health",
    "app/data" to "app/health",
    "app/trends" to "app/health",
    "app/metric" to "app/health",
    "app/metric/{key}?tab={tab}" to "app/health",
    "app/composition" to "app/health",
    "app/ecg" to "app/health",
    "app/ecg/archive" to "app/health",
    "app/sport?tab={tab}" to "app/health",
    "app/women" to "app/health",
    "app/report" to "app/health",
    "app/health/hospital-report" to "app/health",
    "app/health/lab-vision" to "app/health",
    "app/data-transparency" to "app/health",
    "app/device-hub" to "app/health",
    "app/measure" to "app/health",
    "app/micro-check" to "app/health",
    "app/micro-check/report" to "app/health",
    "app/devices" to "app/health",
    "app/device-settings" to "app/health",
    "app/device/manage" to "app/health",
    "app/device/monitor" to "app/health",
    "app/device/other" to "app/health",
    "app/device/about" to "app/health",
    "app/device/extra" to "app/health",
    "app/device/camera" to "app/health",
    "app/chronic/guide" to "app/me",
    "app/layers?tab={tab}" to "app/me",
    "app/modelmap" to "app/me",
    "app/knowledge" to "app/me",
    "app/steady/layers" to "app/me",
    "app/steady/methods" to "app/me",
    "app/steady/rebuild" to "app/me",
    "app/steady/channel-map" to "app/me",
    "app/steady/hdeb" to "app/chronic",
    "app/conditions" to "app/chronic",
    "app/conditions/{id}" to "app/chronic",
    "app/onboarding" to "app/chronic",
    "app/baseline" to "app/chronic",
    "app/ai-judgement?tab={tab}" to "app/chronic",
    "app/service" to "app/chronic",
    "app/chronic" to "app/chronic",
    "app/review" to "app/chronic",
    "app/reverse-tracking" to "app/chronic",
    "app/exam-conclusion" to "app/chronic",
    "app/plan?tab={tab}" to "app/chronic",
    "app/goal" to "app/chronic",
    "app/packages" to "app/chronic",
    "app/packages?tab={tab}" to "app/chronic",
    "app/packages/compare" to "app/chronic",
    "app/packages/pathway/{pathway}?tier={tier}" to "app/chronic",
    "app/confirm" to "app/chronic",
    "app/confirm/{tierId}" to "app/chronic",
    "app/mall" to "app/mall",
    "app/orders" to "app/me",
    "app/orders/{id}" to "app/me",
    "app/after-sales/{caseId}" to "app/me",
    "app/discover" to "app/mall",
    "app/ai" to "app/mall",
    "app/cart" to "app/mall",
    "app/product/{id}" to "app/mall",
    "app/checkout" to "app/mall",
    "app/mall/classic" to "app/mall",
    "app/mall/product/{id}" to "app/mall",
    "app/today" to "app/home",
    "app/account" to "app/me",
    "app/herbs" to "app/mall",
    "app/herbs/lens" to "app/mall",
    "app/formulas" to "app/mall",
    "app/mall/merchant" to "app/mall",
    "app/mall/cross-border" to "app/mall",
    "app/mall/cross-border/order" to "app/mall",
    "app/herbal-tea" to "app/mall",
    "app/booking" to "app/chronic",
    "app/support" to "app/chronic",
    "app/journey-live" to "app/chronic",
    "app/clinical" to "app/chronic",
    "app/clinical/consult" to "app/chronic",
    "app/clinical/care" to "app/chronic",
    "app/clinical/rx" to "app/chronic",
    "app/clinical/pharmacy" to "app/chronic",
    "app/clinical/drugstore" to "app/chronic",
    "app/clinical/safety" to "app/chronic",
    "app/medication" to "app/chronic",
    "app/records" to "app/chronic",
    "app/referral" to "app/chronic",
    "app/credential-verify" to "app/chronic",
    "app/clinics" to "app/chronic",
    "app/clinics/tier/{tier}" to "app/chronic",
    "app/clinics/{id}" to "app/chronic",
    "app/me" to "app/me",
    "app/more" to "app/me",
    "app/platform-admin" to "app/me",
    "app/addresses" to "app/me",
    "app/family" to "app/me",
    "app/elder" to "app/me",
    "app/messages" to "app/me",
    "app/privacy" to "app/me",
    "app/legal" to "app/me",
    "app/about?tab={tab}" to "app/me",
    "app/transparency" to "app/me",
    "app/group" to "app/me",
    "app/demo-tour" to "app/me",
    "app/deeplink" to "app/me",
)

/** 不显示五大 Tab bar 的独立页：
 *  · app/splash —— 启动屏
 *  · app/login  —— 登录 / 注册
 */
val APP_CHROMELESS: Set<String> = setOf("app/splash", "app/login")

/** 五大 Tab（底部导航）。*/
enum class AppTab(val route: String, val label: String) {
    // Each route here is one of the five distinct values used in PATH_TAB, so tabLabelForRoute
    // finds a label for every route that tabForRoute covers; a new tab value in PATH_TAB with no
    // entry here would make that label lookup return null.
    Today("app/home",   "首页"),
    Plan ("app/health", "健康数据"),
    Ring ("app/chronic",    "互联网医院"),
    Shop ("app/mall",   "健康商城"),
    Me   ("app/me",     "我的");
}

/** Tab 显示文案；plain = true 时用简化文案。*/
fun AppTab.displayLabel(plain: Boolean): String = if (!plain) label else when (this) {
    // The when is exhaustive over AppTab with no else branch, so adding an enum entry stops
    // compilation until it gets a plain label here.
    AppTab.Today -> "今天"
    AppTab.Plan  -> "方案"
    AppTab.Ring  -> "身体"
    AppTab.Shop  -> "商城"
    AppTab.Me    -> "我的"
}

/** 路由所属大 Tab（最长前缀匹配）；未覆盖返回 null。*/
fun tabForRoute(route: String): String? =
    PATH_TAB
        .filter { route == it.first || route.startsWith(it.first + "/") }
        .maxByOrNull { it.first.length }
        ?.second

/** 路由实际挂载的底部 Tab：订单与售后页挂「我的」，其余同 tabForRoute；未覆盖 = null。*/
fun visibleTabForRoute(route: String): String? {
    // Only routes present in PATH_TAB are considered at all; an orders route missing from that
    // list returns null before the override below is checked.
    val tab = tabForRoute(route) ?: return null
    // PATH_TAB already maps orders and after-sales routes to "app/me", so this override currently
    // returns the same value tabForRoute would; it keeps those pages under "我的" even if their
    // PATH_TAB entries change. For example, "app/orders/42" matches only the key "app/orders",
    // which gives app/me, and the override then also yields app/me.
    return if (route == "app/orders" || route.startsWith("app/orders/") || route.startsWith("app/after-sales")) {
        "app/me"
    } else {
        // Longest-prefix example: "app/chronic/guide" matches both "app/chronic/guide" (app/me)
        // and "app/chronic" (app/chronic), and the longer key wins, giving app/me. The "/"
        // boundary stops "app/me" from matching "app/messages".
        tab
    }
}

/** 路由应亮的底部 Tab 的 label；未覆盖 = null。*/
fun tabLabelForRoute(route: String): String? =
    visibleTabForRoute(route)?.let { v -> AppTab.entries.firstOrNull { it.route == v }?.label }

/**
 * Writes one entry into the builder map; a second call with the same route replaces the earlier
 * PageLevel, so the last call for a key wins.
 */
private fun putPageLevel(
    map: MutableMap<String, PageLevel>,
    route: String,
    section: String,
    group: String?,
    parent: String,
    depth: Int,
) {
    map[route] = PageLevel(section, group, parent, depth)
}

/** 页面层级表。键 = 路由（匹配时精确优先、否则取最长前缀）。*/
private fun buildPageLevels(): Map<String, PageLevel> {
    // Entry order does not affect lookups, because matchLevel selects by exact key or by key
    // length and never by insertion order.
    val m = mutableMapOf<String, PageLevel>()
    // Tab 根与入口
    putPageLevel(m, "app/home", "app/home", null, "app/home", 1)
    // For the tab roots the group, parent and section all point to the root itself, so going back
    // from a root stays on that root; home and me use a null group, meaning they are not
    // segmented.
    putPageLevel(m, "app/health", "app/health", "app/health", "app/health", 1)
    putPageLevel(m, "app/today", "app/home", null, "app/home", 2)
    putPageLevel(m, "app/chronic", "app/chronic", "app/chronic", "app/chronic", 1)
    // This key is placed in the me section even though it starts with "app/chronic". The exact
    // match keeps it there, and any deeper route such as "app/chronic/guide/x" also resolves here
    // because this is the longer prefix.
    putPageLevel(m, "app/chronic/guide", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/service", "app/chronic", "app/chronic", "app/chronic", 2)
    putPageLevel(m, "app/mall", "app/mall", "app/mall", "app/mall", 1)
    // Depth 3 with parent "app/discover" places this page under discover, not directly under the
    // mall root.
    putPageLevel(m, "app/mall/classic", "app/mall", "app/discover", "app/discover", 3)
    putPageLevel(m, "app/me", "app/me", null, "app/me", 1)
    // 首页二级
    putPageLevel(m, "app/intel", "app/home", null, "app/home", 2)
    putPageLevel(m, "app/tasks", "app/home", null, "app/home", 2)
    putPageLevel(m, "app/assistant", "app/home", null, "app/home", 2)
    putPageLevel(m, "app/search", "app/home", null, "app/home", 2)
    // The parent is the tasks page rather than home, so back from execution goes to tasks first;
    // depth 3 turns on the location bar.
    putPageLevel(m, "app/execution", "app/home", null, "app/tasks", 3)
    // 健康数据
    putPageLevel(m, "app/sleep-detail", "app/health", "app/health", "app/health", 3)
    putPageLevel(m, "app/osas", "app/health", "app/health", "app/health", 3)
    putPageLevel(m, "app/data", "app/health", "app/data", "app/health", 2)
    putPageLevel(m, "app/trends", "app/health", "app/data", "app/data", 3)
    putPageLevel(m, "app/metric", "app/health", "app/data", "app/data", 3)
    // The group is "app/data" but back goes to "app/trends", so group and parent can differ. This
    // templated key is only hit when the caller passes the literal template string.
    putPageLevel(m, "app/metric/{key}?tab={tab}", "app/health", "app/data", "app/trends", 4)
    putPageLevel(m, "app/ecg", "app/health", "app/data", "app/data", 3)
    putPageLevel(m, "app/ecg/archive", "app/health", "app/data", "app/ecg", 4)
    putPageLevel(m, "app/composition", "app/health", "app/data", "app/data", 3)
    putPageLevel(m, "app/sport?tab={tab}", "app/health", "app/data", "app/data", 3)
    putPageLevel(m, "app/women", "app/health", "app/data", "app/data", 3)
    putPageLevel(m, "app/report", "app/health", "app/data", "app/data", 3)
    putPageLevel(m, "app/health/hospital-report", "app/health", "app/data", "app/data", 3)
    putPageLevel(m, "app/health/lab-vision", "app/health", "app/data", "app/data", 3)
    putPageLevel(m, "app/data-transparency", "app/health", "app/data", "app/data", 3)
    // 设备
    putPageLevel(m, "app/device-hub", "app/health", "app/device-hub", "app/health", 2)
    putPageLevel(m, "app/measure", "app/health", "app/device-hub", "app/device-hub", 3)
    putPageLevel(m, "app/micro-check", "app/health", "app/device-hub", "app/device-hub", 3)
    // A depth-4 page whose parent is the depth-3 micro-check page, which in turn returns to
    // device-hub: a three-step back chain inside the device group.
    putPageLevel(m, "app/micro-check/report", "app/health", "app/device-hub", "app/micro-check", 4)
    putPageLevel(m, "app/devices", "app/health", "app/device-hub", "app/device-hub", 3)
    putPageLevel(m, "app/device-settings", "app/health", "app/device-hub", "app/device-hub", 3)
    // All six "app/device/..." pages return to device-settings, although none of them shares that
    // route as a string prefix.
    putPageLevel(m, "app/device/manage", "app/health", "app/device-hub", "app/device-settings", 4)
    putPageLevel(m, "app/device/monitor", "app/health", "app/device-hub", "app/device-settings", 4)
    putPageLevel(m, "app/device/other", "app/health", "app/device-hub", "app/device-settings", 4)
    putPageLevel(m, "app/device/about", "app/health", "app/device-hub", "app/device-settings", 4)
    putPageLevel(m, "app/device/extra", "app/health", "app/device-hub", "app/device-settings", 4)
    putPageLevel(m, "app/device/camera", "app/health", "app/device-hub", "app/device-settings", 4)
    // 我的 Tab 下的知识页
    putPageLevel(m, "app/layers?tab={tab}", "app/me", null, "app/chronic/guide", 3)
    putPageLevel(m, "app/modelmap", "app/me", null, "app/steady/channel-map", 3)
    putPageLevel(m, "app/knowledge", "app/me", null, "app/chronic/guide", 3)
    putPageLevel(m, "app/steady/layers", "app/me", null, "app/chronic/guide", 3)
    putPageLevel(m, "app/steady/methods", "app/me", null, "app/chronic/guide", 3)
    putPageLevel(m, "app/steady/rebuild", "app/me", null, "app/chronic/guide", 3)
    putPageLevel(m, "app/steady/channel-map", "app/me", null, "app/chronic/guide", 3)
    // 互联网医院 Tab
    putPageLevel(m, "app/steady/hdeb", "app/chronic", "app/chronic", "app/chronic", 2)
    // Onboarding and baseline form a chain: baseline (depth 4) goes back to onboarding (3), which
    // goes back to steady/hdeb (2), which goes back to the app/chronic root.
    putPageLevel(m, "app/onboarding", "app/chronic", "app/chronic", "app/steady/hdeb", 3)
    putPageLevel(m, "app/baseline", "app/chronic", "app/chronic", "app/onboarding", 4)
    putPageLevel(m, "app/ai-judgement?tab={tab}", "app/chronic", "app/chronic", "app/chronic", 2)
    putPageLevel(m, "app/conditions", "app/chronic", "app/packages", "app/chronic", 2)
    putPageLevel(m, "app/conditions/{id}", "app/chronic", "app/packages", "app/conditions", 4)
    putPageLevel(m, "app/review", "app/chronic", "app/chronic", "app/chronic", 3)
    putPageLevel(m, "app/reverse-tracking", "app/chronic", "app/chronic", "app/chronic", 3)
    putPageLevel(m, "app/exam-conclusion", "app/chronic", "app/chronic", "app/chronic", 3)
    // 方案
    putPageLevel(m, "app/packages", "app/chronic", "app/packages", "app/chronic", 2)
    // Both the bare and the templated packages keys exist. A filled route like
    // "app/packages?tab=x" matches neither, because it is not exact and has no "/" after the key,
    // so matchLevel returns null for it.
    putPageLevel(m, "app/packages?tab={tab}", "app/chronic", "app/packages", "app/chronic", 2)
    putPageLevel(m, "app/plan?tab={tab}", "app/chronic", "app/packages", "app/chronic", 3)
    // The parent value is the literal templated string "app/plan?tab={tab}", and parentOf returns
    // it exactly as written.
    putPageLevel(m, "app/goal", "app/chronic", "app/packages", "app/plan?tab={tab}", 4)
    putPageLevel(m, "app/packages/compare", "app/chronic", "app/packages", "app/packages", 4)
    putPageLevel(m, "app/packages/pathway/{pathway}?tier={tier}", "app/chronic", "app/packages", "app/packages", 4)
    putPageLevel(m, "app/confirm", "app/chronic", "app/packages", "app/packages", 4)
    putPageLevel(m, "app/confirm/{tierId}", "app/chronic", "app/packages", "app/packages", 4)
    // 互联网医院二级
    putPageLevel(m, "app/booking", "app/chronic", "app/clinical", "app/chronic", 2)
    putPageLevel(m, "app/support", "app/chronic", "app/chronic", "app/chronic", 2)
    putPageLevel(m, "app/journey-live", "app/chronic", "app/chronic", "app/chronic", 2)
    putPageLevel(m, "app/clinical", "app/chronic", "app/clinical", "app/chronic", 2)
    putPageLevel(m, "app/clinical/consult", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/clinical/care", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/clinical/rx", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/clinical/drugstore", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/clinical/safety", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/medication", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/records", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/referral", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/clinical/pharmacy", "app/chronic", "app/clinical", "app/clinical", 3)
    putPageLevel(m, "app/clinics", "app/chronic", "app/clinical", "app/clinical", 3)
    // The tier list has the same depth (3) as the clinics page it returns to, so showLocationBar
    // is true for both.
    putPageLevel(m, "app/clinics/tier/{tier}", "app/chronic", "app/clinical", "app/clinics", 3)
    putPageLevel(m, "app/clinics/{id}", "app/chronic", "app/clinical", "app/clinics", 4)
    putPageLevel(m, "app/credential-verify", "app/chronic", "app/clinical", "app/clinical", 3)
    // 我的二级
    putPageLevel(m, "app/more", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/orders", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/orders/{id}", "app/me", null, "app/orders", 3)
    // After-sales returns to the orders list, matching the override in visibleTabForRoute that
    // keeps it under the me tab.
    putPageLevel(m, "app/after-sales/{caseId}", "app/me", null, "app/orders", 3)
    // 商城二级
    putPageLevel(m, "app/discover", "app/mall", "app/discover", "app/mall", 2)
    putPageLevel(m, "app/ai", "app/mall", "app/mall", "app/mall", 2)
    putPageLevel(m, "app/cart", "app/mall", "app/mall", "app/mall", 3)
    putPageLevel(m, "app/product/{id}", "app/mall", "app/mall", "app/mall", 4)
    putPageLevel(m, "app/checkout", "app/mall", "app/mall", "app/cart", 4)
    putPageLevel(m, "app/herbs", "app/mall", "app/discover", "app/discover", 3)
    putPageLevel(m, "app/herbs/lens", "app/mall", "app/discover", "app/discover", 3)
    putPageLevel(m, "app/formulas", "app/mall", "app/discover", "app/discover", 3)
    putPageLevel(m, "app/mall/merchant", "app/mall", "app/discover", "app/discover", 3)
    // Cross-border forms its own group at depth 2, and its order page returns to it rather than to
    // the mall root.
    putPageLevel(m, "app/mall/cross-border", "app/mall", "app/mall/cross-border", "app/mall", 2)
    putPageLevel(m, "app/mall/cross-border/order", "app/mall", "app/mall/cross-border", "app/mall/cross-border", 3)
    putPageLevel(m, "app/herbal-tea", "app/mall", "app/mall", "app/mall", 2)
    // 我的 Tab 其余页
    putPageLevel(m, "app/family", "app/me", null, "app/me", 2)
    // The elder page is reached through family and returns there, at depth 3.
    putPageLevel(m, "app/elder", "app/me", null, "app/family", 3)
    putPageLevel(m, "app/messages", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/privacy", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/legal", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/addresses", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/group", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/platform-admin", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/about?tab={tab}", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/transparency", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/demo-tour", "app/me", null, "app/me", 2)
    putPageLevel(m, "app/deeplink", "app/me", null, "app/me", 2)

    // Splash and login are the chromeless routes and are absent from PATH_TAB, so tabForRoute
    // gives null for them while sectionOf gives app/home. At depth 1 they never show the location
    // bar.
    putPageLevel(m, "app/splash", "app/home", null, "app/splash", 1)
    putPageLevel(m, "app/login", "app/home", null, "app/splash", 1)
    // The not-found page is registered as a depth-1 page under home, so back from it goes to
    // app/home.
    putPageLevel(m, "app/not-found", "app/home", null, "app/home", 1)
    return m
}

/**
 * Evaluated once during file-level initialisation; every later lookup reads this same map.
 */
private val PAGE_LEVELS: Map<String, PageLevel> = buildPageLevels()

/** 路由 → 旅程阶段。 */
private val PATH_STAGE: List<Pair<String, String>> = listOf(
    "app/goal" to "identify",
    "app/onboarding" to "identify",
    "app/health" to "collect",
    "app/devices" to "collect",
    "app/device-hub" to "collect",
    "app/measure" to "collect",
    "app/micro-check" to "collect",
    "app/device-settings" to "collect",
    "app/device/manage" to "collect",
    "app/trends" to "collect",
    "app/metric" to "collect",
    "app/sport?tab={tab}" to "collect",
    "app/osas" to "understand",
    "app/women" to "understand",
    "app/report" to "collect",
    "app/messages" to "fulfill",
    "app/layers?tab={tab}" to "understand",
    "app/ai-judgement?tab={tab}" to "understand",
    "app/packages?tab={tab}" to "intervene",
    "app/packages/compare" to "intervene",
    "app/tasks" to "intervene",
    "app/plan?tab={tab}" to "intervene",
    "app/clinical" to "intervene",
    "app/conditions" to "intervene",
    "app/conditions/{id}" to "intervene",
    "app/herbs" to "intervene",
    "app/formulas" to "intervene",
    "app/clinics" to "fulfill",
    "app/clinics/{id}" to "fulfill",
    "app/mall" to "intervene",
    "app/medication" to "fulfill",
    "app/service" to "fulfill",
    "app/booking" to "fulfill",
    "app/support" to "fulfill",
    "app/me" to "fulfill",
    "app/review" to "review",
    "app/reverse-tracking" to "review",
    "app/baseline" to "review",
)

/** 路由 → 页面层级；精确命中优先，否则取最长匹配前缀；都无命中回 null。*/
private fun matchLevel(route: String): PageLevel? =
    PAGE_LEVELS[route] ?: PAGE_LEVELS.entries
        .filter { route.startsWith(it.key + "/") }
        .maxByOrNull { it.key.length }
        ?.value

/**
 * matchLevel first tries a direct map get and only scans all entries when that misses. The scan
 * keeps keys for which the route starts with key + "/" and picks the longest, so
 * "app/micro-check/report/1" resolves to "app/micro-check/report" (depth 4) rather than
 * "app/micro-check" (depth 3).
 */
fun pageLevelOf(route: String): PageLevel? = matchLevel(route)

/** 所属大 Tab；未覆盖 = null。*/
fun sectionOf(route: String): String? = matchLevel(route)?.section

/** 上一级回退目标；未覆盖 = null。*/
fun parentOf(route: String): String? = matchLevel(route)?.parent

/** 层级深度：1 = 入口，≥2 = 详情；未覆盖 = null。*/
fun depthOf(route: String): Int? = matchLevel(route)?.depth

/** 深度 ≥3 的页面显示层级位置栏；未覆盖按深度 0 处理。*/
fun showLocationBar(route: String): Boolean = (depthOf(route) ?: 0) >= 3

/** 交织理论地图视图：诊疗类路由归 app/clinical；其余按所属 Tab，
 *  首页映射到 app/layers，app/service 映射到 app/tasks；未覆盖 = null。*/
fun theoryTabForRoute(route: String): String? {
    // Clinical prefixes are checked before any tab lookup and without a "/" boundary.
    // "app/clinical/rx" therefore becomes app/clinical, even though tabForRoute would give
    // app/chronic, and "app/clinics/7" is caught by the "app/clinics" prefix.
    return when {
        route.startsWith("app/clinical") || route.startsWith("app/clinics") ||
            route.startsWith("app/medication") || route.startsWith("app/referral") ||
            route.startsWith("app/records") || route.startsWith("app/credential-verify")
            -> "app/clinical"
        else -> {
            // The service route is singled out before tabForRoute, because PATH_TAB would report
            // it as app/chronic. Home-tab routes map to app/layers, for example "app/search" to
            // app/home to app/layers, while other tabs pass through unchanged. An uncovered route
            // leaves t null, which the else branch returns as null.
            val t = if (route == "app/service" || route.startsWith("app/service/")) "app/service" else tabForRoute(route)
            when (t) {
                "app/home"    -> "app/layers"
                "app/service" -> "app/tasks"
                else        -> t
            }
        }
    }
}

/** 路由所属旅程阶段（identify/collect/understand/intervene/fulfill/review，最长前缀匹配）；未覆盖 = null。*/
fun stageForRoute(route: String): String? =
    PATH_STAGE
        .filter { route == it.first || route.startsWith(it.first + "/") }
        .maxByOrNull { it.first.length }
        ?.second
