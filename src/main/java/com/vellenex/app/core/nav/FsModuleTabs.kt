/*
 * Defines the second-level segment tables for the shell modules as route-to-label pairs and draws
 * them as a chip row. FsModuleTabs does the drawing and picks the highlighted chip by route
 * prefix. The Health, Guide, Plan and Service wrappers pass it a fixed table and hide it on pages
 * deeper than two levels. FsSectionTabs instead finds the table from the route through
 * moduleTabsOf. Two composition locals carry the shell's current route and its bottom-tab
 * switcher, and outside the shell they fall back to null and a no-op.
 */
package com.vellenex.app.core.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/** 首页分段：无 */
val HOME_MODULE_TABS: List<Pair<String, String>> = emptyList()

/** 健康二级 tabs（概览/指标/设备） */
val HEALTH_MODULE_TABS: List<Pair<String, String>> = listOf(
    "app/health" to "概览",
    "app/data" to "指标",
    "app/device-hub" to "设备",
)

@Deprecated("IA v9：理解 tab 下线，四域改为今日 › 补齐资料")
val UNDERSTAND_MODULE_TABS: List<Pair<String, String>> = listOf(
    "app/layers" to "三层",
    "app/onboarding" to "四域",
    "app/ai-judgement" to "判读",
)

/** 采购二级 tabs（今日匹配/逛购/跨境） */
val PREFERRED_MODULE_TABS: List<Pair<String, String>> = listOf(
    "app/mall" to "今日匹配",
    "app/discover" to "逛购",
    "app/mall/cross-border" to "跨境",
)

/** 外壳当前路由，默认 null */
val LocalShellRoute: ProvidableCompositionLocal<String?> = compositionLocalOf { null }

/** 外壳的底部 Tab 切换（目标 Tab 根路由）；外壳之外为空操作 */
val LocalShellTabSelect: ProvidableCompositionLocal<(String) -> Unit> = compositionLocalOf { {} }

/** 科普二级 tabs（通识/四域/病种） */
@Deprecated("IA v18：科普不再作为一级 tab，分段表保留仅供旧引用")
val GUIDE_MODULE_TABS: List<Pair<String, String>> = listOf(
    "app/chronic/guide" to "通识",
    "app/steady/hdeb" to "四域",
    "app/conditions" to "病种",
)

/** 方案二级 tabs（我的方案/选购套餐/医疗服务） */
val PLAN_MODULE_TABS: List<Pair<String, String>> = listOf(
    "app/chronic" to "我的方案",
    "app/packages" to "选购套餐",
    "app/clinical" to "医疗服务",
)

/** 服务模块与方案模块共用同一组分段 */
val SERVICE_MODULE_TABS: List<Pair<String, String>> = PLAN_MODULE_TABS

/**
 * 模块内横向分段：选项不超过 5 项时等分铺满整行，超过 5 项时改为横向滚动。
 * 选项为空时不渲染。
 */
