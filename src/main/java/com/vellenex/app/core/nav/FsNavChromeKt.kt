/*
 * Renders a route-driven breadcrumb bar in Jetpack Compose and resolves display titles for routes.
 * FsLocationBar asks pageLevelOf for a route's depth, section and parent, then gets labels from
 * sectionLabelOf and pageTitleOf, both of which fall back to titleOf. Clicks only report a target
 * route through onNavigate, leaving navigation to the caller. FsNavChrome and FsBottomNav are
 * gated on one compile-time flag.
 */
package com.vellenex.app.core.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * Both FsNavChrome and FsBottomNav check this flag first, so while it is false they return before
 * emitting any UI.
 */
private const val SHOW_NAV_CHROME = false

/**
 * 全局导航导览条 —— 已下线:本函数体永远 return;要恢复请把 [SHOW_NAV_CHROME] 翻真。
 */
@Composable
fun FsNavChrome(route: String, modifier: Modifier = Modifier, section: String? = null, title: String? = null) {
    if (!SHOW_NAV_CHROME) return
}

/**
 * 全局底部导航 —— 与 [FsNavChrome] 一同下线:[SHOW_NAV_CHROME] 为假时不绘制。
 */
@Composable
fun FsBottomNav(modifier: Modifier = Modifier) {
    if (!SHOW_NAV_CHROME) return
}

/**
 * 三级页返回条 → [返回] + 面包屑（父模块 / 当前页）。仅 depth ≥ 3 显示。
 */
@Composable
fun FsLocationBar(route: String, onNavigate: (String) -> Unit, modifier: Modifier = Modifier) {
    // A route with no known page level draws nothing.
    val level = pageLevelOf(route) ?: return
    if (level.depth < 3) return
    val section = level.section
    // A blank label counts as absent, so the bar never shows an empty crumb followed by a
    // separator.
    val sectionLabel = section?.let(::sectionLabelOf)?.takeIf { it.isNotBlank() }
    val pageTitle = pageTitleOf(route)
    // With no title the bar is skipped entirely rather than shown as a lone back link.
    if (pageTitle.isBlank()) return
    Row(
        modifier = modifier.fillMaxWidth().background(FsTheme.colors.paper)
            .padding(horizontal = FsTheme.space.pageH, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Back goes to the level's parent route, not to the previous back-stack entry.
        Text("← 返回", Modifier.clip(RoundedCornerShape(6.dp))
            .clickable { onNavigate(level.parent) }
            .padding(horizontal = 2.dp, vertical = 2.dp),
            color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            maxLines = 1)
        // Dropping the section crumb when it equals the page title avoids a repeated label such as
        // "X · X".
        if (sectionLabel != null && sectionLabel != pageTitle) {
            Text(sectionLabel, Modifier.clip(RoundedCornerShape(6.dp))
                .clickable { onNavigate(section ?: level.parent) }
                .padding(horizontal = 2.dp, vertical = 2.dp),
                color = FsTheme.colors.brand, style = FsTheme.type.captionXs,
                maxLines = 1)
            Text("·", color = FsTheme.colors.inkA(0.30f), style = FsTheme.type.captionXs)
        }
        // Only the title may be ellipsized; the back link and section crumb are single-line
        // without an ellipsis.
        Text(pageTitle, color = FsTheme.colors.ink,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** 模块路由 → 中文模块标题（面包屑用）。 */
fun sectionLabelOf(sectionRoute: String): String {
    (HEALTH_MODULE_TABS).firstOrNull { it.first == sectionRoute }?.second?.let { return it }
    (UNDERSTAND_MODULE_TABS).firstOrNull { it.first == sectionRoute }?.second?.let { return it }
    (PLAN_MODULE_TABS).firstOrNull { it.first == sectionRoute }?.second?.let { return it }
    (PREFERRED_MODULE_TABS).firstOrNull { it.first == sectionRoute }?.second?.let { return it }
    (SERVICE_MODULE_TABS).firstOrNull { it.first == sectionRoute }?.second?.let { return it }
    // Tab lists are searched in this fixed order, so a route found in several lists takes the
    // first list's label.
    return titleOf(sectionRoute)
}

/** 当前页真实标题（用于"返回＋页名"）。 */
fun pageTitleOf(route: String): String {
    // An exact route match always wins over any template.
    AppPages.all.find { it.route == route }?.title?.let { return it }
    // Example: for "a/b/12", template "a/{x}" scores 2*2=4 and "a/b/{id}" scores 4*2+1=9. Doubling
    // the length means the segment-count bonus only breaks ties.
    val m = AppPages.all.filter { it.route.contains("{") && route.startsWith(it.route.substringBefore("{")) }
    // When several templates match, the longest prefix wins and, among equal prefixes, one with the
    // route's segment count, so the most specific template supplies the title.
    return m.maxByOrNull { it.route.substringBefore("{").length * 2 +
        (if (it.route.count { c -> c == '/' } == route.count { c -> c == '/' }) 1 else 0) }?.title ?: titleOf(route)
}

/** 按路由精确查页面标题，找不到时取路由最后一段（为空则原样返回路由）。 */
private fun titleOf(route: String): String {
    AppPages.all.find { it.route == route }?.title?.let { return it }
    // Example: "shop/cart" yields "cart"; "shop/" has a blank last segment, so the whole route is
    // returned.
    return route.substringAfterLast('/').ifBlank { route }
}