@Composable
fun FsModuleTabs(
    options: List<Pair<String, String>>,
    currentRoute: String,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
    /**
     * 用于判定选中项的 route；null 时使用 currentRoute。
     */
    activeRoute: String? = null,
) {
    val active = activeRoute ?: currentRoute
    if (options.isEmpty()) return
    // Up to five options share the row through equal weights; a sixth option turns the row into a
    // horizontal scroller, because weights cannot split an unbounded width.
    val scrollable = options.size > 5
    // 选中项：与 active 相等或为其路径前缀的选项中，路由最长的一项
    val activeIdx = options.withIndex()
        .filter { (_, o) -> active == o.first || active.startsWith(o.first + "/") }
        .maxByOrNull { it.value.first.length }
        ?.index ?: -1
    // activeIdx is -1 when no option matches, so no chip is highlighted. Matching needs an exact
    // route or a "/" boundary, so "app/mallx" does not select "app/mall". For example, with
    // PREFERRED_MODULE_TABS and active "app/mall/cross-border/x", both "app/mall" and
    // "app/mall/cross-border" match. The longer route wins, so 跨境 is selected.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(FsTheme.colors.card.copy(alpha = 0.7f))
            .then(if (scrollable) Modifier.horizontalScroll(rememberScrollState()) else Modifier)
            .padding(horizontal = FsTheme.space.pageH, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        options.forEachIndexed { idx, (r, label) ->
            val selected = idx == activeIdx
            // In scrolling mode each chip gets a 62dp minimum width instead of a weight. The
            // selected chip's click is disabled, so tapping it does not navigate to the route
            // already shown.
            Box(
                modifier = Modifier
                    .then(if (scrollable) Modifier.widthIn(min = 62.dp) else Modifier.weight(1f))
                    .heightIn(min = 34.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(if (selected) FsTheme.colors.brand else Color.Transparent)
                    .clickable(enabled = !selected) { onNavigate(r) }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Labels stay on one line and are cut with an ellipsis, so long labels in narrow
                // weighted chips never change the row height.
                Text(
                    text = label,
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                    color = if (selected) FsTheme.colors.onBrandText else FsTheme.colors.inkA(0.45f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** 健康二级 tabs 条；层级深于 2 时不显示 */
@Composable
fun FsHealthModuleTabs(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
    activeRoute: String? = null,
) {
    // A null depth counts as 0, so the bar still shows when the depth cannot be found.
    if ((depthOf(currentRoute) ?: 0) > 2) return
    // Without an explicit activeRoute, selection is matched against sectionOf(currentRoute) rather
    // than the full route.
    FsModuleTabs(HEALTH_MODULE_TABS, currentRoute, onNavigate, modifier, activeRoute ?: sectionOf(currentRoute))
}

/** 科普二级 tabs 条；层级深于 2 时不显示 */
@Composable
fun FsGuideModuleTabs(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
    activeRoute: String? = null,
) {
    if ((depthOf(currentRoute) ?: 0) > 2) return
    FsModuleTabs(GUIDE_MODULE_TABS, currentRoute, onNavigate, modifier, activeRoute ?: sectionOf(currentRoute))
}

/** 方案模块二级 tabs 条（我的方案/选购套餐/医疗服务）；层级深于 2 时不显示 */
@Composable
fun FsPlanModuleTabs(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
    activeRoute: String? = null,
) {
    if ((depthOf(currentRoute) ?: 0) > 2) return
    FsModuleTabs(PLAN_MODULE_TABS, currentRoute, onNavigate, modifier, activeRoute ?: sectionOf(currentRoute))
}

/** 服务模块二级 tabs 条，分段见 SERVICE_MODULE_TABS；层级深于 2 时不显示 */
@Composable
fun FsServiceModuleTabs(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
    activeRoute: String? = null,
) {
    if ((depthOf(currentRoute) ?: 0) > 2) return
    // SERVICE_MODULE_TABS is the same list as PLAN_MODULE_TABS, so this draws the same bar as
    // FsPlanModuleTabs.
    FsModuleTabs(SERVICE_MODULE_TABS, currentRoute, onNavigate, modifier, activeRoute ?: sectionOf(currentRoute))
}

fun moduleTabsOf(route: String): List<Pair<String, String>> {
    // Routes with no page level, or with a level whose group is null, get no segments.
    val level = pageLevelOf(route) ?: return emptyList()
    if (level.group == null) return emptyList()
    // Both "app/service" and "app/chronic" map to the plan table. Any other section, home
    // included, gets an empty list, which FsSectionTabs treats as nothing to draw.
    return when (level.section) {
        "app/service", "app/chronic" -> PLAN_MODULE_TABS
        "app/mall" -> PREFERRED_MODULE_TABS
        "app/health" -> HEALTH_MODULE_TABS
        else -> emptyList()
    }
}

/**
 * 按 route 所属一级 tab 渲染对应的模块分段。
 */
@Composable
fun FsSectionTabs(route: String, onNavigate: (String) -> Unit, modifier: Modifier = Modifier) {
    if ((depthOf(route) ?: 0) > 2) return // 层级深于 2 时不显示分段
    val tabs = moduleTabsOf(route)
    if (tabs.isEmpty()) return
    // No activeRoute is passed, so selection is matched against the raw route itself, unlike the
    // wrappers above, which fall back to sectionOf.
    FsModuleTabs(tabs, route, onNavigate, modifier)
}
